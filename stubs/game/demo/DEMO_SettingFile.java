/* Stand-in game library "Demo": its settings, kept in Setting/Demo.config. */
package demo;

import client.Message;
import client.ProgramPath;
import client.Room_SettingFile;
import client.SettingFile;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.ActionView;
import io.bretty.console.view.ViewConfig;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class DEMO_SettingFile extends SettingFile {
    private String fileName = String.format("%s%sSetting%sDemo.config", ProgramPath.getProgramPath(), File.separator, File.separator);
    private JTextField IP_Field;
    private JCheckBox LocalServer_CheckBox;

    public DEMO_SettingFile(JTextField IP_Field, JCheckBox LocalServer_CheckBox) {
        this();
        this.IP_Field = IP_Field;
        this.LocalServer_CheckBox = LocalServer_CheckBox;
    }

    public DEMO_SettingFile() {
        File dir = new File(fileName).getParentFile();
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    @Override
    public void readSettingFile() throws IOException {
        if (!new File(fileName).exists()) {
            return;
        }
        Properties props = new Properties();
        try (FileReader reader = new FileReader(fileName)) {
            props.load(reader);
        }
        ip = props.getProperty("IP", "");
        localServer = Boolean.parseBoolean(props.getProperty("LocalServer", "false"));
    }

    @Override
    public void writeSettingFile() throws IOException {
        Properties props = new Properties();
        props.setProperty("IP", ip);
        props.setProperty("LocalServer", Boolean.toString(localServer));
        try (FileWriter writer = new FileWriter(fileName)) {
            props.store(writer, "USE FOR DEMO INITIAL SETTING");
        }
    }

    @Override
    public void getInitSetting() throws IOException {
        readSettingFile();
        IP_Field.setText(ip);
        LocalServer_CheckBox.setSelected(localServer);
    }

    @Override
    public void setInitSetting() throws IOException {
        ip = IP_Field.getText().trim();
        localServer = LocalServer_CheckBox.isSelected();
        writeSettingFile();
    }

    @Override
    public void show() {
        Message.printCLI("IP: %s", ip);
        Message.printCLI("LocalServer: %s", localServer);
    }

    @Override
    public List<AbstractView> getMenuItems(Room_SettingFile roomSetting) {
        ViewConfig viewConfig = new ViewConfig.Builder().setActionSuccessfulMessage("=== Successful ===").build();
        List<AbstractView> items = new ArrayList<AbstractView>();

        items.add(new ActionView("*** IP ***", "IP", viewConfig) {
            @Override
            public void executeCustomAction() {
                ip = prompt("New server IP: ");
                if (save()) {
                    actionSuccessful();
                } else {
                    actionFailed();
                }
            }
        });
        items.add(new ActionView("*** Local Server ***", "LocalServer", viewConfig) {
            @Override
            public void executeCustomAction() {
                localServer = prompt("Use the local server (y/n): ").toLowerCase().startsWith("y");
                if (save()) {
                    actionSuccessful();
                } else {
                    actionFailed();
                }
            }
        });
        return items;
    }

    private boolean save() {
        try {
            writeSettingFile();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
