package client;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BoardWebSocketServer {
    /* open a file or a URL in the default browser; false when that can't be done */
    public static boolean openWebpage(String fileOrUrl) {
        try {
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Message.printError("Desktop browse is not supported");
                return false;
            }
            URI uri = new File(fileOrUrl).exists() ? new File(fileOrUrl).toURI() : new URI(fileOrUrl);
            Desktop.getDesktop().browse(uri);
            return true;
        } catch (Exception e) {
            Message.printError(ExceptionUtils.getStackTrace(e));
            return false;
        }
    }
}
