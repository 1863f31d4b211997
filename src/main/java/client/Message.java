/*
 * Static switches gate this class's console output: errors and info go to the shared errorStream
 * only in debug mode, and CLI text goes to standard output only in CLI mode.
 */
package client;

import java.io.PrintStream;

public class Message {
    public static boolean enable_cli = false;
    public static boolean enable_debug = false;
    public static boolean enable_play = false;
    public static PrintStream errorStream = System.err;
    public static String Launcher_Version;
    public static String Java_Version;
    public static String Game_Version;

    /* format only when arguments are given: stack traces are passed as the format */
    private static String format(String fmt, Object... args) {
        // With no arguments the text is printed as given, so a stack trace containing % is not
        // parsed as a format; "50%" alone stays "50%".
        return (args == null || args.length == 0) ? fmt : String.format(fmt, args);
    }

    public static void printError(String fmt, Object... args) {
        if (enable_debug) {
            errorStream.println("[ERROR] " + format(fmt, args));
        }
    }

    public static void printInfo(String fmt, Object... args) {
        if (enable_debug) {
            errorStream.println("[INFO] " + format(fmt, args));
        }
    }

    public static void printCLI(String fmt, Object... args) {
        if (enable_cli) {
            System.out.println(format(fmt, args));
        }
    }

    public static void printDecCLI(String s) {
        printCLI("==============================");
        printCLI(s);
        printCLI("==============================");
    }
}
