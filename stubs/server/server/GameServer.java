/*
 * Stand-in for the game server (an outside program): the game list on port 4500, the version
 * check and room address on port 4502, and a room port that the demo game joins.
 * A packet is a 2-byte action, a 4-byte length and UTF-8 data.
 *
 *   java -jar GameServer.jar [NAME,VERSION,URL ...]
 *
 * Each argument offers a game package (NAME "CG" is the launcher itself): the game list lists it,
 * and a client with another version of it is told to update from URL. With none, all are accepted.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
    private static final Map<String, String[]> offers = new HashMap<String, String[]>();
    private static final Map<String, Integer> rooms = new HashMap<String, Integer>();
    private static int roomPort;

    public static void main(String[] args) throws IOException {
        for (String arg : args) {
            String[] offer = arg.split(",", 3);
            if (offer.length != 3) {
                System.err.println("usage: java -jar GameServer.jar [NAME,VERSION,URL ...]");
                System.exit(2);
            }
            offers.put(offer[0], offer);
        }
        ServerSocket gameList = new ServerSocket(4500);
        ServerSocket distribute = new ServerSocket(4502);
        ServerSocket room = new ServerSocket(0);
        roomPort = room.getLocalPort();
        System.out.println(String.format("GameServer: game list 4500, distribute 4502, room %d", roomPort));
        accept(gameList, 4500);
        accept(distribute, 4502);
        accept(room, roomPort);
    }

    /* serve each connection of the socket in a thread of its own */
    private static void accept(final ServerSocket serverSocket, final int port) {
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(socket, port);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    private static void serve(Socket socket, int port) {
        String joined = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                short action = in.readShort();
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                String data = new String(bytes, StandardCharsets.UTF_8);

                if (port == 4500 && action == 10) {
                    StringBuilder list = new StringBuilder();
                    for (String[] offer : offers.values()) {
                        if (!offer[0].equals("CG")) {
                            list.append(list.length() > 0 ? "," : "").append(String.join(",", offer));
                        }
                    }
                    send(out, 10, list.toString());
                } else if (port == 4502 && action == 7) {
                    /* clientVersion,game,gameVersion */
                    String[] version = (data + ",,").split(",", -1);
                    String[] required = mismatch("CG", version[0]);
                    required = required != null ? required : mismatch(version[1], version[2]);
                    if (required != null) {
                        send(out, 7, String.format("0,%s,%s,%s", required[0], required[1], required[2]));
                    } else {
                        send(out, 7, "1");
                        send(out, 1, String.format("%s,%d", socket.getLocalAddress().getHostAddress(), roomPort));
                    }
                } else if (port == roomPort && action == 2 && joined == null) {
                    joined = data.isEmpty() ? "1" : data;
                    send(out, 3, String.format("Room %s: welcome, %d player(s) in the room", joined, enter(joined, 1)));
                } else if (port == roomPort && action == 4) {
                    break;
                }
            }
        } catch (IOException e) {
        } finally {
            if (joined != null) {
                enter(joined, -1);
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /* the offer of the name when the client has another version of it */
    private static String[] mismatch(String name, String version) {
        String[] offer = offers.get(name);
        return (offer != null && !offer[1].equals(version)) ? offer : null;
    }

    private static synchronized int enter(String room, int count) {
        Integer players = rooms.get(room);
        players = (players == null ? 0 : players) + count;
        rooms.put(room, players);
        return players;
    }

    private static void send(DataOutputStream out, int action, String data) throws IOException {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        out.writeShort(action);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }
}
