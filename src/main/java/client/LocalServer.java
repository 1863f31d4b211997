/*
 * Probes that the distribute port is free, launches GameServer.jar from the program folder with
 * the running Java, and waits for it on this thread so its exit code is logged. The process field
 * links the starting call, the waiting run and closeLocalServer.
 */
package client;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import org.apache.commons.lang3.exception.ExceptionUtils;

/* runs the local game server program of the program folder and waits on it */
public class LocalServer extends Thread {
    private static final int distributePort = 4502;
    private Process process;

    /* false when the distribute port can't be bound here */
    public boolean startLocalServer() throws IOException {
        // Opening and at once closing the socket only probes the port; it is released before the
        // server process binds it.
        try (ServerSocket s = new ServerSocket(distributePort)) {
        } catch (IOException e) {
            Message.printError(ExceptionUtils.getStackTrace(e));
            return false;
        }
        String java = String.format("%s%sbin%sjava", System.getProperty("java.home"), File.separator, File.separator);
        String jar = String.format("%s%sGameServer.jar", ProgramPath.getProgramPath(), File.separator);
        process = new ProcessBuilder(java, "-jar", jar).inheritIO().start();
        start();
        return true;
    }

    @Override
    public void run() {
        try {
            Message.printInfo("[LocalServer] exit code: %d", process.waitFor());
        } catch (InterruptedException e) {
        }
    }

    public void closeLocalServer() {
        if (process != null) {
            process.destroy();
        }
    }
}
