package client;

import javax.swing.JFrame;

/* a game's window listing the records of a .info file (<PKG>_GameRecordList) */
public abstract class GameRecordList extends JFrame {
}
