/*
 * Opens a socket with a 3-second connect timeout and frames packets on it; failures in connect,
 * send and recv become a Warning. send is synchronized so frames from several threads don't
 * interleave, while recv sets the socket read timeout, where 0 means wait without limit.
 */
package client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/* TCP connection to a game server: a packet is a 2-byte action, a 4-byte length and UTF-8 data */
public class Server {
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    public Server(String ip, int port) throws Warning {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), 3000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        } catch (IOException | IllegalArgumentException e) {
            // Closing releases the half-opened socket before the failure is reported; the socket
            // is already assigned, so close has something to close.
            close();
            throw new Warning(e);
        }
    }

    public synchronized void send(Packet packet) throws Warning {
        try {
            byte[] data = packet.getData().getBytes(StandardCharsets.UTF_8);
            out.writeShort(packet.getAction());
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new Warning(e);
        }
    }

    public void recv(Packet packet) throws Warning {
        recv(packet, 0);
    }

    public void recv(Packet packet, int timeout) throws Warning {
        try {
            socket.setSoTimeout(timeout);
            short action = in.readShort();
            // A negative length read from the stream makes the allocation throw
            // NegativeArraySizeException, which is also turned into a Warning.
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            packet.setAll(action, new String(data, StandardCharsets.UTF_8));
        } catch (IOException | NegativeArraySizeException e) {
            throw new Warning(e);
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}
