/*
 * Sets up the built program folder for every test. Before each test the Setting folder is removed;
 * after it the server is stopped and Library/Demo.jar is rewritten from bytes captured once.
 * launcher and run start jars as child processes with the given standard input and return their
 * merged output plus the exit code. startServer and stopServer manage GameServer.jar on port 4502,
 * and installDemoVersion and demoSetting prepare the game jar and its config.
 */
package client_main;

import client.ProgramPath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;

/* the built program folder target/: the launcher, the demo game and the stand-in server */
public abstract class ProgramFolder {
    static final File dir = new File(ProgramPath.getProgramPath());
    static final File demoJar = new File(dir, "Library/Demo.jar");
    static final String demoZip = new File(dir, "Demo.zip").toURI().toString();
    /**
     * Child processes run on the same Java installation as the tests.
     */
    static final String java = new File(System.getProperty("java.home"), "bin/java").getPath();
    private static byte[] builtDemoJar;
    private Process server;

    @Before
    public void cleanFolder() throws IOException {
        if (builtDemoJar == null) {
            builtDemoJar = Files.readAllBytes(demoJar.toPath());
        }
        FileUtils.deleteDirectory(new File(dir, "Setting"));
    }

    @After
    public void restoreFolder() throws Exception {
        stopServer();
        demoJar.getParentFile().mkdirs();
        Files.write(demoJar.toPath(), builtDemoJar);
    }

    /* the stand-in game server with its offers ("name,version,url") */
    void startServer(String... offers) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(java, "-jar", new File(dir, "GameServer.jar").getPath()));
        command.addAll(Arrays.asList(offers));
        server = new ProcessBuilder(command).redirectErrorStream(true).start();
        waitForPort(4502);
    }

    static void waitForPort(int port) throws InterruptedException {
        // Tries up to 100 times at 100 ms intervals and returns without failing if the port never
        // opens.
        for (int i = 0; i < 100 && !portOpen(port); i++) {
            Thread.sleep(100);
        }
    }

    static boolean portOpen(int port) {
        // A completed TCP connect on loopback means something is listening; the socket is closed
        // straight away.
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            // Waiting for the exit frees port 4502 before a later start, and setting null makes a
            // second call, such as the one from restoreFolder, do nothing.
            server.waitFor();
            server = null;
        }
    }

    /* replace the installed demo game by a copy of another version */
    static void installDemoVersion(String version) throws IOException {
        // Reads a temporary copy of the captured bytes, because Demo.jar itself is overwritten
        // while the entries are copied.
        try (JarFile built = new JarFile(copyOfBuilt())) {
            Manifest manifest = built.getManifest();
            manifest.getMainAttributes().putValue("Implementation-Version", version);
            try (JarOutputStream out = new JarOutputStream(new FileOutputStream(demoJar), manifest)) {
                for (JarEntry e : Collections.list(built.entries())) {
                    // The stream's constructor has already written the new manifest, so copying
                    // META-INF entries would repeat that entry, which the zip stream rejects.
                    if (!e.getName().startsWith("META-INF/")) {
                        out.putNextEntry(new JarEntry(e.getName()));
                        IOUtils.copy(built.getInputStream(e), out);
                    }
                }
            }
        }
    }

    private static File copyOfBuilt() throws IOException {
        File copy = File.createTempFile("Demo", ".jar");
        copy.deleteOnExit();
        Files.write(copy.toPath(), builtDemoJar);
        return copy;
    }

    /* run the launcher jar as a user does, with the given standard input; returns stdout + stderr */
    static String launcher(String input, boolean display, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(java, "-jar", new File(dir, "GamePlatform.jar").getPath()));
        command.addAll(Arrays.asList(args));
        return run(new ProcessBuilder(command), input, display);
    }

    static String run(ProcessBuilder pb, String input, boolean display) throws Exception {
        if (!display) {
            // Without DISPLAY in its environment, the child finds no X display.
            pb.environment().remove("DISPLAY");
        }
        final Process p = pb.redirectErrorStream(true).start();
        // All input is written and the stream is closed before output is read, so the child meets
        // end of input after the last line.
        try (OutputStream stdin = p.getOutputStream()) {
            stdin.write(input.getBytes());
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is drained on a separate thread while this one waits for the process.
        Thread reader = new Thread(() -> {
            try (InputStream in = p.getInputStream()) {
                IOUtils.copy(in, out);
            } catch (IOException e) {
            }
        });
        reader.start();
        if (!p.waitFor(90, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        /* a server that the launcher left running would keep its output open */
        reader.join(5000);
        // The exit code is appended, for example "exit 0", so tests can assert on it.
        return out.toString() + "\nexit " + p.exitValue();
    }

    static void demoSetting(String ip, boolean localServer) throws IOException {
        new File(dir, "Setting").mkdirs();
        // %n gives the platform line separator; demoSetting("", true) writes an empty IP and
        // LocalServer=true.
        Files.write(new File(dir, "Setting/Demo.config").toPath(),
                String.format("IP=%s%nLocalServer=%s%n", ip, localServer).getBytes());
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(dir, path).toPath()));
    }
}
