/*
 * Lets the distribute-port thread report either a connected room server or a failure with its
 * code.
 */
package client_main;

import client.Server;

interface ConnectCallback {
    public static enum ERROR_CODE {
        VERSION_ERROR, ACTION_ERROR, DISTRIBUTED_PORT_FORMAT_ERROR, RECONNECT_ERROR, CONNECT_ERROR
    };

    public void startGame(Server server);
    public void connectError(ERROR_CODE code, String errorMessage, String updateURL, String gameType);
}
