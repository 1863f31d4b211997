/*
 * Drives the Swing launcher window inside the test JVM. open creates Login on the event thread,
 * and find walks the component tree by type and by button or label text. Clicks, tab changes and
 * field edits run on the event thread. Windows, dialogs and labels that appear later are polled
 * with await, and option dialogs are answered by setting the value of the JOptionPane inside a
 * showing JDialog. Tests are skipped when headless, and all windows are disposed after each test.
 */
package client_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.jar.JarFile;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* the window jobs, on the launcher window itself (needs a display, e.g. xvfb-run) */
public class LoginTest extends ProgramFolder {
    /**
     * Assigned on the event thread by open's invokeLater and read by await on the test thread. It
     * is set to null before a second open so that the wait sees the new window.
     */
    private Login login;

    @Before
    public void needsDisplay() {
        // assumeFalse makes JUnit skip the test, rather than fail it, when no display is
        // available.
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    @After
    public void closeWindows() throws Exception {
        // invokeAndWait ensures that every window, including room, record and dialog windows, is
        // gone before the next test starts.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Checks the condition before each of up to 150 sleeps of 100 ms, about 15 seconds, and
     * returns as soon as it holds.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out: " + what);
    }

    private Login open() throws Exception {
        SwingUtilities.invokeLater(() -> login = new Login("5.4.3"));
        await("the launcher window", () -> login != null && login.isShowing());
        return login;
    }

    /* close as the window's close button does, without its exit */
    private void close(Login l) {
        // The listeners run synchronously on the test thread, so whatever they save is expected to
        // be on disk when this returns.
        for (WindowListener wl : l.getWindowListeners()) {
            wl.windowClosing(new WindowEvent(l, WindowEvent.WINDOW_CLOSING));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(text(c)))) {
                return (T) c;
            }
            if (c instanceof Container) {
                T t = find((Container) c, type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static String text(Component c) {
        // Only buttons and labels give text; any other component gives null, so it never matches a
        // non-null text.
        return c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof JLabel ? ((JLabel) c).getText() : null;
    }

    /* the open dialog whose message contains the text: answer it */
    private static void answer(String message, Object value) throws Exception {
        final JOptionPane[] pane = new JOptionPane[1];
        await("dialog " + message, () -> {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, null) : null;
                if (p != null && String.valueOf(p.getMessage()).contains(message)) {
                    pane[0] = p;
                    return true;
                }
            }
            return false;
        });
        // Setting the value on a pane shown by JOptionPane's dialog methods closes its dialog, and
        // the call that showed it returns that value.
        SwingUtilities.invokeLater(() -> pane[0].setValue(value));
    }

    private void click(Container root, String text) {
        final AbstractButton b = find(root, AbstractButton.class, text);
        // invokeLater is needed here. If the action shows a modal dialog, doClick returns only
        // after the dialog closes, so waiting would block the test thread that must answer it.
        SwingUtilities.invokeLater(() -> b.doClick());
    }

    private void tab(String title) throws Exception {
        final JTabbedPane tabs = find(login, JTabbedPane.class, null);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
    }

    @Test
    public void startsWithTheGamesAndKeepsGameRoomAndTypeSettings() throws Exception {
        open();
        // The first combo box in the tree is the game type chooser, and Demo.jar is the only
        // library installed.
        assertEquals("Demo", find(login, JComboBox.class, null).getSelectedItem());
        assertTrue(find(login, JLabel.class, "Game Version: 1.0") != null);
        assertTrue(find(login, JLabel.class, "Client Version: 5.4.3") != null);
        SwingUtilities.invokeAndWait(() -> find(login, JTextField.class, null).setText("127.0.0.1"));
        tab("Room");
        SwingUtilities.invokeAndWait(() -> find(login, AbstractButton.class, "10 seconds").setSelected(true));
        // The delay must already be in Room.config at this point, before close, once the Room tab
        // has been left for Other.
        tab("Other");
        assertTrue(read("Setting/Room.config").contains("RepeatGameDelay=2"));
        close(login);
        assertTrue(read("Setting/GameType.config").contains("GameType=Demo"));
        assertTrue(read("Setting/Demo.config").contains("IP=127.0.0.1"));

        login = null;
        open();
        assertEquals("127.0.0.1", find(login, JTextField.class, null).getText());
        assertTrue(find(login, AbstractButton.class, "10 seconds").isSelected());
    }

    @Test
    public void emptyLibraryAsksToDownloadOnTheListTab() throws Exception {
        demoJar.delete();
        // open() is not used here because the download dialog has to be answered before the window
        // is awaited, which is the order this start-up follows with an empty Library.
        SwingUtilities.invokeLater(() -> login = new Login("5.4.3"));
        answer("Please download Game Library", JOptionPane.OK_OPTION);
        await("the launcher window", () -> login != null && login.isShowing());
        JTabbedPane tabs = find(login, JTabbedPane.class, null);
        assertEquals("List", tabs.getTitleAt(tabs.getSelectedIndex()));
        assertFalse(tabs.isEnabledAt(0));
    }

    @Test
    public void connectRefusesEmptyIpReportsServerDownAndOpensTheRoom() throws Exception {
        open();
        click(login, "Connect");
        answer("Please enter the server IP", JOptionPane.OK_OPTION);
        SwingUtilities.invokeAndWait(() -> find(login, JTextField.class, null).setText("127.0.0.1"));
        final AbstractButton connect = find(login, AbstractButton.class, "Connect");
        await("Connect enabled", () -> connect.isEnabled());
        click(login, "Connect");
        answer("CONNECT SERVER ERROR", JOptionPane.OK_OPTION);
        await("Connect enabled", () -> connect.isEnabled());

        startServer();
        click(login, "Connect");
        final Frame[] room = new Frame[1];
        // Polls every frame for the one titled Demo Room, the title DEMO_Room sets, until its text
        // area shows the welcome.
        await("the room window", () -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && f.getTitle().equals("Demo Room")) {
                    room[0] = f;
                }
            }
            return room[0] != null && find(room[0], JTextArea.class, null).getText().contains("Room 1: welcome");
        });
        assertFalse(login.isVisible());
        // Leave runs DEMO_Room.leave, which disposes the room and calls back to show the launcher
        // and enable Connect.
        click(room[0], "Leave");
        await("the launcher back", () -> login.isShowing() && connect.isEnabled());
    }

    @Test
    public void localServerModeStartsTheServerAndClosingEndsIt() throws Exception {
        // A server already holds port 4502, so starting the local server with the checkbox set is
        // expected to fail.
        startServer();
        open();
        SwingUtilities.invokeAndWait(() -> find(login, JCheckBox.class, null).setSelected(true));
        click(login, "Connect");
        answer("Start Local Server Error", JOptionPane.OK_OPTION);
        stopServer();

        // With the port free, the launcher starts its own server and hides while it runs; closing
        // the window must stop it.
        click(login, "Connect");
        await("the local server", () -> !login.isVisible());
        assertTrue(portOpen(4502));
        close(login);
        await("the local server ended", () -> !portOpen(4502));
    }

    @Test
    public void clientVersionErrorOffersTheBrowser() throws Exception {
        // The server offers CG 6.0, which a client of version 5.4.3 is expected to answer with an
        // offer to update.
        startServer("CG,6.0,file:/newclient");
        open();
        SwingUtilities.invokeAndWait(() -> find(login, JTextField.class, null).setText("127.0.0.1"));
        click(login, "Connect");
        answer("Do you want to update the Application?", JOptionPane.NO_OPTION);
    }

    @Test
    public void otherTabRecordPagesAndLanguage() throws Exception {
        File board = new File(dir, "Board/Demo");
        board.mkdirs();
        File info = new File(board, "game1.info");
        // Two lines are written to a .info file in Board/Demo, the folder the record chooser is
        // expected to open in.
        Files.write(info.toPath(), "Round 1: Alice wins\nRound 2: Bob wins\n".getBytes());
        demoSetting("127.0.0.1", false);
        open();
        tab("Other");
        click(login, "Game Record");
        final JFileChooser[] chooser = new JFileChooser[1];
        await("the file chooser", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    chooser[0] = find((JDialog) w, JFileChooser.class, null);
                }
            }
            return chooser[0] != null;
        });
        assertEquals(board.getCanonicalFile(), chooser[0].getCurrentDirectory().getCanonicalFile());
        SwingUtilities.invokeLater(() -> {
            chooser[0].setSelectedFile(info);
            chooser[0].approveSelection();
        });
        await("the record list", () -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && f.getTitle().equals("Game Record - game1.info")) {
                    // DEMO_GameRecordList lists the file's lines, so element 1 is the second line
                    // written above.
                    return find(f, JList.class, null).getModel().getElementAt(1).equals("Round 2: Bob wins");
                }
            }
            return false;
        });

        // The error dialog is expected only where the desktop cannot browse; elsewhere the click
        // would open a real browser, so it is skipped.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            click(login, "History Board");
            answer("Start \"history.html\" by browser ERROR", JOptionPane.OK_OPTION);
        }

        // The language combo is searched inside tab 2 because the first combo in the window is the
        // game type chooser.
        final JComboBox<?> language = find((Container) find(login, JTabbedPane.class, null).getComponentAt(2), JComboBox.class, null);
        SwingUtilities.invokeAndWait(() -> language.setSelectedItem("日本語"));
        JTabbedPane tabs = find(login, JTabbedPane.class, null);
        assertEquals("ゲーム", tabs.getTitleAt(0));
        assertTrue(find(login, AbstractButton.class, "接続") != null);
        assertTrue(find(login, JLabel.class, "サーバー IP：") != null);
        /* leaving the Room tab saves, and the List tab fills in the game's server IP, in any language */
        tab("ルーム");
        SwingUtilities.invokeAndWait(() -> find(login, AbstractButton.class, "10 秒").setSelected(true));
        tab("リスト");
        assertTrue(read("Setting/Room.config").contains("RepeatGameDelay=2"));
        // Tab 3 is the List tab, and its IP field is expected to hold the IP from Demo.config.
        assertEquals("127.0.0.1", find((Container) tabs.getComponentAt(3), JTextField.class, null).getText());
        SwingUtilities.invokeAndWait(() -> language.setSelectedItem("繁體中文"));
        assertEquals("遊戲", tabs.getTitleAt(0));
        assertTrue(find(login, JLabel.class, "伺服器 IP：") != null);
    }

    @Test
    public void listTabChecksTheIpReloadsAndUpdaterInstalls() throws Exception {
        demoSetting("127.0.0.1", false);
        open();
        tab("List");
        final JTextField ip = find((Container) find(login, JTabbedPane.class, null).getComponentAt(3), JTextField.class, null);
        await("server down", () -> find(login, JLabel.class, "CONNECT TO SERVER ERROR") != null);
        // 999 is above 255, so this address is expected to be refused as illegal.
        SwingUtilities.invokeAndWait(() -> ip.setText("999.0.0.1"));
        click(login, "Reload");
        await("illegal IP", () -> find(login, JLabel.class, "The value of IP field is illegal") != null);
        SwingUtilities.invokeAndWait(() -> ip.setText("127.0.0.1"));

        startServer("Demo,1.0," + demoZip);
        click(login, "Reload");
        await("the game list", () -> find(login, JTable.class, null) != null);
        JTable table = find(login, JTable.class, null);
        assertEquals(1, table.getRowCount());
        assertEquals("Demo", table.getValueAt(0, 0));
        assertEquals("1.0", table.getValueAt(0, 1));
        assertEquals("Demo," + demoZip, table.getValueAt(0, 2));

        /* what the Download button runs: the updater installs the package, then starts the launcher again */
        installDemoVersion("0.9");
        // Display is kept so that the restarted launcher can open its window; run returns once the
        // updater process itself exits.
        run(new ProcessBuilder(java, "-jar", new File(dir, "Updater.jar").getPath(), demoZip), "", true);
        try (JarFile jar = new JarFile(demoJar)) {
            assertEquals("1.0", jar.getManifest().getMainAttributes().getValue("Implementation-Version"));
        }
        assertTrue(new File(dir, "WebServer/Demo/remote.html").exists());
        // The restarted launcher is found by a command line ending in GamePlatform.jar, and every
        // such process is then destroyed.
        await("the launcher started again", () -> ProcessHandle.allProcesses()
                .anyMatch(p -> p.info().commandLine().orElse("").endsWith("GamePlatform.jar")));
        ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").endsWith("GamePlatform.jar"))
                .forEach(ProcessHandle::destroy);
    }
}
