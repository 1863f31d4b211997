package client_main;

public interface DLCallback {
    void updateLibrary(String gametype, String game_version);
}
