package client;

import javax.swing.JFrame;

/* a game's room window (<PKG>_Room) */
public abstract class Room extends JFrame {
    public abstract void stopGame();
}
