/* Stand-in game library "Demo": the room window, showing what the room says. */
package demo;

import client.LocalServer;
import client.LoginCallBack;
import client.Packet;
import client.Room;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;
import client.Warning;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class DEMO_Room extends Room {
    private Server server;
    private LoginCallBack callback;
    private LocalServer localServer;
    private JTextArea Room_Text = new JTextArea();

    public DEMO_Room(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack callback,
            LocalServer localServer) {
        this.server = server;
        this.callback = callback;
        this.localServer = localServer;
        setTitle("Demo Room");
        setSize(500, 350);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        Room_Text.setEditable(false);
        getContentPane().add(new JScrollPane(Room_Text), BorderLayout.CENTER);
        JButton Leave_Button = new JButton("Leave");
        getContentPane().add(Leave_Button, BorderLayout.SOUTH);
        Leave_Button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                leave();
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                leave();
            }
        });

        /* join a room and show what it says until the connection ends */
        new Thread(new Runnable() {
            public void run() {
                Packet packet = new Packet();
                try {
                    packet.setAll((short) 2, "");
                    DEMO_Room.this.server.send(packet);
                    while (true) {
                        DEMO_Room.this.server.recv(packet);
                        show(packet.getData());
                    }
                } catch (Warning e) {
                    show("[Disconnected]");
                }
            }
        }).start();
    }

    private void show(final String line) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Room_Text.append(line + System.getProperty("line.separator"));
            }
        });
    }

    private void leave() {
        stopGame();
        if (localServer != null) {
            localServer.closeLocalServer();
        }
        dispose();
        callback.showWindow();
        callback.enableConnectBtn();
    }

    @Override
    public void stopGame() {
        try {
            Packet packet = new Packet();
            packet.setAll((short) 4, "");
            server.send(packet);
        } catch (Warning e) {
        }
        server.close();
    }
}
