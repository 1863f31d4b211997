package client;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JPanel;

/* a game's panel in the Game tab (<PKG>_UI) */
public interface UI {
    public JPanel getUIPanel();

    public Component[] getTabOrder(Component connectButton);

    public SettingFile getSetting();

    /* "" when the game can connect, else the message to show */
    public String checkAllDone(Room_SettingFile roomSetting);

    public void switchLanguage(Locale locale);
}
