/*
 * Runs on its own thread to find the room server to join. It connects to the given host on port
 * 4502 and sends action 7 with the client version, game name and game version. It then expects an
 * action 7 reply whose first field is "1", followed by an action 1 reply holding the room host and
 * port. On success it opens a Server to that room and hands it to startGame. When a check fails or
 * a Warning is caught, it closes any open connection, calls connectError with a code and returns.
 */
package client_main;

import client.Action;
import client.Message;
import client.Packet;
import client.Server;
import client.Warning;

import org.apache.commons.lang3.exception.ExceptionUtils;

class DistributePortSocket extends Thread{
    private ConnectCallback callback;
    private String ip;
    private String clientVersion;
    private String gameVersion;
    private String gameName;
    /**
     * Fixed port of the distribute service; ip comes from the caller.
     */
    private static final int distributePort = 4502;

    DistributePortSocket(String clientVersion, String gameName, String gameVersion, String ip, ConnectCallback callback) {
        this.ip = ip;
        this.callback = callback;
        this.clientVersion = clientVersion;
        this.gameVersion = gameVersion;
        this.gameName = gameName;
    }

    @Override
    public void run() {
        Server server = null;
        try{
            Packet packet = new Packet();

            /* Catch Connect & Send Timeout Error */
            try {
                server = new Server(ip, distributePort);
                /* Check Client Version */
                String version_data = String.format("%s,%s,%s", clientVersion, gameName, gameVersion);
                packet.setAll((short) 7, version_data);
                server.send(packet);
            } catch (Warning e) {
                Message.printError("#ERROR: CONNECT SERVER");
                Message.printError("#IP: %s, Port: %d", ip, distributePort);
                Message.printError(ExceptionUtils.getStackTrace(e));
                // server is still null when the constructor itself failed, so it is closed only if
                // it was opened.
                if (server != null) {
                    server.close();
                }
                callback.connectError(ConnectCallback.ERROR_CODE.CONNECT_ERROR, "CONNECT SERVER ERROR", null,null);
                return;
            }

            /* Catch Recv Packet Error */
            try {
                server.recv(packet);
            } catch (Warning e) {
                Message.printError("#ERROR: CONNECT SERVER");
                Message.printError("#IP: %s, Port: %d", ip, distributePort);
                Message.printError(ExceptionUtils.getStackTrace(e));
                server.close();
                callback.connectError(ConnectCallback.ERROR_CODE.CONNECT_ERROR, "CONNECT SERVER ERROR", null, null);
                return;
            }

            // The first reply must echo the version-check action 7; any other action aborts with
            // ACTION_ERROR.
            if (packet.getAction() != 7) {
                Message.printError("#ERROR: CONNECT SERVER ACTION ERROR");
                Message.printError("#Expected Action: CheckVersion");
                Message.printError("#Action: %s", Action.Room_ActionName[packet.getAction()]);
                server.close();
                callback.connectError(ConnectCallback.ERROR_CODE.ACTION_ERROR, "RECEIVE ACTION ERROR", null, null);
                return;
            }

            // A first field other than "1" is a version rejection. For "0,X,1.5,u" the message
            // names X and required version 1.5, updateURL becomes u, and gameType is X. A reply
            // with only three fields gives a null updateURL.
            if (!packet.getData().split(",")[0].equals("1")) {
                Message.printError("#ERROR: VERSION ERROR");
                Message.printError("#VERSION: %s / %s", clientVersion, gameVersion);
                server.close();
                callback.connectError(ConnectCallback.ERROR_CODE.VERSION_ERROR, String.format("%s VERSION ERROR%sRequired Verion: %s%sYour Version: %s%s",
                        packet.getData().split(",")[1], System.getProperty("line.separator"), packet.getData().split(",")[2], System.getProperty("line.separator"),
                        clientVersion, System.getProperty("line.separator")), packet.getData().split(",").length < 4 ? null : packet.getData().split(",")[3], packet.getData().split(",")[1]);
                return;
            }

            /* Catch Recv Packet Error */
            try {
                // After a passed version check, the same connection delivers the room assignment.
                server.recv(packet);
            } catch (Warning e) {
                Message.printError("#ERROR: CONNECT SERVER");
                Message.printError("#IP: %s, Port: %d", ip, distributePort);
                Message.printError(ExceptionUtils.getStackTrace(e));
                server.close();
                callback.connectError(ConnectCallback.ERROR_CODE.CONNECT_ERROR, "CONNECT SERVER ERROR", null, null);
                return;
            }

            if (packet.getAction() != 1) {
                Message.printError("#ERROR: CONNECT SERVER ACTION ERROR");
                Message.printError("#Expected Action: %s", 1);
                Message.printError("#Action: %s", Action.Room_ActionName[packet.getAction()]);
                server.close();
                callback.connectError(ConnectCallback.ERROR_CODE.ACTION_ERROR, "RECEIVE ACTION ERROR", null, null);
                return;
            }

            // The room assignment must be exactly two comma-separated fields, host then port, as
            // in "host,4600".
            if (packet.getData().split(",").length != 2) {
                Message.printError("#ERROR: RECEIVE DISTRIBUTE PORT FORMAT ERROR");
                Message.printError("#Data: %s", packet.getData());
                server.close();
                callback.connectError(ConnectCallback.ERROR_CODE.DISTRIBUTED_PORT_FORMAT_ERROR, "RECEIVE DISTRIBUTE PORT FORMAT ERROR", null, null);
                return;
            }

            // The distribute connection is closed before the room connection is opened.
            server.close();

            String room_ip = packet.getData().split(",")[0];
            int room_port = Integer.parseInt(packet.getData().split(",")[1]);

            Message.printInfo("GET Room IP & PORT Successfully");
            Message.printInfo("Room IP: %s Port: %d", room_ip, room_port);

            server = null;
            /* Start Connection */
            server = new Server(room_ip, room_port);
            // The open room connection is handed to the callback, which owns it from here.
            callback.startGame(server);

        }catch(Warning e) {
            // Also catches a Warning from opening the room connection.
            Message.printError("#ERROR: CONNECT SERVER");
            Message.printError("#IP: %s, Port: %d", ip, distributePort);
            Message.printError(ExceptionUtils.getStackTrace(e));
            if (server != null) {
                server.close();
            }
            callback.connectError(ConnectCallback.ERROR_CODE.CONNECT_ERROR, "CONNECT SERVER ERROR", null,null);
            return;
        }
    }
}
