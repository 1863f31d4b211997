package client;

import java.io.File;

public class ProgramPath {
    /* the folder that holds the running launcher jar (target/ for target/classes) */
    public static String getProgramPath() {
        try {
            return new File(ProgramPath.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .getParentFile().getAbsolutePath();
        } catch (Exception e) {
            return new File("").getAbsolutePath();
        }
    }
}
