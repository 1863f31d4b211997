/*
 * Maps each room action code, used as an array index, to its display name.
 */
package client;

public class Action {
    /* action names by action code */
    public static final String[] Room_ActionName = {
        "None", "RoomAddress", "JoinRoom", "RoomMessage", "LeaveRoom", "Unused",
        "Unused", "CheckVersion", "Unused", "Unused", "GameList"
    };
}
