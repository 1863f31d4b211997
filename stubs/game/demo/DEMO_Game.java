/* Stand-in game library "Demo": the console game, which joins a room and prints what it says. */
package demo;

import client.Game;
import client.LoginCallBack;
import client.Message;
import client.Packet;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;
import client.Warning;

public class DEMO_Game implements Game {
    private Server server;
    private Integer roomID;

    public DEMO_Game(Server server, SettingFile setting, LoginCallBack callback, Room_SettingFile roomSetting,
            boolean cli, boolean play, Integer roomID) {
        this.server = server;
        this.roomID = roomID;
    }

    public void run() {
        Packet packet = new Packet();
        try {
            packet.setAll((short) 2, roomID == null ? "" : roomID.toString());
            server.send(packet);
            server.recv(packet, 5000);
            Message.printCLI("[Room] %s", packet.getData());
        } catch (Warning e) {
            Message.printCLI("ERROR: ROOM CONNECTION ERROR");
        }
    }

    public void close(String message) {
        server.close();
    }
}
