/*
 * Drives the console launcher. At construction it loads the game libraries, the chosen game type,
 * that game's settings and the room settings. It also registers a shutdown hook that closes any
 * running game and local server and saves both settings. run builds menus to view and edit
 * settings, switch game type, start a game and update libraries; when Message.enable_play is set,
 * it starts a game at once and exits instead. Starting a game passes this object as the
 * ConnectCallback of a DistributePortSocket thread, then waits until startGame or connectError
 * records the outcome in the shared result fields.
 */
package client_main;

import client.DynMenuView;
import client.Game;
import client.LocalServer;
import client.Message;
import client.Packet;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;
import client.Warning;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.ActionView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.ViewConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.tuple.Triple;

public class CLI implements ConnectCallback {
    private String VERSION;
    private Library lib;
    /**
     * Replaced on each connection attempt, and also the monitor for the wait/notify handshake
     * between the start-game action and the two callback methods.
     */
    private DistributePortSocket dps;
    private ArrayList<String> games;
    private GameType_SettingFile gameTypeSetting;
    /**
     * Created through the library for gameTypeSetting.gameType, so it must be reloaded whenever
     * that type or the library changes.
     */
    private SettingFile setting;
    private Room_SettingFile roomSetting;
    /**
     * error_code, errorMessage, errorGameType, updateURL and success are written by the callbacks
     * on the DistributePortSocket thread and read by the start-game action after it wakes.
     */
    private ConnectCallback.ERROR_CODE error_code;
    private String errorMessage;
    private String errorGameType;
    /**
     * Set either by connectError from the server's version reply or by a game-update menu item,
     * and consumed by updateLibrary.
     */
    private String updateURL;
    private boolean success;
    private Server server;
    private Game game;
    private LocalServer localserver;

    /* Initial Class */
    CLI(String VERSION) throws Exception {
        // Any load failure propagates out of the constructor, so the launcher is only built when
        // the library, game type and both setting files loaded.
        this.VERSION = VERSION;

        /*
        1. load all game Library
        2. load GameType Setting File
        3. load Game Setting File
        4. load Room Setting File
         */
        loadLibrary();
        // Order matters: loadGameType may default to the first entry of games, and loadGameSetting
        // needs both lib and the chosen game type.
        loadGameType();
        loadGameSetting();
        loadRoomSetting();

        /* Close Program Instruction */
        Runtime.getRuntime().addShutdownHook(new Thread() {
            // The hook runs on normal JVM exit, including the System.exit call in play mode, and
            // on termination signals such as Ctrl-C.
            @Override
            public void run() {
                if (game != null) {
                    game.close(null);
                }

                if (localserver != null) {
                    localserver.closeLocalServer();
                }

                try {
                    setting.writeSettingFile();
                    roomSetting.writeSettingFile();
                } catch (Exception e) {
                    // A failed write is only logged, so the shutdown messages still print.
                    Message.printError(ExceptionUtils.getStackTrace(e));
                }
                Message.printCLI("");
                Message.printCLI("");
                Message.printDecCLI("Shutting down...");
            }
        });
    }

    /* Run Program */
    void run(Integer specific_roomID) {
        // Any exception while building or showing the menus is logged and run then returns.
        try {
            /* SET VIEW - SETUP CONFIGURATION */
            ViewConfig viewConfig = new ViewConfig.Builder().setActionSuccessfulMessage("=== Successful ===").build();

            /* SET VIEW - MAIN MENU */
            final MenuView rootMenu = new MenuView(String.format("*** Launcher V%s ***", this.VERSION), "Main Menu", viewConfig);

            /* SET VIEW - GAME SETTING */
            rootMenu.addMenuItem(new ActionView("*** Settings ***", "Show Settings", viewConfig) {
                @Override
                public void executeCustomAction() {
                    gameTypeSetting.show();
                    setting.show();
                }
            });

            rootMenu.addMenuItem(new ActionView("*** Room Settings ***", "Show Room Settings", viewConfig) {
                @Override
                public void executeCustomAction() {
                    roomSetting.show();
                }
            });

            /* SET VIEW - GAME TYPE MENU */
            MenuView gameTypeMenu = new MenuView("*** Game Type ***", "Change Game Type", viewConfig);
            rootMenu.addMenuItem(gameTypeMenu);
            // One entry per game name in games as it stood when run built the menu.
            for (final String g : games) {
                gameTypeMenu.addMenuItem(new ActionView(String.format("*** %s ***", g), g, viewConfig) {
                    @Override
                    public void executeCustomAction() {
                        try {
                            // The type is assigned first because writeSettingFile and
                            // loadGameSetting both read gameTypeSetting.gameType.
                            gameTypeSetting.gameType = g;
                            gameTypeSetting.writeSettingFile();
                            // Replaces setting with an instance of the newly chosen game's
                            // settings class, read from its own file.
                            loadGameSetting();
                        } catch (Exception e) {
                            this.actionFailed();
                            return;
                        }
                        this.actionSuccessful();
                    }
                });
            }

            /* SET VIEW - GAME SETTING MENU */
            rootMenu.addMenuItem(new DynMenuView("*** Game Setting ***", "Change Game Setting", viewConfig) {
                @Override
                public void dynamic() {
                    // Items are cleared before each rebuild so they don't pile up. They are taken
                    // from setting as it is now, so after a game type change they come from the
                    // new settings object.
                    this.menuItems.clear();
                    for (AbstractView v : setting.getMenuItems(roomSetting)) {
                        this.addMenuItem(v);
                    }
                }
            });

            /* SET VIEW - ROOM SETTING MENU */
            rootMenu.addMenuItem(new DynMenuView("*** Room Setting ***", "Change Room Setting", viewConfig) {
                @Override
                public void dynamic() {
                    this.menuItems.clear();
                    for (AbstractView v : roomSetting.getMenuItems()) {
                        this.addMenuItem(v);
                    }
                }
            });

            /* SET VIEW - START GAME */
            final ActionView startGame_ActionView = new ActionView("*** Start Game ***", "Start Game", viewConfig) {
                @Override
                public void executeCustomAction() {
                    // Each pass is one connection attempt. A new pass happens only after a version
                    // error that updateLibrary handled, so game_version is re-read from the
                    // reloaded library.
                    while (true) {
                        String game_version = null;

                        try {
                            // Asks the current game's library, by reflection, for
                            // GameInfo.getGameVersion.
                            game_version = (String)lib.invokeClassMethod(CLI.this.getClass().getClassLoader(), gameTypeSetting.gameType, "GameInfo", null, "getGameVersion", null, null);
                        } catch (Exception e) {
                            Message.printCLI("ERROR: Game Library ERROR");
                            actionFailed();
                            goBack();
                            break;
                        }

                        // A local server is started only when enabled, the start mode is OPEN and
                        // none is running yet. The one-second sleep gives it time to come up
                        // before connecting.
                        if (setting.localServer && setting.startMode == SettingFile.STARTMODE.OPEN && localserver == null) {
                            Message.printCLI("Start Calling Local Server");
                            Message.printInfo("Start Calling Local Server");
                            try {
                                localserver = new LocalServer();
                                localserver.startLocalServer();
                                try {
                                    TimeUnit.MILLISECONDS.sleep(1000);
                                } catch (InterruptedException e) {}
                            } catch (Exception e) {
                                Message.printCLI("ERROR: Start Local Server Error");
                                actionFailed();
                                goBack();
                                break;
                            }
                            Message.printCLI("Finish Calling Local Server");
                            Message.printInfo("Finish Calling Local Server");
                        }

                        dps = new DistributePortSocket(VERSION, gameTypeSetting.gameType, game_version, setting.localServer ? "127.0.0.1" : setting.ip, CLI.this);
                        // The thread is started while this thread holds the dps monitor. The
                        // callback's synchronized notify therefore cannot run until wait releases
                        // the lock, so the wake-up is not lost.
                        synchronized (dps) {
                            dps.start();
                            try {
                                dps.wait();
                            } catch (InterruptedException e) {
                            }
                        }

                        // Success breaks out of the loop to launch. Any failure code other than
                        // VERSION_ERROR is reported and also breaks; for example, CONNECT_ERROR
                        // prints "ERROR: CONNECT SERVER ERROR" and returns to the menu. Only
                        // VERSION_ERROR continues below.
                        if (success || (error_code != ConnectCallback.ERROR_CODE.VERSION_ERROR)) {
                            if (!success) {
                                Message.printCLI(String.format("ERROR: %s", errorMessage));
                                actionFailed();
                                goBack();
                            }
                            break;
                        }
                        // errorGameType is the second field of the server's version reply. For
                        // "CG" no library update is tried, and the user is told to get a newer
                        // client.
                        if (errorGameType.equals("CG")) {
                            Message.printCLI(String.format("ERROR: %s", errorMessage));
                            Message.printDecCLI("Please download the latest Client");
                            actionFailed();
                            goBack();
                            break;
                        }

                        try {
                            // Uses the updateURL from the version reply, which is null when that
                            // reply had fewer than four fields.
                            updateLibrary();
                        } catch (Exception e) {
                            Message.printCLI("ERROR: Update Game Library ERROR");
                            Message.printDecCLI("Please download the latest Client");
                            Message.printError(ExceptionUtils.getStackTrace(e));
                            actionFailed();
                            goBack();
                            break;
                        }
                    }

                    if (success) {
                        game = null;
                        try {
                            // The class name is the library's converted type name, upper-cased,
                            // plus "_Game". The arguments carry the room server, both settings,
                            // the play flag and specific_roomID.
                            game = (Game)lib.loadClass(CLI.this.getClass().getClassLoader(), gameTypeSetting.gameType, String.format("%s_Game", lib.changeGTtoPN(gameTypeSetting.gameType).toUpperCase()), new Object[]{server, setting, null, roomSetting, true, Message.enable_play, specific_roomID});
                        } catch (Exception e) {
                            Message.printCLI("ERROR: Game Class Error");
                            Message.printError(ExceptionUtils.getStackTrace(e));
                            actionFailed();
                            goBack();
                        }

                        if (game != null) {
                            game.run();

                            // In play mode no success message is shown.
                            if (!Message.enable_play) {
                                this.actionSuccessful();
                            }
                        }
                    }

                    // Cleanup runs whether or not the launch succeeded.
                    if (game != null) {
                        game.close(null);
                    }

                    if (localserver != null) {
                        localserver.closeLocalServer();
                        // Cleared so that the check before connecting starts a fresh local server
                        // on the next Start Game.
                        localserver = null;
                    }

                    try { setting.writeSettingFile(); roomSetting.writeSettingFile(); } catch (Exception e) {Message.printError(ExceptionUtils.getStackTrace(e));}
                }
            };
            rootMenu.addMenuItem(startGame_ActionView);

            /* SET VIEW - GAME UPDATE */
            final MenuView gameUpdateMenu = new MenuView("*** Game Update ***", "Update Game Library", viewConfig);
            rootMenu.addMenuItem(gameUpdateMenu);

            gameUpdateMenu.addMenuItem(new ActionView("*** Reload ***", "Reload", viewConfig) {
                @Override
                public void executeCustomAction() {
                    try {
                        // Every entry is removed and this Reload item is re-added, so it stays
                        // first and old game entries don't accumulate.
                        for (AbstractView view : gameUpdateMenu.getMenuItems()) {
                            gameUpdateMenu.removeMenuItem(view);
                        }

                        gameUpdateMenu.addMenuItem(this);

                        // The game list always comes from setting.ip, even when a local server is
                        // enabled.
                        for (Triple<String, String, String> g : getGameList(setting.ip)) {
                            gameUpdateMenu.addMenuItem(new ActionView(String.format("*** %s ***", g.getLeft()), String.format("%s (%s)", g.getLeft(), g.getMiddle()), viewConfig) {
                                @Override
                                public void executeCustomAction() {
                                    try {
                                        // Each item downloads from its own game's URL, the third
                                        // field of the triple.
                                        updateURL = g.getRight();
                                        updateLibrary();
                                    } catch (Exception e) {
                                        actionFailed();
                                        return;
                                    }

                                    this.actionSuccessful();
                                }
                            });
                        }
                    } catch (Exception | Warning e) {
                        actionFailed();
                        Message.printError(ExceptionUtils.getStackTrace(e));
                        return;
                    }
                    this.actionSuccessful();
                }
            });

            /* Open Program */
            if (Message.enable_play) {
                // Play mode bypasses the menus. It runs the start-game action directly and then
                // exits with status 0, which triggers the shutdown hook.
                startGame_ActionView.executeCustomAction();
                Thread.currentThread().interrupt();
                System.exit(0);
            } else {
                rootMenu.display();
            }
        } catch (Exception e) {
            Message.printError(ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public void startGame(Server server) {
        // The result is set before notify, so the waiting action sees it once it reacquires the
        // monitor.
        success = true;
        this.server = server;
        synchronized (dps) {
            dps.notify();
        }
    }

    @Override
    public void connectError(ConnectCallback.ERROR_CODE code, String errorMessage, String updateURL, String gameType) {
        // Failure details are recorded before notify for the start-game loop's decision.
        success = false;
        error_code = code;
        this.errorMessage = errorMessage;
        errorGameType = gameType;
        this.updateURL = updateURL;
        synchronized (dps) {
            dps.notify();
        }
    }

    private void loadLibrary() throws Exception {
        try {
            lib = new Library();
            // games holds the library's game names; loadGameType may use its first entry.
            games = lib.loadLibrary(getClass().getClassLoader());
        } catch (Exception e) {
            Message.printCLI("Loading Library --- ERROR");
            throw e;
        }
        Message.printCLI("Loading Library --- OK");
    }

    private void loadGameType() throws Exception {
        try {
            gameTypeSetting = new GameType_SettingFile();
            gameTypeSetting.readSettingFile();
            // With no saved type, the first library game is used. An empty list makes get(0)
            // throw, which the catch rethrows and which aborts construction.
            if (gameTypeSetting.gameType == null) {
                gameTypeSetting.gameType = games.get(0);
            }
        } catch (Exception e) {
            Message.printCLI("Loading GameType Setting File --- ERROR");
            throw e;
        }
        Message.printCLI("Loading GameType Setting File --- OK");
    }

    private void loadGameSetting() throws Exception {
        try {
            // The settings class name follows the same pattern as the game class, with the suffix
            // "_SettingFile", and takes no constructor arguments.
            setting = (SettingFile)lib.loadClass(getClass().getClassLoader(), gameTypeSetting.gameType, String.format("%s_SettingFile", lib.changeGTtoPN(gameTypeSetting.gameType).toUpperCase()), null, null);
            setting.readSettingFile();
        } catch (Exception e) {
            Message.printCLI("Loading Game Setting File --- ERROR");
            throw e;
        }
        Message.printCLI("Loading Game Setting File --- OK");
    }

    private void loadRoomSetting() throws Exception {
        try {
            roomSetting = new Room_SettingFile();
            roomSetting.readSettingFile();
        } catch (Exception e) {
            Message.printCLI("Loading Room Setting File --- ERROR");
            throw e;
        }
        Message.printCLI("Loading Room Setting File --- OK");
    }

    private void updateLibrary() throws Exception {
        // Loaded libraries are closed before Update runs. Afterwards the library and the game
        // settings are reloaded, because the settings class comes from the library;
        // gameTypeSetting is kept.
        lib.closeAll();
        Message.printCLI("Start Updating Game Library");
        Update update = new Update(updateURL, null, null);
        update.run();
        Message.printCLI("Reload Game Library");
        loadLibrary();
        loadGameSetting();
        Message.printCLI("Finish Updating Game Library");
    }

    private List<Triple<String, String, String>> getGameList(String ip) throws Warning {
        // The game list is served on port 4500, separate from the distribute port 4502.
        Server server = new Server(ip, 4500);
        Packet packet = new Packet();
        List<Triple<String, String, String>> data = new ArrayList<>();

        // Action 10 requests the list; recv is given a limit of 3500.
        packet.setAction((short) 10);
        server.send(packet);
        server.recv(packet, 3500);

        /* Reply is a flat list of name,version,url triples */
        String[] parts = packet.getData().split(",");
        // Integer division drops an incomplete trailing group. "A,1,a,B,2" has 5 parts and gives 1
        // triple (A,1,a). Empty data splits to one part and gives 0 triples.
        for (int i = 0; i < parts.length / 3; i++) {
            data.add(Triple.of(parts[i * 3], parts[(i * 3) + 1], parts[(i * 3) + 2]));
        }

        return data;
    }

}
