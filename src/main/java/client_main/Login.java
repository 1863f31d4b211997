/*
 * Builds the launcher window, a four-tab Swing frame for choosing a game library, editing that
 * game's settings and the shared room settings, opening record and web pages, and downloading
 * libraries from a server's list. Choosing a game loads that library's UI class, places its panel
 * in the card panel and loads its SettingFile. Connect validates, optionally starts a local server
 * on a worker thread and hands off to DistributePortSocket, which answers through startGame or
 * connectError. The three setting objects are written back when a tab is left, before connecting
 * and on close. Switching language reloads the bundle and rewrites every visible text.
 */
package client_main;

import client.BoardWebSocketServer;
import client.GameRecordList;
import client.LocalServer;
import client.LoginCallBack;
import client.Message;
import client.Packet;
import client.ProgramPath;
import client.Room;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;
import client.UI;
import client.Warning;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * The overridden startGame, connectError and updateLibrary are the entry points that connection
 * and download code call back into; the remaining public methods let other windows re-show this
 * frame or reload its settings.
 */
public class Login extends JFrame implements ConnectCallback, LoginCallBack, DLCallback {
	/**
	 * Each ButtonGroup makes one setting's radio buttons mutually exclusive, so exactly one choice
	 * can be selected when Room_SettingFile reads them.
	 */
	private final ButtonGroup BoardDisplayMode_GP = new ButtonGroup();
	private final ButtonGroup ScrollAuto_GP = new ButtonGroup();
	private final ButtonGroup RepeatGameDelay_Gp = new ButtonGroup();
	private final ButtonGroup TimeCountDown_Gp = new ButtonGroup();
	private final ButtonGroup CleanLastDebug_Gp = new ButtonGroup();
	private final ButtonGroup FinishGameCloseHTML_Gp = new ButtonGroup();
	private final ButtonGroup ContestAutoReady_Gp = new ButtonGroup();
	private final ButtonGroup BoardDisconnectAutoRestart_Gp = new ButtonGroup();
	private final ButtonGroup BoardFileOutput_Gp = new ButtonGroup();
	private final ButtonGroup CommandLogOutput_Gp = new ButtonGroup();
	private final ButtonGroup RoomStatisticOutput_Gp = new ButtonGroup();
	/**
	 * Shared chooser for the game record button; the constructor binds Alt+Left on it to move up
	 * one folder.
	 */
	private JFileChooser fileChooser = new JFileChooser();
	/**
	 * Settings of the selected game, taken from ui.getSetting(); null until updateSettingandPanel
	 * first succeeds, which is why several paths check it before calling setInitSetting.
	 */
	private SettingFile setting;
	/**
	 * Wraps every control on the Room tab and moves their state to and from its file: read once in
	 * the constructor, written on leaving the tab, before connecting and on close.
	 */
	private Room_SettingFile roomSetting;
	/**
	 * Persists which game the combo box selects; created late in the constructor, after all tabs
	 * exist.
	 */
	private GameType_SettingFile gameTypeSetting;
	private JComboBox<String> GameType_ComboBox;
	private JTabbedPane tabbedPane;
	/**
	 * Room window built by startGame from the game library; stays null until a connection
	 * succeeds, and the close handler stops and disposes it if present.
	 */
	private Room room = null;
	/**
	 * Only created by checkLocalServer when the settings ask to open a local server; closed again
	 * on connect error, on a failed room load and on window close.
	 */
	private LocalServer localserver;
	/**
	 * Game-specific UI loaded from the selected library; provides the settings panel, tab order,
	 * SettingFile, the pre-connect check and language switching.
	 */
	private UI ui;
	private JButton Connect_Button;
	private JPanel CardLayout_Panel;
	private JLabel Game_Version;
	/**
	 * Version string read from the library's GameInfo class; sent with each connect request and
	 * shown in Game_Version.
	 */
	private String gameVersion;
	/**
	 * Index of the tab that was showing before the latest change, so the tab listener knows whose
	 * settings to save.
	 */
	private int previousTab;
	private Library lib;
	private JPanel panel_4;
	private JTable listTable;
	/**
	 * Worker that fetches the game list; updateGameList does nothing while it is still alive, so
	 * at most one fetch runs.
	 */
	private Thread getGameListThread;
	/**
	 * Table model for the download list; rows hold game, version and a "game,url" string for the
	 * button column.
	 */
	private DefaultTableModel list_model;
	private JLabel IP_Label;
	private JTextField IP_Value_Field;
	private JScrollPane list_scrollPane;
	private JLabel info_Label;
	/**
	 * Current message bundle; every label text is looked up in it, and switchLanguage replaces it.
	 */
	private ResourceBundle bundle;
	private JComboBox<String> languageComboBox;

	private JLabel GameType;
	private JLabel Client_Version;
	private JLabel BoardDisplayMode;
	private JLabel ScrollAuto;
	private JLabel DebugBGColor;
	private JLabel BoardFileOutput;
	private JLabel DebugFontColor;
	private JLabel CommandLogOutput;
	private JLabel DebugFontSize;
	private JLabel RoomStatisticOutput;
	private JLabel BoardDisconnectAutoRestart;
	private JLabel RepeatGameDelay;
	private JLabel TimeCountDown;
	private JLabel CleanLastDebug;
	private JLabel FinishGameCloseHTML;
	private JLabel ContestAutoReady;
	private JLabel languagesLabel;

	/**
	 * Kept so updateUIText can re-format the client version label in a new language.
	 */
	private String strClientVer;

	private JRadioButton BoardDisplayMode_1;
	private JRadioButton BoardDisplayMode_2;
	private JRadioButton BoardDisplayMode_3;
	private JRadioButton ScrollAuto_1;
	private JRadioButton ScrollAuto_2;
	private JButton DebugBGColor_Button;
	private JButton DebugFontColor_Button;
	private JRadioButton BoardFileOutput_1;
	private JRadioButton BoardFileOutput_2;
	private JRadioButton CommandLogOutput_1;
	private JRadioButton CommandLogOutput_2;
	private JRadioButton RoomStatisticOutput_1;
	private JRadioButton RoomStatisticOutput_2;
	private JRadioButton BoardDisconnectAutoRestart_1;
	private JRadioButton BoardDisconnectAutoRestart_2;
	private JRadioButton RepeatGameDelay_1;
	private JRadioButton RepeatGameDelay_2;
	private JRadioButton RepeatGameDelay_3;
	private JRadioButton TimeCountDown_1;
	private JRadioButton TimeCountDown_2;
	private JRadioButton CleanLastDebug_1;
	private JRadioButton CleanLastDebug_2;
	private JRadioButton FinishGameCloseHTML_1;
	private JRadioButton FinishGameCloseHTML_2;
	private JRadioButton ContestAutoReady_1;
	private JRadioButton ContestAutoReady_2;
	private JButton GameRecord_button;
	private JButton HistoryBoard_button;
	private JButton RemotePage_button;
	private JButton Reload_Button;

	/**
	 * Builds all four tabs, wires their listeners, loads saved settings and the selected game,
	 * then shows the frame. If the library list cannot be loaded the constructor returns at once,
	 * so the frame is neither built nor shown.
	 */
	Login(String VERSION) {
		setTitle(String.format("Launcher Ver.%s", VERSION));
		setMinimumSize(new Dimension(1100, 690));
		setLocationRelativeTo(null);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Initialize language bundle
		bundle = ResourceBundle.getBundle("messages", Locale.ENGLISH);

		GameType_ComboBox = new JComboBox<String>();
		lib = new Library();
		try {
			// Every string loadLibrary returns becomes one combo entry, and the same string is
			// later passed back to Library to find that game's classes.
			final ArrayList<String> games = lib.loadLibrary(this.getClass().getClassLoader());

			for (String g : games) {
				GameType_ComboBox.addItem(g);
			}
		} catch (Exception e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
			JOptionPane.showMessageDialog(this,
					"Loading Library ERROR",
					"Library Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// WHEN_IN_FOCUSED_WINDOW makes Alt+Left act anywhere inside the chooser dialog, not only
		// on a focused child.
		InputMap im = fileChooser.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK), "parentFolder");
		ActionMap am = fileChooser.getActionMap();
		am.put("parentFolder", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fileChooser.changeToParentDirectory();
			}
		});

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
		getContentPane().add(tabbedPane);

		JPanel panel = new JPanel();
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Tabs are added in the order game, room, other, list; updateUIText relies on these
		// indexes 0 to 3.
		tabbedPane.addTab(bundle.getString("tab.game"), null, scrollPane, bundle.getString("tooltip.game"));
		// Row 1 grows to give the game's panel all spare height, while the last row is pinned at
		// 50 for the Connect button.
		panel.setLayout(new MigLayout("",
				"[121px][8px][217px][200.00px][grow][198px]",
				"[40][grow][50:50:50]"));

		panel.add(GameType_ComboBox, "cell 2 0,grow");
		GameType_ComboBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));

		GameType = new JLabel(bundle.getString("label.targetGame"));
		GameType.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(GameType, "cell 0 0,alignx right,grow");
		GameType.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));

		// Holds the loaded game's UI panel; updateSettingandPanel empties and refills it on each
		// game change.
		CardLayout_Panel = new JPanel();
		panel.add(CardLayout_Panel, "cell 0 1 6 1,grow");
		CardLayout_Panel.setLayout(new CardLayout(0, 0));

		Connect_Button = new JButton(bundle.getString("button.connect"));
		panel.add(Connect_Button, "cell 0 2 6 1,grow");
		Connect_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));

		strClientVer = VERSION;
		// The bundle's version pattern takes the client version as its one format argument.
		Client_Version = new JLabel(String.format(bundle.getString("label.version"), VERSION));
		Client_Version.setHorizontalAlignment(SwingConstants.CENTER);
		Client_Version.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel.add(Client_Version, "cell 5 0,alignx left,growy");

		JPanel panel_1 = new JPanel();

		JScrollPane scrollPane_1 = new JScrollPane(panel_1);
		scrollPane_1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane_1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tabbedPane.addTab(bundle.getString("tab.room"), null, scrollPane_1, bundle.getString("tooltip.room"));
		panel_1.setLayout(new MigLayout("",
				"[170.00px,grow][140.00px,grow][85.00,grow][85.00,grow][26.00px,grow][206px,grow][65.00px,grow][65.00px,grow]",
				"[40.00,grow][40.00,grow][40.00,grow][40.00,grow][40.00,grow][90.00px,grow][40.00,grow][40.00,grow][40.00,grow][40.00,grow]"));
		/********************* Room Tab **********************/
		BoardDisplayMode = new JLabel(bundle.getString("label.boardDisplayMode"));
		BoardDisplayMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(BoardDisplayMode, "cell 0 0,alignx right,grow");

		// Each setting row follows the same pattern: label in column 0 or 5, radio buttons beside
		// it, all buttons joined to that setting's group and later handed to Room_SettingFile.
		BoardDisplayMode_1 = new JRadioButton(bundle.getString("radio.defaultBrowser"));
		BoardDisplayMode_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(BoardDisplayMode_1, "cell 1 0,grow");
		BoardDisplayMode_GP.add(BoardDisplayMode_1);

		BoardDisplayMode_2 = new JRadioButton(bundle.getString("radio.remote"));
		BoardDisplayMode_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(BoardDisplayMode_2, "cell 2 0,grow");
		BoardDisplayMode_GP.add(BoardDisplayMode_2);

		// The connect sequence runs on a new thread, so the one-second wait in checkLocalServer
		// and the socket start never stall the event thread.
		Connect_Button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				new Thread(new Runnable() {
					public void run() {
						// Disabled while connecting; every early return below re-enables it, and
						// otherwise connectError or enableConnectBtn does.
						Connect_Button.setEnabled(false);
						repaint();

						{
							// checkAllDone returns an empty string when the game's settings are
							// complete; any text it returns is shown as the error and connecting
							// stops.
							String check_result = ui.checkAllDone(roomSetting);
							if (check_result.length() > 0 || setting == null || roomSetting == null) {
								Connect_Button.setEnabled(true);
								JOptionPane.showMessageDialog(Login.this,
										check_result,
										"ERROR",
										JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						Connect_Button.setText(bundle.getString("button.connectingToServer"));
						try {
							// Saves all three settings before connecting; a failure here is only
							// logged and the attempt goes on.
							setting.setInitSetting();
							roomSetting.setInitSetting();
							gameTypeSetting.setInitSetting();
						} catch (Exception e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}

						String gameType = (String) GameType_ComboBox.getSelectedItem();

						// A failed local server start restores the button text and state, since no
						// connection will follow.
						if (!checkLocalServer(gameType)) {
							Connect_Button.setEnabled(true);
							Connect_Button.setText(bundle.getString("button.connect"));
							return;
						}

						// Targets loopback when a local server is configured, otherwise the IP
						// from the game's settings; the distributor reports back through this
						// object's callbacks.
						DistributePortSocket distribute = new DistributePortSocket(VERSION, gameType, gameVersion,
								setting.localServer ? "127.0.0.1" : setting.ip, Login.this);
						distribute.start();
					}
				}).start();
			}
		});

		// Item listeners also receive DESELECTED for the old item, so filtering on SELECTED loads
		// the new game exactly once per change.
		GameType_ComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					String item = (String) event.getItem();
					updateSettingandPanel(item);
				}
			}
		});

		BoardDisplayMode_3 = new JRadioButton(bundle.getString("radio.noDisplay"));
		BoardDisplayMode_3.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(BoardDisplayMode_3, "cell 3 0,grow");
		BoardDisplayMode_GP.add(BoardDisplayMode_3);

		ScrollAuto = new JLabel(bundle.getString("label.scrollAuto"));
		ScrollAuto.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(ScrollAuto, "cell 0 1,alignx right,grow");

		ScrollAuto_1 = new JRadioButton(bundle.getString("radio.autoScrollToBottom"));
		ScrollAuto_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(ScrollAuto_1, "cell 1 1,growx,aligny top");
		ScrollAuto_GP.add(ScrollAuto_1);

		ScrollAuto_2 = new JRadioButton(bundle.getString("radio.noAction"));
		ScrollAuto_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(ScrollAuto_2, "cell 2 1,growx,aligny top");
		ScrollAuto_GP.add(ScrollAuto_2);

		/********************* Room Tab **********************/
		DebugBGColor = new JLabel(bundle.getString("label.debugBGColor"));
		DebugBGColor.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(DebugBGColor, "cell 0 2,alignx right,grow");

		// The chosen color is stored as this panel's background, which Room_SettingFile reads and
		// restores.
		final JPanel DebugBGColor_Display = new JPanel();
		panel_1.add(DebugBGColor_Display, "cell 1 2,grow");

		DebugBGColor_Button = new JButton(bundle.getString("button.choose"));
		DebugBGColor_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(DebugBGColor_Button, "cell 2 2,grow");

		DebugBGColor_Button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// showDialog returns null when cancelled, in which case the current color is kept.
				Color newColor = JColorChooser.showDialog(null, bundle.getString("dialog.chooseColor"), Color.white);
				if (newColor != null) {
					DebugBGColor_Display.setBackground(newColor);
				}
			}
		});

		BoardFileOutput = new JLabel(bundle.getString("label.boardFileOutput"));
		BoardFileOutput.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(BoardFileOutput, "cell 5 2,alignx right,grow");

		BoardFileOutput_1 = new JRadioButton(bundle.getString("radio.yes"));
		BoardFileOutput_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(BoardFileOutput_1, "cell 6 2");
		BoardFileOutput_Gp.add(BoardFileOutput_1);

		BoardFileOutput_2 = new JRadioButton(bundle.getString("radio.no"));
		BoardFileOutput_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(BoardFileOutput_2, "cell 7 2");
		BoardFileOutput_Gp.add(BoardFileOutput_2);

		DebugFontColor = new JLabel(bundle.getString("label.debugFontColor"));
		DebugFontColor.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(DebugFontColor, "cell 0 3,alignx right,grow");

		final JPanel DebugFontColor_Display = new JPanel();
		panel_1.add(DebugFontColor_Display, "cell 1 3,grow");

		DebugFontColor_Button = new JButton(bundle.getString("button.choose"));
		DebugFontColor_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(DebugFontColor_Button, "cell 2 3,grow");

		DebugFontColor_Button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Same handling as the background color, stored on its own display panel.
				Color newColor = JColorChooser.showDialog(null, bundle.getString("dialog.chooseFontColor"), Color.white);
				if (newColor != null) {
					DebugFontColor_Display.setBackground(newColor);
				}
			}
		});

		CommandLogOutput = new JLabel(bundle.getString("label.commandLogOutput"));
		CommandLogOutput.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(CommandLogOutput, "cell 5 3,alignx right,grow");

		CommandLogOutput_1 = new JRadioButton(bundle.getString("radio.yes"));
		CommandLogOutput_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(CommandLogOutput_1, "cell 6 3");
		CommandLogOutput_Gp.add(CommandLogOutput_1);

		CommandLogOutput_2 = new JRadioButton(bundle.getString("radio.no"));
		CommandLogOutput_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(CommandLogOutput_2, "cell 7 3");
		CommandLogOutput_Gp.add(CommandLogOutput_2);

		DebugFontSize = new JLabel(bundle.getString("label.debugFontSize"));
		DebugFontSize.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(DebugFontSize, "cell 0 4,alignx right,grow");

		// Font size range is 1 to 50 pt; the saved value is applied by Room_SettingFile.
		final JSlider DebugFontSize_Slider = new JSlider();
		DebugFontSize_Slider.setMinimum(1);
		DebugFontSize_Slider.setMaximum(50);
		panel_1.add(DebugFontSize_Slider, "cell 1 4,grow");

		final JLabel DebugFontSize_Num = new JLabel("");
		DebugFontSize_Num.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		DebugFontSize_Num.setBounds(370, 214, 42, 19);
		panel_1.add(DebugFontSize_Num, "cell 2 4,alignx center,aligny center");

		JLabel DebugFontSize_Unit = new JLabel("(pt)");
		DebugFontSize_Unit.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(DebugFontSize_Unit, "cell 3 4,alignx left,aligny center");

		RoomStatisticOutput = new JLabel(bundle.getString("label.roomStatisticOutput"));
		RoomStatisticOutput.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(RoomStatisticOutput, "cell 5 4,alignx right,grow");

		RoomStatisticOutput_1 = new JRadioButton(bundle.getString("radio.yes"));
		RoomStatisticOutput_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(RoomStatisticOutput_1, "cell 6 4");
		RoomStatisticOutput_Gp.add(RoomStatisticOutput_1);

		RoomStatisticOutput_2 = new JRadioButton(bundle.getString("radio.no"));
		RoomStatisticOutput_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(RoomStatisticOutput_2, "cell 7 4");
		RoomStatisticOutput_Gp.add(RoomStatisticOutput_2);

		// Preview label whose font follows the slider so the chosen size can be seen.
		final JLabel DebugFontSize_Display = new JLabel("ABCabc123");
		DebugFontSize_Display.setVerticalAlignment(SwingConstants.TOP);
		DebugFontSize_Display.setHorizontalAlignment(SwingConstants.LEFT);
		DebugFontSize_Display.setFont(new Font("Monospaced", Font.PLAIN, 16));
		panel_1.add(DebugFontSize_Display, "cell 0 5 3 1,alignx center,growy");

		// Keeps the number label and preview in step with the slider: a value of 24 shows "24" and
		// re-derives the preview font at 24 pt with its current style.
		DebugFontSize_Slider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				DebugFontSize_Num.setText(Integer.toString(DebugFontSize_Slider.getValue()));
				Font old_font = DebugFontSize_Display.getFont();
				DebugFontSize_Display
						.setFont(old_font.deriveFont(old_font.getStyle(), DebugFontSize_Slider.getValue()));
			}
		});

		BoardDisconnectAutoRestart = new JLabel(bundle.getString("label.boardDisconnectAutoRestart"));
		BoardDisconnectAutoRestart.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(BoardDisconnectAutoRestart, "cell 0 6,alignx right,grow");

		BoardDisconnectAutoRestart_1 = new JRadioButton(bundle.getString("radio.yes"));
		BoardDisconnectAutoRestart_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(BoardDisconnectAutoRestart_1, "cell 1 6,grow");
		BoardDisconnectAutoRestart_Gp.add(BoardDisconnectAutoRestart_1);

		BoardDisconnectAutoRestart_2 = new JRadioButton(bundle.getString("radio.no"));
		BoardDisconnectAutoRestart_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(BoardDisconnectAutoRestart_2, "cell 2 6,grow");
		BoardDisconnectAutoRestart_Gp.add(BoardDisconnectAutoRestart_2);

		RepeatGameDelay = new JLabel(bundle.getString("label.repeatGameDelay"));
		RepeatGameDelay.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(RepeatGameDelay, "cell 0 7,alignx right,grow");

		RepeatGameDelay_1 = new JRadioButton(bundle.getString("radio.3seconds"));
		RepeatGameDelay_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(RepeatGameDelay_1, "cell 1 7,grow");
		RepeatGameDelay_Gp.add(RepeatGameDelay_1);

		RepeatGameDelay_2 = new JRadioButton(bundle.getString("radio.5seconds"));
		RepeatGameDelay_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(RepeatGameDelay_2, "cell 2 7,grow");
		RepeatGameDelay_Gp.add(RepeatGameDelay_2);

		RepeatGameDelay_3 = new JRadioButton(bundle.getString("radio.10seconds"));
		RepeatGameDelay_3.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(RepeatGameDelay_3, "cell 3 7,alignx left,grow");
		RepeatGameDelay_Gp.add(RepeatGameDelay_3);

		TimeCountDown = new JLabel(bundle.getString("label.timeCountDown"));
		TimeCountDown.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(TimeCountDown, "cell 0 8,alignx right,grow");

		TimeCountDown_1 = new JRadioButton(bundle.getString("radio.enabled"));
		TimeCountDown_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(TimeCountDown_1, "cell 1 8,alignx left,grow");
		TimeCountDown_Gp.add(TimeCountDown_1);

		TimeCountDown_2 = new JRadioButton(bundle.getString("radio.disabled"));
		TimeCountDown_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(TimeCountDown_2, "cell 2 8,grow");
		TimeCountDown_Gp.add(TimeCountDown_2);

		CleanLastDebug = new JLabel(bundle.getString("label.cleanLastDebug"));
		CleanLastDebug.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(CleanLastDebug, "cell 0 9 2 1,alignx center,grow");

		CleanLastDebug_1 = new JRadioButton(bundle.getString("radio.yes"));
		CleanLastDebug_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(CleanLastDebug_1, "cell 2 9,grow");
		CleanLastDebug_Gp.add(CleanLastDebug_1);

		CleanLastDebug_2 = new JRadioButton(bundle.getString("radio.no"));
		CleanLastDebug_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(CleanLastDebug_2, "cell 3 9,alignx left,grow");
		CleanLastDebug_Gp.add(CleanLastDebug_2);

		FinishGameCloseHTML = new JLabel(bundle.getString("label.finishGameCloseHTML"));
		FinishGameCloseHTML.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		// The right-hand columns 5 to 7 hold the yes/no settings, one per row from row 0 to row 4.
		panel_1.add(FinishGameCloseHTML, "cell 5 0,alignx right,grow");

		FinishGameCloseHTML_1 = new JRadioButton(bundle.getString("radio.yes"));
		FinishGameCloseHTML_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(FinishGameCloseHTML_1, "cell 6 0,grow");
		FinishGameCloseHTML_Gp.add(FinishGameCloseHTML_1);

		FinishGameCloseHTML_2 = new JRadioButton(bundle.getString("radio.no"));
		FinishGameCloseHTML_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(FinishGameCloseHTML_2, "cell 7 0,grow");
		FinishGameCloseHTML_Gp.add(FinishGameCloseHTML_2);

		ContestAutoReady = new JLabel(bundle.getString("label.contestAutoReady"));
		ContestAutoReady.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(ContestAutoReady, "cell 5 1,alignx right,grow");

		ContestAutoReady_1 = new JRadioButton(bundle.getString("radio.yes"));
		ContestAutoReady_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(ContestAutoReady_1, "cell 6 1,grow");
		ContestAutoReady_Gp.add(ContestAutoReady_1);

		ContestAutoReady_2 = new JRadioButton(bundle.getString("radio.no"));
		ContestAutoReady_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_1.add(ContestAutoReady_2, "cell 7 1,grow");
		ContestAutoReady_Gp.add(ContestAutoReady_2);

		JPanel panel_2 = new JPanel();
		JScrollPane scrollPane_2 = new JScrollPane(panel_2);
		scrollPane_2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane_2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tabbedPane.addTab(bundle.getString("tab.other"), null, scrollPane_2, null);
		panel_2.setLayout(new MigLayout("",
				"[157px,grow][157px,grow][157px,grow]",
				"[40.00][grow][40.00]"));

		GameRecord_button = new JButton(bundle.getString("button.gameRecord"));
		GameRecord_button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_2.add(GameRecord_button, "cell 0 0,alignx center,aligny center");

		HistoryBoard_button = new JButton(bundle.getString("button.historyBoard"));
		HistoryBoard_button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_2.add(HistoryBoard_button, "cell 1 0,alignx center,aligny center");

		RemotePage_button = new JButton(bundle.getString("button.remotePage"));
		RemotePage_button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_2.add(RemotePage_button, "cell 2 0,alignx center,aligny center");

		// These exact strings are matched again in the listener below; renaming one means changing
		// both places.
		String[] languages = { "English", "繁體中文", "日本語" };
		languageComboBox = new JComboBox<>(languages);
		languageComboBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));

		languagesLabel = new JLabel(bundle.getString("label.language"));
		languagesLabel.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel_2.add(languagesLabel, "cell 0 2 1 1, alignx center");
		panel_2.add(languageComboBox, "cell 0 2 1 1, alignx right, grow");

		// Maps each language name to its Locale: English to ENGLISH, 繁體中文 to TRADITIONAL_CHINESE,
		// 日本語 to JAPANESE; any other value does nothing.
		languageComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String selectedLanguage = (String) languageComboBox.getSelectedItem();
				if ("English".equals(selectedLanguage)) {
					switchLanguage(Locale.ENGLISH);
				} else if ("繁體中文".equals(selectedLanguage)) {
					switchLanguage(Locale.TRADITIONAL_CHINESE);
				} else if ("日本語".equals(selectedLanguage)) {
					switchLanguage(Locale.JAPANESE);
				}
			}
		});

		// Text is filled once a game library's version is read.
		Game_Version = new JLabel("");
		Game_Version.setHorizontalAlignment(SwingConstants.CENTER);
		Game_Version.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		panel.add(Game_Version, "cell 3 0,grow");

		/********************* List Tab ************************/
		JPanel panel_3 = new JPanel();
		// The list tab is added as a plain panel, so the constructor can select it directly with
		// setSelectedComponent.
		tabbedPane.addTab(bundle.getString("tab.list"), null, panel_3, null);

		// Only column 2 is editable, which is what lets clicks reach the download button editor.
		list_model = new DefaultTableModel() {
			@Override
			public boolean isCellEditable(int row, int col) {
				if (col == 2) {
					return true;
				}
				return false;
			}
		};

		// Init column names from resource bundle
		String[] list_table_column = {
				bundle.getString("column.game"),
				bundle.getString("column.latestVersion"),
				bundle.getString("column.download")
		};
		// Starts with no rows and the three bundle column names.
		list_model.setDataVector(null, list_table_column);

		// Column 2 is drawn and edited as download buttons, and every other column uses a centered
		// plain renderer.
		listTable = new JTable(list_model) {
			DefaultTableCellRenderer renderCenter = new DefaultTableCellRenderer();
			DLButtonRenderer btnRender = new DLButtonRenderer();
			// The editor is given this frame, which implements DLCallback, so a clicked download
			// can reach updateLibrary.
			DLButtonEditor btnEditor = new DLButtonEditor(Login.this);

			{
				renderCenter.setHorizontalAlignment(SwingConstants.CENTER);
			}

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				if (column == 2)
					return btnRender;
				else
					return renderCenter;
			}

			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				if (column == 2)
					return btnEditor;
				else
					return super.getCellEditor(row, column);
			}
		};
		listTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		listTable.setShowVerticalLines(false);
		listTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listTable.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		listTable.setRowHeight(30);
		listTable.getTableHeader().setFont(new Font("Microsoft JhengHei", Font.BOLD, 17));
		// updateGameList swaps this scroll pane and info_Label inside panel_4, showing either the
		// table or a status message.
		list_scrollPane = new JScrollPane(listTable);

		panel_3.setLayout(new MigLayout("",
				"[40.00][195.00][475.00,grow][]",
				"[500px,grow][33px]"));

		// Shows the loading icon or an error text while the list is not displayed.
		info_Label = new JLabel("", SwingConstants.CENTER);
		info_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 24));
		panel_3.add(info_Label, "cell 3 1,grow");

		IP_Label = new JLabel("   IP: ");
		panel_3.add(IP_Label, "cell 0 1,alignx right,grow");
		IP_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));

		// Default server IP; replaced from the game settings each time the list tab is opened.
		IP_Value_Field = new JTextField("203.0.113.10");
		panel_3.add(IP_Value_Field, "cell 1 1,grow");
		IP_Value_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));

		// Area spanning the top row of the list tab; it holds either info_Label or the table.
		panel_4 = new JPanel();
		panel_3.add(panel_4, "cell 0 0 4 1,grow");
		panel_4.setLayout(new MigLayout("",
				"[]",
				"[]"));

		Reload_Button = new JButton(bundle.getString("button.reload"));
		// Shares cell 3 1 with info_Label at first; updateGameList later moves info_Label into
		// panel_4, since adding a Swing component elsewhere removes it from its old parent.
		panel_3.add(Reload_Button, "cell 3 1,grow");
		Reload_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));

		Reload_Button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				updateGameList();
			}
		});

		// Argument order must match the Room_SettingFile constructor, as each control is bound to
		// one stored setting by position.
		roomSetting = new Room_SettingFile(BoardDisplayMode_1, BoardDisplayMode_2, BoardDisplayMode_3,
				ScrollAuto_1, ScrollAuto_2, DebugBGColor_Display, DebugFontColor_Display,
				DebugFontSize_Display, DebugFontSize_Slider, DebugFontSize_Num,
				RepeatGameDelay_1, RepeatGameDelay_2, RepeatGameDelay_3,
				TimeCountDown_1, TimeCountDown_2, CleanLastDebug_1,
				CleanLastDebug_2, FinishGameCloseHTML_1, FinishGameCloseHTML_2,
				ContestAutoReady_1, ContestAutoReady_2, BoardDisconnectAutoRestart_1,
				BoardDisconnectAutoRestart_2, BoardFileOutput_1, BoardFileOutput_2,
				CommandLogOutput_1, CommandLogOutput_2, RoomStatisticOutput_1,
				RoomStatisticOutput_2);

		// Reset to the real selected index once construction is done.
		previousTab = -1;

		// On every tab change, saves the settings of the tab being left, and when the list tab is
		// entered fills the IP and reloads the list. Titles are compared with the current bundle,
		// and updateUIText retitles the tabs from that same bundle, so matches survive a language
		// switch.
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				JTabbedPane tab = (JTabbedPane) event.getSource();

				// store current tab setting into a file and set it in the next tab
				try {
					if (tab.getTitleAt(previousTab).equals(bundle.getString("tab.room"))) {
						roomSetting.setInitSetting();
					} else if (tab.getTitleAt(previousTab).equals(bundle.getString("tab.game"))) {
						if (setting != null) {
							setting.setInitSetting();
						}
						// The game choice is saved even when no game settings are loaded.
						gameTypeSetting.setInitSetting();
					}

					// fill in the server IP and reload the game list
					if (tab.getTitleAt(tab.getSelectedIndex()).equals(bundle.getString("tab.list"))) {
						// An empty or missing configured IP falls back to the default address.
						IP_Value_Field.setText((setting != null && !setting.ip.equals("")) ? setting.ip
								: "203.0.113.10");
						updateGameList();
					}
				} catch (Exception e) {
					Message.printError(ExceptionUtils.getStackTrace(e));
				}

				// Updated after the try block, so it moves on even if saving failed.
				previousTab = tab.getSelectedIndex();
			}
		});

		try {
			// Loads saved room settings into the controls; a failure is reported but construction
			// continues with their defaults.
			roomSetting.getInitSetting();
		} catch (Exception e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
			JOptionPane.showMessageDialog(this,
					"Room Setting File ERROR",
					"Setting File Error",
					JOptionPane.ERROR_MESSAGE);
		}
		// Opens the chooser at ProgramPath/Board/<game>, or at the program path when that folder
		// is absent, limited to .info files; for game "X" it starts in ProgramPath/Board/X.
		GameRecord_button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				String dirName = (String) GameType_ComboBox.getSelectedItem();
				File f = new File(String.format("%s%sBoard%s%s", ProgramPath.getProgramPath(), File.separator,
						File.separator, dirName));

				if (!f.exists()) {
					fileChooser.setCurrentDirectory(new File(ProgramPath.getProgramPath()));
				} else {
					fileChooser.setCurrentDirectory(f);
				}

				FileNameExtensionFilter filter = new FileNameExtensionFilter("INFO FILES", "info");
				fileChooser.resetChoosableFileFilters();
				fileChooser.setFileFilter(filter);

				int selectValue = fileChooser.showDialog(Login.this, "選擇檔案");
				if (selectValue == JFileChooser.APPROVE_OPTION) {
					String path = fileChooser.getSelectedFile().getAbsolutePath();

					GameRecordList gameRecordList = null;

					try {
						String gameType = (String) GameType_ComboBox.getSelectedItem();
						// Record class name is the library's prefix upper-cased plus
						// "_GameRecordList"; a prefix "abc" gives "ABC_GameRecordList".
						String className = String.format("%s_%s", lib.changeGTtoPN(gameType).toUpperCase(),
								"GameRecordList");

						// The record window is built with the chosen file's absolute path as its
						// only constructor argument.
						gameRecordList = (GameRecordList) lib.loadClass(Login.this.getClass().getClassLoader(), gameType,
								className, new Class<?>[] { String.class }, new Object[] { path });
					} catch (Exception e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
						JOptionPane.showMessageDialog(Login.this,
								String.format("%s Library ERROR", GameType_ComboBox.getSelectedItem()),
								"Jar Error",
								JOptionPane.ERROR_MESSAGE);
						return;
					}

					// Centered on this frame, or on the screen when the frame is minimized.
					gameRecordList.setLocationRelativeTo(getState() == JFrame.ICONIFIED ? null : Login.this);
					gameRecordList.setVisible(true);
				}
			}
		});

		HistoryBoard_button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				String dirName = (String) GameType_ComboBox.getSelectedItem();
				// Builds ProgramPath/WebServer/<game>/history.html; openWebpage returns false when
				// it cannot open the page.
				File f = new File(String.format("%s%sWebServer%s%s%shistory.html", ProgramPath.getProgramPath(),
						File.separator, File.separator, dirName, File.separator));

				boolean isFailed = !BoardWebSocketServer.openWebpage(f.getAbsolutePath());

				if (isFailed) {
					JOptionPane.showMessageDialog(Login.this,
							"Start \"history.html\" by browser ERROR",
							"Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		RemotePage_button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				String dirName = (String) GameType_ComboBox.getSelectedItem();
				// Same as the history page but for remote.html in the game's web folder.
				File f = new File(String.format("%s%sWebServer%s%s%sremote.html", ProgramPath.getProgramPath(),
						File.separator, File.separator, dirName, File.separator));

				boolean isFailed = !BoardWebSocketServer.openWebpage(f.getAbsolutePath());

				if (isFailed) {
					JOptionPane.showMessageDialog(Login.this,
							"Start \"remote.html\" by browser ERROR",
							"Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		try {
			// Built after every tab exists; if loading the saved game changes the combo selection,
			// the item listener loads that game's panel.
			gameTypeSetting = new GameType_SettingFile(GameType_ComboBox);
			gameTypeSetting.getInitSetting();
		} catch (Exception e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
			JOptionPane.showMessageDialog(this,
					"Read GameType Setting File ERROR",
					"Setting File ERROR",
					JOptionPane.ERROR_MESSAGE);
		}

		// If there are no lib, it prevents the library's setting file and other stuff from showing up until there's a library.
		if (GameType_ComboBox.getItemCount() <= 0) {
			JOptionPane.showMessageDialog(this, "Please download Game Library", "DETECT EMPTY FOLDER",
					JOptionPane.INFORMATION_MESSAGE);

			tabbedPane.setSelectedComponent(panel_3);

			for (int i = 0; i < tabbedPane.getTabCount(); i++) {
				if (i != tabbedPane.getSelectedIndex()) {
					tabbedPane.setEnabledAt(i, false);
				}
			}
		} else {
			// Loads the current game explicitly, because the combo box selected its first item
			// while items were added, before the item listener existed.
			String g = (String) GameType_ComboBox.getSelectedItem();
			updateSettingandPanel(g);
		}

		previousTab = tabbedPane.getSelectedIndex();

		// Stops and disposes any room, closes the local server, saves all settings (errors
		// ignored), closes the library loaders and disposes the frame. updateLibrary also calls
		// this handler directly before launching the updater.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				Message.printInfo(">> Closing the Login Window");

				if (room != null) {
					room.stopGame();
					room.setVisible(false);
					room.dispose();
				}

				if (localserver != null) {
					localserver.closeLocalServer();
				}

				try {
					if (setting != null) {
						setting.setInitSetting();
					}
					roomSetting.setInitSetting();
					gameTypeSetting.setInitSetting();
				} catch (Exception e) {
				}
				lib.closeAll();
				setVisible(false);
				dispose();
				System.gc();
			}
		});

		setVisible(true);
	}

	@Override
	public void startGame(final Server server) {
		Connect_Button.setText(bundle.getString("button.connect"));

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// load the game's room window from its library
				try {
					String gameType = (String) GameType_ComboBox.getSelectedItem();
					// Room class name is the library prefix upper-cased plus "_Room"; its
					// constructor takes the server, both settings, this frame as LoginCallBack and
					// localserver, which may be null.
					String className = String.format("%s_%s", lib.changeGTtoPN(gameType).toUpperCase(), "Room");
					room = (Room) lib.loadClass(Login.this.getClass().getClassLoader(), gameType, className,
							new Class<?>[] { Server.class, SettingFile.class, Room_SettingFile.class,
									LoginCallBack.class, LocalServer.class },
							new Object[] { server, setting, roomSetting, Login.this, localserver });
				} catch (Exception e) {
					// A failed load releases the server and any local server and re-enables
					// Connect, so another attempt can start cleanly.
					server.close();
					if (localserver != null) {
						localserver.closeLocalServer();
					}
					enableConnectBtn();
					JOptionPane.showMessageDialog(Login.this,
							String.format("%s Library ERROR", GameType_ComboBox.getSelectedItem()),
							"Jar Error", JOptionPane.ERROR_MESSAGE);

					return;
				}

				room.setLocationRelativeTo(getState() == JFrame.ICONIFIED ? null : Login.this);
				// This frame is only hidden; showWindow brings it back later.
				Login.this.setVisible(false);
				room.setVisible(true);
			}
		});
	}

	@Override
	public void connectError(ERROR_CODE code, String errorMessage, String updateURL, String gameType) {
		if (localserver != null) {
			localserver.closeLocalServer();
			localserver = null;
		}
		Connect_Button.setText(bundle.getString("button.connect"));
		Connect_Button.setEnabled(true);

		if (code == ERROR_CODE.VERSION_ERROR) {
			if (!gameType.equals("CG")) {
				// With a locally opened server only an error is shown; otherwise updateLibrary
				// launches the updater and exits the program.
				if (setting.localServer && setting.startMode == SettingFile.STARTMODE.OPEN) {
					JOptionPane.showMessageDialog(this, "LocalServer Version ERROR", "VERSION ERROR",
							JOptionPane.ERROR_MESSAGE);
				} else {
					updateLibrary(gameType, updateURL);
				}
			} else {
				int option = JOptionPane.showConfirmDialog(this,
						String.format("%s%sDo you want to update the Application?", errorMessage,
								System.getProperty("line.separator")),
						"Error",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE);

				// Only YES opens the update page; NO and a closed dialog leave things as they are.
				switch (option) {
					case JOptionPane.YES_OPTION:
						boolean r = BoardWebSocketServer.openWebpage(updateURL);
						if (!r) {
							JOptionPane.showMessageDialog(this, "OPEN DEFAULT BROWSER ERROR", "Error",
									JOptionPane.ERROR_MESSAGE);
						}
					case JOptionPane.NO_OPTION:
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns true at once unless the settings ask to open a local server. Otherwise it starts
	 * one, treating a false startLocalServer, an exception or a dead server as failure with a
	 * dialog and false. On success it waits one second before returning true, holding only the
	 * connect worker thread.
	 */
	private boolean checkLocalServer(String g) {
		if (setting.localServer && setting.startMode == SettingFile.STARTMODE.OPEN) {
			Message.printInfo("Start Local Server");
			boolean failed = false;

			try {
				localserver = new LocalServer();
				if (!localserver.startLocalServer()) {
					Message.printError("[LocalServer] bind port not found");
					failed = true;
				}
			} catch (Exception e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
				failed = true;
			}

			// Checked even after a failed start, so every failure path ends at the single dialog
			// below.
			if (!localserver.isAlive()) {
				Message.printError("[LocalServer] is not alive");
				failed = true;
			}

			if (failed) {
				JOptionPane.showMessageDialog(this,
						"Start Local Server Error",
						"Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			try {
				// An interrupt just cuts the wait short; connecting goes on.
				TimeUnit.MILLISECONDS.sleep(1000);
			} catch (InterruptedException e) {
			}
			Message.printInfo("Finish Local Server");
		}
		return true;
	}

	/**
	 * Loads <prefix>_UI with its no-argument constructor, sizes the frame to its panel, reads the
	 * game version, then installs the panel and loads the game's SettingFile. The card panel is
	 * emptied first, so a library error leaves it blank and returns before setting is replaced.
	 */
	private void updateSettingandPanel(String g) {
		CardLayout_Panel.removeAll();
		try {
			String className = String.format("%s_%s", lib.changeGTtoPN(g).toUpperCase(), "UI");
			ui = (UI) lib.loadClass(Login.this.getClass().getClassLoader(), g, className, null, null);

			// Resize JPanel and Frame
			Dimension ui_dim = ui.getUIPanel().getSize();
			CardLayout_Panel.setSize(ui_dim.width, ui_dim.height);
			// The frame never shrinks below its minimum and leaves 120 px for the top and bottom
			// rows: a 1200x800 panel gives 1200x920, a 900x500 panel gives 1100x690.
			setSize(Math.max(getMinimumSize().width, ui_dim.width), Math.max(getMinimumSize().height, ui_dim.height + 120));

			className = "GameInfo";
			String methodName = "getGameVersion";
			// Calls GameInfo.getGameVersion from the library with no arguments; the result also
			// goes into Message.Game_Version.
			gameVersion = (String) lib.invokeClassMethod(Login.this.getClass().getClassLoader(), g, className,
					null, methodName, null, null);
			Game_Version.setText(String.format(bundle.getString("label.gameVersion"), gameVersion));
			Message.Game_Version = gameVersion;
		} catch (Exception e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
			JOptionPane.showMessageDialog(this,
					String.format("%s Library ERROR", g),
					"Jar Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Tab focus order comes from the game UI, which is given the Connect button to include.
		setFocusTraversalPolicy(new FocusTraversalOnArray(ui.getTabOrder(Connect_Button)));
		CardLayout_Panel.add(ui.getUIPanel());
		repaint();

		// The new game's SettingFile replaces the old one, and its saved values are then loaded
		// into its panel.
		setting = ui.getSetting();

		CardLayout cardLayout = (CardLayout) CardLayout_Panel.getLayout();
		cardLayout.show(CardLayout_Panel, g);
		try {
			setting.getInitSetting();
		} catch (Exception e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
			JOptionPane.showMessageDialog(this,
					"Setting File ERROR",
					"Setting File Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Used when loading the room fails, and available to other windows that end a connection.
	 */
	public void enableConnectBtn() {
		Connect_Button.setEnabled(true);
	}

	/**
	 * Re-shows the hidden launcher and raises it above other windows.
	 */
	public void showWindow() {
		setVisible(true);
		toFront();
	}

	/**
	 * The leading slash resolves the path from the classpath root; a missing resource prints a
	 * message and returns null, which leaves the label without an icon.
	 */
	private ImageIcon createImageIcon(String path) {
		URL imgURL = Login.class.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	/**
	 * Sends a packet with action 10 to the IP field's address on port 4500 and waits for one
	 * reply, with 3500 passed as the receive timeout. The reply is a flat comma list read in
	 * groups of three: "A,1.0,u1,B,2.0,u2" gives "A,1.0,u1" and "B,2.0,u2", and a 7-part reply
	 * keeps only the first two groups. Connection or receive failures surface as Warning.
	 */
	private List<String> getGameList() throws Warning {
		Server server = new Server(IP_Value_Field.getText(), 4500);
		Packet p = new Packet();
		List<String> data = new ArrayList<>();

		p.setAction((short) 10);
		server.send(p);
		server.recv(p, 3500);

		String[] parts = p.getData().split(",");

		for (int i = 0; i < parts.length / 3; i++) {
			data.add(
					String.format(
							"%s,%s,%s",
							parts[i * 3],
							parts[i * 3 + 1],
							parts[i * 3 + 2]));
		}
		return data;
	}

	/**
	 * Starts at most one list fetch: shows the status label, rejects a malformed IP, then shows a
	 * loading icon and fetches on a worker thread, swapping the table back in when rows are ready.
	 */
	private void updateGameList() {
		if (getGameListThread != null && getGameListThread.isAlive()) {
			return;
		}

		if (panel_4.isAncestorOf(list_scrollPane)) {
			panel_4.remove(list_scrollPane);
		}

		if (!panel_4.isAncestorOf(info_Label)) {
			panel_4.add(info_Label, "push, align center");
		}

		if (!IP_Value_Field.getText().matches(
				"^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$")) {
			info_Label.setText("The value of IP field is illegal");
			panel_4.repaint();
			return;
		}

		info_Label.setText("");
		info_Label.setIcon(createImageIcon("/loading.gif"));
		panel_4.repaint();

		getGameListThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Removing row 0 as many times as there were rows empties the model whatever
					// its size.
					int totalRowCount = list_model.getRowCount();

					for (int i = 0; i < totalRowCount; i++) {
						list_model.removeRow(0);
					}

					List<String> result = getGameList();
					for (String r : result) {
						// Each entry splits into game name, version and URL as produced by
						// getGameList.
						final String[] fields = r.split(",");
						JButton download_btn = new JButton(bundle.getString("button.download"));
						download_btn.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								updateLibrary(fields[0], fields[2]);
							}
						});
						// Column 2 carries "name,url" for the button renderer and editor rather
						// than the button itself.
						list_model.addRow(new Object[] { fields[0], fields[1], String.format("%s,%s", fields[0], fields[2]) });
					}

					// The view swap runs on the event thread once the rows are in.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							panel_4.remove(info_Label);
							panel_4.add(list_scrollPane, "push, grow");
							panel_4.revalidate();
						}
					});
				} catch (Warning e) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							info_Label.setIcon(null);
							info_Label.setText("CONNECT TO SERVER ERROR");
							panel_4.repaint();
						}
					});
				}
			}
		});
		getGameListThread.start();
	}

	@Override
	public void updateLibrary(String gameType, String updateURL) {
		GameType_ComboBox.removeAllItems();

		WindowEvent we = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		for (WindowListener wl : this.getWindowListeners()) {
			wl.windowClosing(we);
		}

		try {
			Path updaterPath = Paths.get(ProgramPath.getProgramPath(), "Updater.jar");
			// "java" is resolved through the system PATH, and the URL is the updater's single
			// argument.
			ProcessBuilder pb = new ProcessBuilder("java", "-jar", updaterPath.toString(), updateURL);
			pb.start();
			// Exits right after starting the updater without waiting for it.
			System.exit(0);

		} catch (IOException e) {
			Message.printError("ERROR: Failed to start updater");
			e.printStackTrace();
		}
	}

	/**
	 * Re-reads the current game's settings file into its panel; requires a game to be loaded, and
	 * errors are only logged.
	 */
	public void reLoadGameSetting() {
		try {
			setting.getInitSetting();
		} catch (Exception e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
		}
	}

	/**
	 * The bundle must be replaced before updateUIText, which reads every text from it; ui must
	 * already be loaded.
	 */
	private void switchLanguage(Locale locale) {
		bundle = ResourceBundle.getBundle("messages", locale);
		ui.switchLanguage(locale);
		updateUIText();
	}

	/**
	 * Re-applies every bundle text in place. Tab indexes follow the constructor's addTab order,
	 * and retitling keeps the tab listener's title comparisons matching the new bundle.
	 */
	private void updateUIText() {
		// Update tab titles
		tabbedPane.setTitleAt(0, bundle.getString("tab.game"));
		tabbedPane.setTitleAt(1, bundle.getString("tab.room"));
		tabbedPane.setTitleAt(2, bundle.getString("tab.other"));
		tabbedPane.setTitleAt(3, bundle.getString("tab.list"));
		tabbedPane.setToolTipTextAt(0, bundle.getString("tooltip.game"));
		tabbedPane.setToolTipTextAt(1, bundle.getString("tooltip.room"));

		// Update labels
		GameType.setText(bundle.getString("label.targetGame"));
		Client_Version.setText(String.format(bundle.getString("label.version"), strClientVer));
		Connect_Button.setText(bundle.getString("button.connect"));
		BoardDisplayMode.setText(bundle.getString("label.boardDisplayMode"));
		BoardDisplayMode_1.setText(bundle.getString("radio.defaultBrowser"));
		BoardDisplayMode_2.setText(bundle.getString("radio.remote"));
		BoardDisplayMode_3.setText(bundle.getString("radio.noDisplay"));
		ScrollAuto.setText(bundle.getString("label.scrollAuto"));
		ScrollAuto_1.setText(bundle.getString("radio.autoScrollToBottom"));
		ScrollAuto_2.setText(bundle.getString("radio.noAction"));
		DebugBGColor.setText(bundle.getString("label.debugBGColor"));
		DebugBGColor_Button.setText(bundle.getString("button.choose"));
		BoardFileOutput.setText(bundle.getString("label.boardFileOutput"));
		BoardFileOutput_1.setText(bundle.getString("radio.yes"));
		BoardFileOutput_2.setText(bundle.getString("radio.no"));
		DebugFontColor.setText(bundle.getString("label.debugFontColor"));
		DebugFontColor_Button.setText(bundle.getString("button.choose"));
		CommandLogOutput.setText(bundle.getString("label.commandLogOutput"));
		CommandLogOutput_1.setText(bundle.getString("radio.yes"));
		CommandLogOutput_2.setText(bundle.getString("radio.no"));
		DebugFontSize.setText(bundle.getString("label.debugFontSize"));
		RoomStatisticOutput.setText(bundle.getString("label.roomStatisticOutput"));
		RoomStatisticOutput_1.setText(bundle.getString("radio.yes"));
		RoomStatisticOutput_2.setText(bundle.getString("radio.no"));
		BoardDisconnectAutoRestart.setText(bundle.getString("label.boardDisconnectAutoRestart"));
		BoardDisconnectAutoRestart_1.setText(bundle.getString("radio.yes"));
		BoardDisconnectAutoRestart_2.setText(bundle.getString("radio.no"));
		RepeatGameDelay.setText(bundle.getString("label.repeatGameDelay"));
		RepeatGameDelay_1.setText(bundle.getString("radio.3seconds"));
		RepeatGameDelay_2.setText(bundle.getString("radio.5seconds"));
		RepeatGameDelay_3.setText(bundle.getString("radio.10seconds"));
		TimeCountDown.setText(bundle.getString("label.timeCountDown"));
		TimeCountDown_1.setText(bundle.getString("radio.enabled"));
		TimeCountDown_2.setText(bundle.getString("radio.disabled"));
		CleanLastDebug.setText(bundle.getString("label.cleanLastDebug"));
		CleanLastDebug_1.setText(bundle.getString("radio.yes"));
		CleanLastDebug_2.setText(bundle.getString("radio.no"));
		FinishGameCloseHTML.setText(bundle.getString("label.finishGameCloseHTML"));
		FinishGameCloseHTML_1.setText(bundle.getString("radio.yes"));
		FinishGameCloseHTML_2.setText(bundle.getString("radio.no"));
		ContestAutoReady.setText(bundle.getString("label.contestAutoReady"));
		ContestAutoReady_1.setText(bundle.getString("radio.yes"));
		ContestAutoReady_2.setText(bundle.getString("radio.no"));
		GameRecord_button.setText(bundle.getString("button.gameRecord"));
		HistoryBoard_button.setText(bundle.getString("button.historyBoard"));
		RemotePage_button.setText(bundle.getString("button.remotePage"));
		languagesLabel.setText(bundle.getString("label.language"));
		Game_Version.setText(String.format(bundle.getString("label.gameVersion"), gameVersion));

		// 更新表格標題
		String[] list_table_column = {
				bundle.getString("column.game"),
				bundle.getString("column.latestVersion"),
				bundle.getString("column.download")
		};
		// Replacing the identifiers renames the headers while keeping the rows, since the column
		// count stays three.
		list_model.setColumnIdentifiers(list_table_column);
		listTable.setModel(list_model);
		Reload_Button.setText(bundle.getString("button.reload"));
	}

}
