/*
 * Runs the launcher jar in console mode through ProgramFolder.launcher, feeding menu answers as
 * lines of standard input, and asserts on the merged output and on the config files left under
 * Setting. Each test starts from ProgramFolder's emptied Setting folder and restored Demo.jar.
 * Some tests first write Demo.config, start GameServer.jar on port 4502, or compile a second game
 * jar at run time.
 */
package client_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;

/* the console jobs, run as users run the launcher jar */
public class CliTest extends ProgramFolder {

    private static void assertContains(String out, String... expected) {
        for (String e : expected) {
            assertTrue(String.format("missing \"%s\" in:%n%s", e, out), out.contains(e));
        }
    }

    @Test
    public void showAndChangeSettingsThenQuitSaves() throws Exception {
        // Each line answers one prompt in order. The value 9 is expected to be rejected as out of
        // range, and the trailing zeros back out through the menus to quit.
        String out = launcher("1\n2\n3\n1\n0\n4\n1\n127.0.0.1\n0\n5\n1\n9\n1\n3\n0\n0\n", false, "-cli");
        assertContains(out, "Loading Library --- OK", "GameType: Demo", "LocalServer: false",
                "BoardDisplayMode: Default Browser", "ERROR: BoardDisplayMode is out of range", "Shutting down...");
        assertContains(read("Setting/GameType.config"), "GameType=Demo");
        assertContains(read("Setting/Demo.config"), "IP=127.0.0.1");
        assertContains(read("Setting/Room.config"), "BoardDisplayMode=2");
    }

    /* a second game library "Chess": the demo game's classes compiled under another package */
    private static void installChess(File jar, String pkg, String... names) throws Exception {
        File out = Files.createTempDirectory("chess").toFile();
        List<String> args = new ArrayList<String>(Arrays.asList("-d", out.getPath(), "-cp", new File(dir, "classes").getPath()));
        for (String name : names) {
            // The file is renamed like the class inside it, since javac needs a public class in a
            // file of the same name: DEMO_SettingFile becomes CHESS_SettingFile.java.
            File source = new File(out, name.replace("DEMO", "CHESS") + ".java");
            // The package line is replaced first, then every Demo becomes Chess and every DEMO
            // becomes CHESS.
            Files.write(source.toPath(), read("../stubs/game/demo/" + name + ".java").replace("package demo", "package " + pkg)
                    .replace("Demo", "Chess").replace("DEMO", "CHESS").getBytes());
            args.add(source.getPath());
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        try (JarOutputStream jarOut = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : names) {
                // For pkg games.chess and name GameInfo this is games/chess/GameInfo.class, which
                // is both the compiled file under out and the jar entry name.
                String entry = pkg.replace('.', '/') + "/" + name.replace("DEMO", "CHESS") + ".class";
                jarOut.putNextEntry(new JarEntry(entry));
                jarOut.write(Files.readAllBytes(new File(out, entry).toPath()));
            }
        }
    }

    @Test
    public void changeGameTypeLoadsTheChosenGamesSettings() throws Exception {
        demoSetting("127.0.0.1", false);
        // This write needs the Setting folder that demoSetting has just recreated after the
        // per-test cleanup.
        Files.write(new File(dir, "Setting/Chess.config").toPath(), "IP=127.0.0.5\n".getBytes());
        File chessJar = new File(dir, "Library/Chess.jar");
        try {
            installChess(chessJar, "chess", "GameInfo", "DEMO_SettingFile");
            /* pick each game type in turn and show its settings */
            String out = launcher("3\n1\n0\n1\n3\n2\n0\n1\n0\n", false, "-cli");
            // Both blocks appear in one run, so the settings shown follow the game type chosen
            // during that run.
            assertContains(out, "GameType: Demo\nIP: 127.0.0.1", "GameType: Chess\nIP: 127.0.0.5");

            /* a library whose GameInfo lies in a package of two levels is found too */
            installChess(chessJar, "games.chess", "GameInfo");
            // The run above saved a game type. Writing Demo back makes this run start on the built
            // game, and the check only needs Chess to appear as a numbered entry.
            Files.write(new File(dir, "Setting/GameType.config").toPath(), "GameType=Demo\n".getBytes());
            assertContains(launcher("3\n0\n0\n", false, "-cli"), ". Chess\n");
        } finally {
            // restoreFolder rewrites only Demo.jar, so a leftover Chess.jar would still be listed
            // in later tests.
            chessJar.delete();
        }
    }

    @Test
    public void startGameJoinsTheRoomOrReportsServerDown() throws Exception {
        demoSetting("127.0.0.1", false);
        assertContains(launcher("6\n0\n", false, "-cli"), "ERROR: CONNECT SERVER ERROR");

        startServer();
        // DEMO_Game sends an empty room id when none is given, and the reply it prints is expected
        // to name room 1.
        assertContains(launcher("6\n0\n", false, "-cli"), "[Room] Room 1: welcome, 1 player(s)", "=== Successful ===");
    }

    @Test
    public void startGameWithLocalServerStartsAndClosesIt() throws Exception {
        demoSetting("", true);
        assertContains(launcher("6\n0\n", false, "-cli"), "Start Calling Local Server", "[Room] Room 1: welcome");
        // This gives the local server time to end; a closed port afterwards shows that the
        // launcher stopped it.
        Thread.sleep(500);
        assertFalse("the local server still runs", portOpen(4502));
    }

    @Test
    public void startGameVersionErrors() throws Exception {
        demoSetting("127.0.0.1", false);
        startServer("CG,6.0,file:/newclient");
        assertContains(launcher("6\n0\n", false, "-cli"), "CG VERSION ERROR", "Please download the latest Client");
        stopServer();

        // Demo 0.9 is installed while the server offers 1.0 at Demo.zip, so the launcher is
        // expected to update the library before joining.
        installDemoVersion("0.9");
        startServer("Demo,1.0," + demoZip);
        assertContains(launcher("6\n0\n", false, "-cli"), "Finish Updating Game Library", "[Room] Room 1: welcome");
        assertContains(launcher("1\n0\n", false, "-cli"), "Loading Library --- OK");
        try (JarFile jar = new JarFile(demoJar)) {
            assertEquals("1.0", jar.getManifest().getMainAttributes().getValue("Implementation-Version"));
        }
    }

    @Test
    public void gameUpdateReloadsTheListAndInstalls() throws Exception {
        demoSetting("127.0.0.1", false);
        installDemoVersion("0.9");
        startServer("Demo,1.0," + demoZip);
        String out = launcher("7\n1\n2\n0\n0\n", false, "-cli");
        assertContains(out, "2. Demo (1.0)", "Finish Updating Game Library");
        assertTrue(new File(dir, "WebServer/Demo/history.html").exists());
    }

    @Test
    public void playModeJoinsTheGivenRoomAndExits() throws Exception {
        demoSetting("127.0.0.1", false);
        startServer();
        // Play mode with room id 7 reads no input. DEMO_Game sends 7 as the room id, and the run
        // must end without showing the menu.
        String out = launcher("", false, "-p", "-id", "7");
        assertContains(out, "[Room] Room 7: welcome", "exit 0");
        assertFalse(out.contains("Main Menu"));
    }

    @Test
    public void headlessFallsBackToConsoleAndLogOptions() throws Exception {
        assertContains(launcher("0\n", false), "[Detect --- GUI unsupported, using CLI instead]", "Loading Library --- OK");
        assertContains(launcher("0\n", false, "-cli", "-d"), "[INFO] Java Version");
        // Exactly one new .txt log is expected from -f. Afterwards every .txt file is checked and
        // deleted, so later counts start from none.
        File[] before = dir.listFiles((d, n) -> n.endsWith(".txt"));
        launcher("0\n", false, "-cli", "-f");
        File[] after = dir.listFiles((d, n) -> n.endsWith(".txt"));
        assertTrue(after.length == before.length + 1);
        for (File f : after) {
            assertContains(new String(Files.readAllBytes(f.toPath())), "[INFO] Java Version");
            f.delete();
        }
    }
}
