/* Stand-in game library "Demo": a window listing the records (lines) of a .info file. */
package demo;

import client.GameRecordList;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JList;
import javax.swing.JScrollPane;

public class DEMO_GameRecordList extends GameRecordList {

    public DEMO_GameRecordList(String infoFilePath) throws IOException {
        setTitle(String.format("Game Record - %s", new File(infoFilePath).getName()));
        JList<String> records = new JList<String>(
                Files.readAllLines(Paths.get(infoFilePath), StandardCharsets.UTF_8).toArray(new String[0]));
        getContentPane().add(new JScrollPane(records));
        setSize(500, 400);
    }
}
