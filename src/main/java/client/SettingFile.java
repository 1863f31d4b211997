package client;

import io.bretty.console.view.AbstractView;

import java.io.IOException;
import java.util.List;

/* a game's settings (<PKG>_SettingFile) */
public abstract class SettingFile {
    /* OPEN: the launcher starts the local server itself; CONNECT: it is already running */
    public enum STARTMODE { OPEN, CONNECT }

    public String ip = "";
    public boolean localServer = false;
    public STARTMODE startMode = STARTMODE.OPEN;

    /* file -> fields */
    public abstract void readSettingFile() throws IOException;

    /* fields -> file */
    public abstract void writeSettingFile() throws IOException;

    /* file -> components */
    public abstract void getInitSetting() throws IOException;

    /* components -> file */
    public abstract void setInitSetting() throws IOException;

    /* print the settings on the console */
    public abstract void show();

    /* console items that change the settings */
    public abstract List<AbstractView> getMenuItems(Room_SettingFile roomSetting);
}
