/* Stand-in game library "Demo": its panel in the launcher's Game tab. */
package demo;

import client.Room_SettingFile;
import client.SettingFile;
import client.UI;

import java.awt.Component;
import java.awt.Font;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DEMO_UI implements UI {
    private JPanel panel = new JPanel();
    private JLabel IP_Label = new JLabel();
    private JTextField IP_Field = new JTextField(20);
    private JCheckBox LocalServer_CheckBox = new JCheckBox();
    private DEMO_SettingFile setting = new DEMO_SettingFile(IP_Field, LocalServer_CheckBox);
    private String emptyIP;

    public DEMO_UI() {
        Font font = new Font("Microsoft JhengHei", Font.PLAIN, 17);
        IP_Label.setFont(font);
        IP_Field.setFont(font);
        LocalServer_CheckBox.setFont(font);
        panel.add(IP_Label);
        panel.add(IP_Field);
        panel.add(LocalServer_CheckBox);
        panel.setSize(600, 300);
        switchLanguage(Locale.ENGLISH);
    }

    public JPanel getUIPanel() {
        return panel;
    }

    public Component[] getTabOrder(Component connectButton) {
        return new Component[] { IP_Field, LocalServer_CheckBox, connectButton };
    }

    public SettingFile getSetting() {
        return setting;
    }

    public String checkAllDone(Room_SettingFile roomSetting) {
        return (IP_Field.getText().trim().isEmpty() && !LocalServer_CheckBox.isSelected()) ? emptyIP : "";
    }

    public void switchLanguage(Locale locale) {
        if (locale.getLanguage().equals("zh")) {
            IP_Label.setText("伺服器 IP：");
            LocalServer_CheckBox.setText("本機伺服器");
            emptyIP = "請輸入伺服器 IP";
        } else if (locale.getLanguage().equals("ja")) {
            IP_Label.setText("サーバー IP：");
            LocalServer_CheckBox.setText("ローカルサーバー");
            emptyIP = "サーバー IP を入力してください";
        } else {
            IP_Label.setText("Server IP:");
            LocalServer_CheckBox.setText("Local Server");
            emptyIP = "Please enter the server IP";
        }
    }
}
