/*
 * Shows a progress window, runs Update on the first argument, then starts GamePlatform.jar from
 * the program folder with the running Java and exits. A failed update is reported in a dialog, but
 * the launcher is still started afterwards.
 */
package client_main;

import client.Message;
import client.ProgramPath;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.exception.ExceptionUtils;

/* main of Updater.jar: installs the package at the URL, then starts the launcher again */
public class Updater {

	public static void main(final String[] args) {
		final JFrame frame = new JFrame("Updater");
		final JLabel label = new JLabel("Update...", SwingConstants.CENTER);
		final JProgressBar progressBar = new JProgressBar(0, 100);
		frame.getContentPane().add(label, BorderLayout.CENTER);
		frame.getContentPane().add(progressBar, BorderLayout.SOUTH);
		frame.setSize(400, 120);
		frame.setLocationRelativeTo(null);
		// The user can't close the window; only System.exit at the end removes it.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setVisible(true);

		try {
			new Update(args[0], label, progressBar).run();
		} catch (final Exception e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
			JOptionPane.showMessageDialog(frame, String.format("Update ERROR%s%s", System.getProperty("line.separator"), e),
					"Update Error", JOptionPane.ERROR_MESSAGE);
		}

		try {
			final String java = String.format("%s%sbin%sjava", System.getProperty("java.home"), File.separator, File.separator);
			new ProcessBuilder(java, "-jar", String.format("%s%sGamePlatform.jar", ProgramPath.getProgramPath(), File.separator)).start();
		} catch (final Exception e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
			JOptionPane.showMessageDialog(frame, "Start Launcher ERROR", "Update Error", JOptionPane.ERROR_MESSAGE);
		}
		// Exiting also ends the Swing event thread, which would otherwise keep this process alive
		// beside the new launcher.
		System.exit(0);
	}
}
