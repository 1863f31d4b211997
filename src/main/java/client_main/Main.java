/*
 * Launches the client. It first removes temp files left by an earlier update, then turns the
 * command-line flags into Message's static switches and falls back to CLI mode when no display is
 * available. In GUI mode it sets the system look and feel. It then checks that the Java
 * specification version is at least 1.8 and starts either the CLI loop, with an optional room id,
 * or the Login window on the Swing event thread.
 */
package client_main;

import client.Message;
import client.ProgramPath;
import client.Version;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.exception.ExceptionUtils;

import picocli.CommandLine;

public class Main {
	private static String VERSION = "5.4.3";
	/**
	 * Room id from -id; it stays null unless play mode was given with an id, and is passed to the
	 * CLI loop.
	 */
	private static Integer specific_roomID = null;

	/**
	 * main program
	 * 
	 * @param args command line argument
	 */
	public static void main(final String[] args) {
		/* delete temp files */
		try {
			Update.deleteTempFiles();
		} catch (final Exception e) {
			Message.printError("ERROR: Delete Temp Files ERROR");
			Message.printError(ExceptionUtils.getStackTrace(e));
		}
		/* parsing the arguments */
		try {
			final Parameter param = new Parameter();
			// Option groups that were not given stay null, which is why every check below tests
			// the group before reading its fields.
			new CommandLine(param).parseArgs(args);
			if (param.mode != null && param.mode.cli) {
				Message.enable_cli = true;
			}
			
			// -d and -f sit in one exclusive group, so at most one of these two blocks runs.
			if (param.output != null && param.output.debug) {
				Message.enable_debug = true;
				Message.errorStream = System.err;
			}

			if (param.output != null && param.output.file) {
				Message.enable_debug = true;
				final Date dNow = new Date();
				// The log file name is the launch time down to milliseconds, with hyphens instead
				// of colons, plus ".txt", in the program folder.
				final SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS");
				final PrintStream ps = new PrintStream(new File(Paths.get(ProgramPath.getProgramPath(),
						ft.format(dNow) + ".txt").toString()));
				System.setErr(ps);
				Message.errorStream = new PrintStream(ps);
			}
			// Play mode implies CLI mode.
			if (param.mode != null && param.mode.play != null && param.mode.play.play) {
				Message.enable_cli = true;
				Message.enable_play = true;
				if (param.mode.play.id != null) {
					specific_roomID = param.mode.play.id;
				}
			}
		} catch (final CommandLine.MutuallyExclusiveArgsException ex) {
			assert "Error: Parameter Error".equals(ex.getMessage());
			System.err.println(ex.getMessage());
		} catch (Exception e) {
			Message.printError("ERROR: set parameters ERROR");
			Message.printError(ExceptionUtils.getStackTrace(e));
		}

		// A headless environment forces CLI mode even without -cli.
		if (!Message.enable_cli && GraphicsEnvironment.isHeadless()) {
			Message.enable_cli = true;
			Message.printCLI("[Detect --- GUI unsupported, using CLI instead]");
		}

		if (!Message.enable_cli) {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				UIManager.put("FileChooser.readOnly", Boolean.TRUE);
			} catch (final Exception e) {
				Message.printError("ERROR: UIManager Change style ERROR");
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
		
		Message.Launcher_Version = VERSION;
		/* check java version */
		try {
			final Version minVersion = new Version("1.8");
			final Version runVersion = getVersion();
			Message.Java_Version = runVersion.get();
			Message.printInfo("Java Version: %s", runVersion.get());
			/* used to compare two version */
			/* -1 mean that the current version less than the compare version */
			/* 0 mean equal */
			/* 1 mean that the current version larger than the compare version */
			if (minVersion.compareTo(runVersion) > 0) {
				Message.printError("ERROR: Java Version ERROR");
				if (!Message.enable_cli) {
					final int option = JOptionPane.showConfirmDialog(new JFrame(),
							String.format("Your Java Version: %s%sExpected version: %s%s%sDo you want to close Application?",System.getProperty("java.version"), System.getProperty("line.separator"), "1.8.x or higher",  System.getProperty("line.separator"),  System.getProperty("line.separator")),
							"Version Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					switch (option) {
					case JOptionPane.YES_OPTION:
						// Yes ends main before any interface starts; any other answer keeps
						// launching on the older Java.
						return;
					default:
						break;
					}
				}
				else {
					Message.printCLI("ERROR: Your Java Version - [%s], Expected Java Version - [1.8.x]", System.getProperty("java.version"));
				}
			}
		} catch (final Exception e) {
			Message.printError("ERROR: Get Java Version ERROR");
			Message.printError(ExceptionUtils.getStackTrace(e));
		}
		
		if(Message.enable_cli) {
			try {
				CLI cli = new CLI(VERSION);
				cli.run(specific_roomID);
			}
			catch (Exception e) {
				// Any exception from the CLI ends the launch with only this short message.
				Message.printCLI("Initial Launcher ERROR.");
			}
		}
		else {
		    // The Login window is built and shown on the Swing event dispatch thread.
		    SwingUtilities.invokeLater(new Runnable()
		    {
		        @Override
				public void run()
		        {
		            final Login login = new Login(VERSION);
		            login.setVisible(true);
		            login.setLocationRelativeTo(null);
		        }
		    });	
		}
	    
	    
	}

	/**
	 * get current java version
	 */
	private static Version getVersion() throws Exception {
		// Reads java.specification.version, which is "1.8" on Java 8 and a single number such as
		// "11" on later releases.
		return new Version(System.getProperty("java.specification.version"));
	}

}
