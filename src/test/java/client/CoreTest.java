/*
 * Unit tests for version ordering, packet framing over a real loopback socket, connection
 * failures, and the Room settings' round trip between components, file and console items. The Room
 * tests delete Setting/Room.config in the program folder first, so each starts from defaults.
 */
package client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

import io.bretty.console.view.ActionView;

import org.junit.Test;

public class CoreTest {

    @Test
    public void versionsCompareAsNumbersPartByPart() {
        assertTrue(new Version("1.8").compareTo(new Version("17")) < 0);
        // Parts compare as numbers, so 10 beats 9 where text order would not.
        assertTrue(new Version("1.10").compareTo(new Version("1.9")) > 0);
        assertEquals(0, new Version("17").compareTo(new Version("17.0")));
    }

    @Test
    public void packetRoundTripThroughServer() throws Throwable {
        try (final ServerSocket echo = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = echo.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    short action = in.readShort();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    // The echo adds 1 to the action, which proves the reply is read back rather
                    // than the sent packet: 7 becomes 8.
                    out.writeShort(action + 1);
                    out.writeInt(data.length);
                    out.write(data);
                } catch (Exception e) {
                }
            }).start();
            Server server = new Server("127.0.0.1", echo.getLocalPort());
            Packet packet = new Packet();
            // Non-ASCII text checks that the length prefix counts UTF-8 bytes, not characters.
            packet.setAll((short) 7, "5.4.3,遊戲,1.0");
            server.send(packet);
            packet.setAll((short) 0, "");
            server.recv(packet, 3000);
            server.close();
            assertEquals(8, packet.getAction());
            assertEquals("5.4.3,遊戲,1.0", packet.getData());
        }
    }

    @Test
    public void serverWarnsOnRefusedConnectionAndOnTimeout() throws Throwable {
        int port;
        // Binding and closing a socket yields a port that is now very likely closed, so connecting
        // is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        try {
            new Server("127.0.0.1", port);
            fail("connected to a closed port");
        } catch (Warning e) {
        }
        try (ServerSocket silent = new ServerSocket(0)) {
            // The listener completes the connection in its backlog but never writes, so recv must
            // give up at its 300 ms timeout.
            Server server = new Server("127.0.0.1", silent.getLocalPort());
            long start = System.currentTimeMillis();
            try {
                server.recv(new Packet(), 300);
                fail("received from a silent server");
            } catch (Warning e) {
                // Ending well under 3 seconds shows that the recv timeout, not something longer,
                // ended the wait.
                assertTrue(System.currentTimeMillis() - start < 3000);
            }
            server.close();
        }
    }

    /* the Room tab's 29 components, in Login's order */
    private Object[] components() {
        // Indices follow the 29-parameter constructor: 5 and 6 are the colour panels, 7 the sample
        // label, 8 the font-size slider and 9 the size number; the rest are radio buttons.
        Object[] c = new Object[29];
        for (int i = 0; i < c.length; i++) {
            c[i] = new JRadioButton();
        }
        c[5] = new JPanel();
        c[6] = new JPanel();
        c[7] = new JLabel("ABCabc123");
        c[8] = new JSlider(1, 50);
        c[9] = new JLabel();
        return c;
    }

    private Room_SettingFile roomSetting(Object[] c) throws Exception {
        // Picks the constructor by parameter count, since only the component constructor takes 29
        // arguments.
        for (Constructor<?> gui : Room_SettingFile.class.getConstructors()) {
            if (gui.getParameterCount() == c.length) {
                return (Room_SettingFile) gui.newInstance(c);
            }
        }
        throw new AssertionError("no constructor for Login's components");
    }

    private File roomConfig() {
        File f = new File(ProgramPath.getProgramPath(), "Setting" + File.separator + "Room.config");
        f.delete();
        return f;
    }

    @Test
    public void roomSettingsDefaultWithoutFileAndSurviveComponentsToFileToComponents() throws Exception {
        roomConfig();
        Object[] c = components();
        roomSetting(c).getInitSetting();
        assertTrue(((JRadioButton) c[0]).isSelected());
        assertEquals(16, ((JSlider) c[8]).getValue());
        assertEquals("16", ((JLabel) c[9]).getText());

        ((JRadioButton) c[2]).setSelected(true);
        ((JRadioButton) c[12]).setSelected(true);
        ((JSlider) c[8]).setValue(30);
        ((JPanel) c[5]).setBackground(Color.RED);
        // c[2] is BoardDisplayMode_3 and c[12] is RepeatGameDelay_3; without a ButtonGroup c[0]
        // stays selected too, and setInitSetting keeps the last selected index, 2.
        roomSetting(c).setInitSetting();

        Object[] d = components();
        // A second set of components reads the file back, so only the file carries the values.
        roomSetting(d).getInitSetting();
        assertTrue(((JRadioButton) d[2]).isSelected());
        assertTrue(((JRadioButton) d[12]).isSelected());
        assertEquals(30, ((JSlider) d[8]).getValue());
        assertEquals(Color.RED, ((JPanel) d[5]).getBackground());
    }

    @Test
    public void roomSettingConsoleItemsRefuseOutOfRangeChoices() throws Exception {
        File config = roomConfig();
        InputStream stdin = System.in;
        try {
            Room_SettingFile setting = new Room_SettingFile();
            // Choice 4 is past BoardDisplayMode's three options, so nothing is written.
            System.setIn(new ByteArrayInputStream("4\n".getBytes()));
            ((ActionView) setting.getMenuItems().get(0)).executeCustomAction();
            assertFalse(config.exists());
            // Item 13 is DebugFontSize, which accepts 1 to 50, so 51 is refused.
            System.setIn(new ByteArrayInputStream("51\n".getBytes()));
            ((ActionView) setting.getMenuItems().get(13)).executeCustomAction();
            assertFalse(config.exists());

            // 3 selects No Display, stored as choice 2 and saved.
            System.setIn(new ByteArrayInputStream("3\n".getBytes()));
            ((ActionView) setting.getMenuItems().get(0)).executeCustomAction();
            Room_SettingFile read = new Room_SettingFile();
            read.readSettingFile();
            // show prints through printCLI, which needs enable_cli; the finally block turns it off
            // again.
            Message.enable_cli = true;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream stdout = System.out;
            System.setOut(new PrintStream(out, true));
            read.show();
            System.setOut(stdout);
            assertTrue(out.toString().contains("BoardDisplayMode: No Display"));
        } finally {
            System.setIn(stdin);
            Message.enable_cli = false;
        }
    }
}
