/* Stand-in game library "Demo" (the real game libraries are outside plug-ins): its name and version. */
package demo;

public class GameInfo {
    public static String getGameName() {
        return "Demo";
    }

    /* the Implementation-Version of the jar that holds this class */
    public static String getGameVersion() {
        return GameInfo.class.getPackage().getImplementationVersion();
    }
}
