package client;

/* a game played on the console (<PKG>_Game) */
public interface Game {
    public void run();

    public void close(String message);
}
