/*
 * Keeps the Room settings as eleven radio-button choices plus two colours and a font size, and
 * moves them between Swing components, a properties file and console menu items. getInitSetting
 * reads the file into the fields and then onto the components, and setInitSetting collects the
 * components into the fields and writes the file. Each console item changes one field and writes
 * at once. All three paths share the fields, which stay in range because reading falls back to the
 * current value for anything missing or out of range.
 */
package client;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.ActionView;
import io.bretty.console.view.ViewConfig;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

import org.apache.commons.lang3.exception.ExceptionUtils;

/* the Room tab's settings, kept in Setting/Room.config */
public class Room_SettingFile {
    /* the settings chosen by radio buttons: key, choices, default choice */
    private static final String[] KEYS = { "BoardDisplayMode", "ScrollAuto", "RepeatGameDelay", "TimeCountDown",
            "CleanLastDebug", "FinishGameCloseHTML", "ContestAutoReady", "BoardDisconnectAutoRestart",
            "BoardFileOutput", "CommandLogOutput", "RoomStatisticOutput" };
    /**
     * CHOICES, DEFAULTS and the rows of buttons are parallel to KEYS; each stored value is an
     * index into its CHOICES row, so a BoardDisplayMode of 2 means No Display.
     */
    private static final String[][] CHOICES = { { "Default Browser", "Remote", "No Display" },
            { "Auto Scroll to Bottom", "No Action" }, { "3 seconds", "5 seconds", "10 seconds" },
            { "Enabled", "Disabled" }, { "Yes", "No" }, { "Yes", "No" }, { "Yes", "No" }, { "Yes", "No" },
            { "Yes", "No" }, { "Yes", "No" }, { "Yes", "No" } };
    /**
     * Default indices, cloned into choice so one instance's edits never touch the shared array.
     */
    private static final int[] DEFAULTS = { 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 1 };
    /* the colours a console user can pick */
    private static final String[] COLOR_NAMES = { "White", "Black", "Gray", "Red", "Green", "Blue", "Yellow" };
    /**
     * Parallel to COLOR_NAMES; a console choice of n picks COLORS[n-1].
     */
    private static final Color[] COLORS = { Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW };

    private String fileName = String.format("%s%sSetting%sRoom.config", ProgramPath.getProgramPath(), File.separator, File.separator);
    private int[] choice = DEFAULTS.clone();
    private Color debugBGColor = Color.WHITE;
    private Color debugFontColor = Color.BLACK;
    /**
     * Font size in points, kept between 1 and 50 when read from the file or picked on the console.
     */
    private int debugFontSize = 16;

    /**
     * Null after the no-argument constructor, which only suits the file and console methods;
     * getInitSetting and setInitSetting need the components.
     */
    private JRadioButton[][] buttons;
    private JPanel DebugBGColor_Display;
    private JPanel DebugFontColor_Display;
    private JLabel DebugFontSize_Display;
    private JSlider DebugFontSize_Slider;
    private JLabel DebugFontSize_Num;

    public Room_SettingFile(JRadioButton BoardDisplayMode_1, JRadioButton BoardDisplayMode_2, JRadioButton BoardDisplayMode_3,
            JRadioButton ScrollAuto_1, JRadioButton ScrollAuto_2, JPanel DebugBGColor_Display, JPanel DebugFontColor_Display,
            JLabel DebugFontSize_Display, JSlider DebugFontSize_Slider, JLabel DebugFontSize_Num,
            JRadioButton RepeatGameDelay_1, JRadioButton RepeatGameDelay_2, JRadioButton RepeatGameDelay_3,
            JRadioButton TimeCountDown_1, JRadioButton TimeCountDown_2, JRadioButton CleanLastDebug_1,
            JRadioButton CleanLastDebug_2, JRadioButton FinishGameCloseHTML_1, JRadioButton FinishGameCloseHTML_2,
            JRadioButton ContestAutoReady_1, JRadioButton ContestAutoReady_2, JRadioButton BoardDisconnectAutoRestart_1,
            JRadioButton BoardDisconnectAutoRestart_2, JRadioButton BoardFileOutput_1, JRadioButton BoardFileOutput_2,
            JRadioButton CommandLogOutput_1, JRadioButton CommandLogOutput_2, JRadioButton RoomStatisticOutput_1,
            JRadioButton RoomStatisticOutput_2) {
        // Runs the no-argument constructor first so the Setting folder is created.
        this();
        /* in the order of KEYS */
        this.buttons = new JRadioButton[][] { { BoardDisplayMode_1, BoardDisplayMode_2, BoardDisplayMode_3 },
                { ScrollAuto_1, ScrollAuto_2 }, { RepeatGameDelay_1, RepeatGameDelay_2, RepeatGameDelay_3 },
                { TimeCountDown_1, TimeCountDown_2 }, { CleanLastDebug_1, CleanLastDebug_2 },
                { FinishGameCloseHTML_1, FinishGameCloseHTML_2 }, { ContestAutoReady_1, ContestAutoReady_2 },
                { BoardDisconnectAutoRestart_1, BoardDisconnectAutoRestart_2 }, { BoardFileOutput_1, BoardFileOutput_2 },
                { CommandLogOutput_1, CommandLogOutput_2 }, { RoomStatisticOutput_1, RoomStatisticOutput_2 } };
        this.DebugBGColor_Display = DebugBGColor_Display;
        this.DebugFontColor_Display = DebugFontColor_Display;
        this.DebugFontSize_Display = DebugFontSize_Display;
        this.DebugFontSize_Slider = DebugFontSize_Slider;
        this.DebugFontSize_Num = DebugFontSize_Num;
    }

    public Room_SettingFile() {
        File dir = new File(fileName).getParentFile();
        if (!dir.exists()) {
            // mkdir creates only the Setting folder itself, not missing parents; a failure here
            // surfaces later as a write error.
            dir.mkdir();
        }
    }

    /* file -> components */
    public void getInitSetting() throws IOException {
        readSettingFile();

        for (int i = 0; i < KEYS.length; i++) {
            // Each choice was range-checked against CHOICES, whose rows match the button rows in
            // length.
            buttons[i][choice[i]].setSelected(true);
        }
        DebugBGColor_Display.setBackground(debugBGColor);
        DebugFontColor_Display.setBackground(debugFontColor);
        DebugFontSize_Slider.setValue(debugFontSize);
        DebugFontSize_Num.setText(Integer.toString(debugFontSize));
        Font font = DebugFontSize_Display.getFont();
        // deriveFont keeps the label's font family and style and changes only the size, so the
        // preview shows the chosen size.
        DebugFontSize_Display.setFont(font.deriveFont(font.getStyle(), debugFontSize));
    }

    /* components -> file */
    public void setInitSetting() throws IOException {
        for (int i = 0; i < KEYS.length; i++) {
            for (int j = 0; j < buttons[i].length; j++) {
                // If several buttons in a row are selected, the last one wins; if none is, the old
                // choice stays.
                if (buttons[i][j].isSelected()) {
                    choice[i] = j;
                }
            }
        }
        // The colour previews' backgrounds hold the chosen colours; the size number label is not
        // read back, only the slider.
        debugBGColor = DebugBGColor_Display.getBackground();
        debugFontColor = DebugFontColor_Display.getBackground();
        debugFontSize = DebugFontSize_Slider.getValue();
        writeSettingFile();
    }

    public void writeSettingFile() throws IOException {
        Properties props = new Properties();

        for (int i = 0; i < KEYS.length; i++) {
            props.setProperty(KEYS[i], Integer.toString(choice[i]));
        }
        // Masking with 0xFFFFFF drops the alpha byte, so opaque red is stored as 16711680 rather
        // than a negative int.
        props.setProperty("DebugBGColor", Integer.toString(debugBGColor.getRGB() & 0xFFFFFF));
        props.setProperty("DebugFontColor", Integer.toString(debugFontColor.getRGB() & 0xFFFFFF));
        props.setProperty("DebugFontSize", Integer.toString(debugFontSize));

        try (FileWriter writer = new FileWriter(fileName)) {
            props.store(writer, "USE FOR ROOM INITIAL SETTING");
        } catch (IOException e) {
            Message.printError("#ERROR: WRITE ROOM SETTING FILE");
            Message.printError("#FileName: %s", fileName);
            Message.printError(ExceptionUtils.getStackTrace(e));
            // The error is logged and then rethrown, so callers decide how to react; console items
            // report it as a failed action.
            throw e;
        }
    }

    /* a missing file or value keeps the default */
    public void readSettingFile() throws IOException {
        // With no file, the fields keep whatever they hold, which are the defaults on a fresh
        // instance.
        if (!new File(fileName).exists()) {
            return;
        }
        Properties props = new Properties();
        try (FileReader reader = new FileReader(fileName)) {
            props.load(reader);
        } catch (IOException e) {
            Message.printError("#ERROR: READ ROOM SETTING FILE");
            Message.printError("#FileName: %s", fileName);
            Message.printError(ExceptionUtils.getStackTrace(e));
            throw e;
        }
        for (int i = 0; i < KEYS.length; i++) {
            // The bounds come from CHOICES, so a stored 5 for ScrollAuto, which has two options,
            // falls back to the current value.
            choice[i] = read(props, KEYS[i], choice[i], 0, CHOICES[i].length - 1);
        }
        // The Color(int) constructor takes only the low 24 bits and makes the colour opaque.
        debugBGColor = new Color(read(props, "DebugBGColor", debugBGColor.getRGB() & 0xFFFFFF, 0, 0xFFFFFF));
        debugFontColor = new Color(read(props, "DebugFontColor", debugFontColor.getRGB() & 0xFFFFFF, 0, 0xFFFFFF));
        debugFontSize = read(props, "DebugFontSize", debugFontSize, 1, 50);
    }

    private static int read(Properties props, String key, int value, int min, int max) {
        try {
            // A missing key parses the current value back; trim allows spaces around the number in
            // the file.
            int v = Integer.parseInt(props.getProperty(key, Integer.toString(value)).trim());
            // Out-of-range numbers, like unparsable text in the catch below, leave the current
            // value.
            return (v < min || v > max) ? value : v;
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public void show() {
        for (int i = 0; i < KEYS.length; i++) {
            Message.printCLI("%s: %s", KEYS[i], CHOICES[i][choice[i]]);
        }
        Message.printCLI("DebugBGColor: #%06X", debugBGColor.getRGB() & 0xFFFFFF);
        Message.printCLI("DebugFontColor: #%06X", debugFontColor.getRGB() & 0xFFFFFF);
        Message.printCLI("DebugFontSize: %d", debugFontSize);
    }

    /* one console item per setting: pick a new value and save it */
    public List<AbstractView> getMenuItems() {
        // One shared config serves every item; each item writes the file only after a valid
        // choice.
        ViewConfig viewConfig = new ViewConfig.Builder().setActionSuccessfulMessage("=== Successful ===").build();
        List<AbstractView> items = new ArrayList<AbstractView>();

        for (int i = 0; i < KEYS.length; i++) {
            final int index = i;
            items.add(new SettingView(KEYS[i], viewConfig, CHOICES[i]) {
                void set(int value) {
                    // Console numbering starts at 1, so entry 1 is stored as index 0.
                    choice[index] = value - 1;
                }
            });
        }
        items.add(new SettingView("DebugBGColor", viewConfig, COLOR_NAMES) {
            void set(int value) {
                debugBGColor = COLORS[value - 1];
            }
        });
        items.add(new SettingView("DebugFontColor", viewConfig, COLOR_NAMES) {
            void set(int value) {
                debugFontColor = COLORS[value - 1];
            }
        });
        // Fifty null options list nothing but fix the valid range at 1 to 50, and the entered
        // number is the size itself.
        items.add(new SettingView("DebugFontSize", viewConfig, new String[50]) {
            void set(int value) {
                debugFontSize = value;
            }
        });
        return items;
    }

    /* a console item that reads a choice from 1 to the number of options; null options are not listed */
    private abstract class SettingView extends ActionView {
        private String[] options;

        SettingView(String key, ViewConfig viewConfig, String[] options) {
            super(String.format("*** %s ***", key), key, viewConfig);
            this.options = options;
        }

        abstract void set(int value);

        @Override
        public void executeCustomAction() {
            for (int i = 0; i < options.length; i++) {
                if (options[i] != null) {
                    Message.printCLI("%d. %s", i + 1, options[i]);
                }
            }
            int value;
            try {
                // Anything that isn't a whole number becomes 0, which the range check below
                // refuses.
                value = Integer.parseInt(prompt(String.format("New value (1-%d): ", options.length)));
            } catch (NumberFormatException e) {
                value = 0;
            }
            if (value < 1 || value > options.length) {
                Message.printCLI("ERROR: %s is out of range", name);
                actionFailed();
                return;
            }
            set(value);
            try {
                // The change is saved at once; a failed write leaves the new value in memory but
                // reports failure.
                writeSettingFile();
            } catch (IOException e) {
                actionFailed();
                return;
            }
            actionSuccessful();
        }
    }
}
