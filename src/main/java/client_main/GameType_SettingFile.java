/*
 * Keeps the selected game type in a properties file named GameType.config, in a Setting folder
 * under the program path, under the key GameType. readSettingFile sets gameType to null when the
 * file is absent or lacks the key, and writeSettingFile stores the current value, creating the
 * folder first if needed. The constructor that takes a combo box lets getInitSetting and
 * setInitSetting sync the value with that Swing control; the no-argument constructor used by the
 * console launcher leaves the combo box null.
 */
package client_main;

import client.Message;
import client.ProgramPath;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JComboBox;

import org.apache.commons.lang3.exception.ExceptionUtils;

class GameType_SettingFile {
    private String fileName = String.format("%s%sSetting%sGameType.config", ProgramPath.getProgramPath(), File.separator, File.separator);
    public String gameType;
    private JComboBox<String> GameType_ComboBox;

    GameType_SettingFile(JComboBox<String> GameType_ComboBox) {
        // Creates the Setting folder only, one level, so later writes have a place to go.
        File dir = new File(fileName).getParentFile();
        if (!dir.exists()) {
            dir.mkdir();
        }

        this.GameType_ComboBox = GameType_ComboBox;
    }

    GameType_SettingFile() {
        File dir = new File(fileName).getParentFile();
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    void getInitSetting() throws IOException {
        readSettingFile();

        if(this.gameType != null) {
            // Selects the saved type in the combo box only when one was read.
            GameType_ComboBox.setSelectedItem(this.gameType);
        }
    }

    void setInitSetting() throws IOException {
        // The value is written only when the combo box has a selection.
        this.gameType = (String)GameType_ComboBox.getSelectedItem();
        if (this.gameType != null) {
            writeSettingFile();
        }
    }

    void writeSettingFile() throws IOException {
        Properties props = new Properties();

        props.setProperty("GameType", this.gameType);

        try {
            // The folder check is repeated here in case the folder was removed after construction.
            File dir = new File(fileName).getParentFile();
            if (!dir.exists()) {
                dir.mkdir();
            }
            try (FileWriter writer = new FileWriter(fileName)) {
                // store writes the text as a comment header before the GameType entry.
                props.store(writer,"USE FOR GAMETYPE INITIAL SETTING");
            }
        }catch (IOException e) {
            Message.printError("#ERROR: WRITE GAMETYPE SETTING FILE");
            Message.printError("#FileName: %s", fileName);
            Message.printError(ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }

    void readSettingFile() throws IOException {
        File GameType_ConfigFile = new File(fileName);

        if(GameType_ConfigFile.exists()) {
            Properties props = new Properties();
            try (FileReader reader = new FileReader(fileName)) {
                props.load(reader);
            } catch (IOException e) {
                Message.printError("#ERROR: READ GAMETYPE SETTING FILE");
                Message.printError("#FileName: %s", fileName);
                Message.printError(ExceptionUtils.getStackTrace(e));
                throw e;
            }
            // A file without the GameType key also yields null, the same as a missing file.
            this.gameType = props.getProperty("GameType", null);
        } else {
            this.gameType = null;
        }
    }

    void show() {
        Message.printCLI("GameType: %s",  this.gameType);
    }
}
