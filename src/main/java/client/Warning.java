package client;

/* a checked failure of the connection to a server */
public class Warning extends Throwable {
    public Warning(String message) {
        super(message);
    }

    public Warning(Throwable cause) {
        super(cause);
    }
}
