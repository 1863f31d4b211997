/*
 * Declares one callback taking a game type and an update URL.
 */
package client_main;

public interface DLCallback {
    void updateLibrary(String gameType, String updateURL);
}
