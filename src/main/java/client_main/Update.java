/*
 * Installs an update from a zip at a URL: run downloads it to a temp file, extracts it into a temp
 * folder, then copies every file listed in that folder's list.json into the program path, in that
 * order. Progress goes to an optional label and progress bar on the Swing thread. The temp paths
 * are static, so deleteTempFiles, which Main also calls at startup, can remove what the last run
 * created in this JVM. Each step logs a failure, cleans up and rethrows.
 */
package client_main;

import client.Message;
import client.ProgramPath;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Update {
	/* info label */
	private JLabel infoLabel;
	/* update progressbar */
	private JProgressBar progressBar;
	/* update url */
	private String url;
	/* variables */
	private int progressMaxValue = 100;
	/**
	 * Default 0 to 100 range for the progress value, replaced by the progress bar's own range when
	 * one is given.
	 */
	private int progressMinValue = 0;
	private static final String tmpFileName = "GamePlatform_update";
	private static final String tmpFolderName = "GamePlatform_temp";
	/**
	 * Static so deleteTempFiles can reach them without an instance; they are null until run is
	 * called.
	 */
	private static Path tmpFolder;
	private static File tmpFile;

	/* constructor */
	Update(final String url, final JLabel infoLabel, final JProgressBar progressBar) {
		this.infoLabel = infoLabel;
		this.progressBar = progressBar;
		this.url = url;
		if (progressBar != null) {
			progressMaxValue = progressBar.getMaximum();
			progressMinValue = progressBar.getMinimum();
		}
	}

	/* start to update */
	void run() throws Exception {
		// Both are created in the system temp folder with the given prefixes and a generated
		// suffix.
		tmpFolder = Files.createTempDirectory(tmpFolderName);
		tmpFile = File.createTempFile(tmpFileName,".zip");
		Message.printInfo("tmpFile Path: %s", tmpFile.getAbsolutePath());
		Message.printInfo("tmpFolder Path: %s", tmpFolder.toString());
		this.download(url, tmpFile);
		this.unZip(tmpFile, tmpFolder);
		this.copyFiles(tmpFolder);
	}

	/* Unzip routine */
	private void unZip(final File source, final Path destination) throws IOException {
		try {
			updateLabel("Unzip Files...");
			updateProgress(progressMinValue);
			Message.printCLI("Unzip Files...");
			Message.printInfo("Unzip Files...");
			new ZipFile(source).extractAll(destination.toString());
			// Gives every extracted path, the destination folder included, read, write and execute
			// permission; the returned flags are ignored.
			Files.walk(destination).forEach(new Consumer<Path>() {
				public void accept(final Path p) {
					final File f = p.toFile();
					f.setExecutable(true);
					f.setReadable(true);
					f.setWritable(true);
				}
			});
		} catch (final IOException e) {
			Message.printError("ERROR: UnZip ERROR");
			Message.printError("Source: %s Destination: %s", source, destination);
			Message.printError(ExceptionUtils.getStackTrace(e));
			deleteTempFiles();
			throw e;
		}
		// The zip is deleted only after a successful extraction.
		source.delete();
		updateProgress(progressMaxValue);
	}

	/* Download routine */
	private void download(final String url, final File destination) throws IOException {
		BufferedInputStream in = null;
		FileOutputStream fout = null;
		try {
			updateLabel("Download Files...");
			updateProgress(progressMinValue);
			Message.printCLI("Download Files...");
			Message.printInfo("Download Files...");
			in = new BufferedInputStream(new URL(url).openStream());
			fout = new FileOutputStream(destination);
			// The size comes from a second request to the same URL, separate from the download
			// stream.
			final long fileSize = getFileSize(new URL(url));
			Message.printInfo("FileSize: %d", fileSize);
			final byte[] data = new byte[1024];
			/* process the increasing data */
			int accumulate = 0;
			int count;
			while ((count = in.read(data, 0, data.length)) != -1) {
				fout.write(data, 0, count);
				accumulate += count;
				// The count is widened to long before the multiply so large files do not overflow
				// int; with 512 KB read of 2 MB and a maximum of 100 this gives 25, and the result
				// is capped at the maximum.
				final int percentage = (int) ((long) accumulate * progressMaxValue / fileSize);
				updateProgress((percentage > progressMaxValue) ? progressMaxValue : percentage);
			}
			destination.setExecutable(true);
			destination.setReadable(true);
			destination.setWritable(true);
		} catch (final IOException e) {
			Message.printError("ERROR: Download File ERROR");
			Message.printError("FileURL: %s, FileDst: %s", url, destination);
			Message.printError(ExceptionUtils.getStackTrace(e));
			// The partly written file is removed before the error is rethrown.
			destination.delete();
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException ex) {
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (final IOException ex) {
				}
			}
		}
	}

	/* copy the files routine */
	@SuppressWarnings("deprecation")
	private void copyFiles(final Path path) throws IOException {
		try {
			updateLabel("Copy the Files...");
			updateProgress(progressMinValue);
			Message.printCLI("Copy the Files...");
			Message.printInfo("Copy the Files...");
			// list.json at the root of the extracted folder must hold Game, Version and a Files
			// array whose entries have Name and Path.
			final String json = new String(Files.readAllBytes(Paths.get(path.toString(), "list.json")));
			final JSONObject obj = new JSONObject(json);
			final String gameName = obj.getString("Game");
			final String version = obj.getString("Version");
			Message.printInfo("%s %s", gameName, version);
			final JSONArray files = obj.getJSONArray("Files");
			JSONObject[] files_array = new JSONObject[files.length()];
			// The entry whose Name equals Game is swapped to the last position so it is copied
			// last, for example [A, G, B] with Game G becomes [A, B, G]; with no match the last
			// entry swaps with itself.
			int gameLibrary_idx = files.length() - 1;
			for(int i = 0 ; i < files.length() ; i++) {
				files_array[i] = files.getJSONObject(i);
				if(files_array[i].getString("Name").equals(gameName)) {
					gameLibrary_idx = i;
				}
			}
			final JSONObject swap = files_array[files.length() - 1];
			files_array[files.length() - 1] = files_array[gameLibrary_idx];
			files_array[gameLibrary_idx] = swap;
			int copied = 0;
			for(JSONObject j : files_array) {
				final String fileName = j.getString("Name");
				// Path is taken relative to the program folder, with backslashes turned into the
				// platform separator.
				final Path filePathDir = Paths.get(ProgramPath.getProgramPath(), j.getString("Path").replace("\\", File.separator));
				final Path filePath = Paths.get(filePathDir.toString(), fileName);
				final Path source = Paths.get(path.toString(), fileName);
				// Both targets must stay inside the program folder and the source inside the temp
				// folder; a failed check throws an IOException, which cleans up and stops the
				// copy.
				requireInside(Paths.get(ProgramPath.getProgramPath()), filePathDir);
				requireInside(Paths.get(ProgramPath.getProgramPath()), filePath);
				requireInside(path, source);
				if (!filePathDir.toFile().exists()) {
					filePathDir.toFile().mkdirs();
				}
				// Clears cached resource bundles for this caller's loader before each replace, so
				// bundles looked up afterwards are read again.
				ResourceBundle.clearCache();
				Message.printInfo("Replace: %s -> %s", source, filePath);
				Files.copy(source, filePath, StandardCopyOption.REPLACE_EXISTING);
				// With a maximum of 100 and three files this reports 33, 66 and then 100.
				updateProgress(progressMaxValue * ++copied / files.length());
			}
		} catch (final IOException e) {
			Message.printError("ERROR: Copy File ERROR");
			Message.printError("Path: %s", path);
			Message.printError(ExceptionUtils.getStackTrace(e));
			deleteTempFiles();
			throw e;
		}
		// The temp files are removed on success as well as on failure.
		deleteTempFiles();
		updateProgress(progressMaxValue);
	}

	/* make sure a path stays inside its base folder */
	private static void requireInside(final Path base, final Path p) throws IOException {
		// Both paths are made absolute and normalized first, so ".." cannot step out;
		// Path.startsWith compares whole name elements, so "/app2" is not inside "/app".
		final Path normalizedBase = base.toAbsolutePath().normalize();
		if (!p.toAbsolutePath().normalize().startsWith(normalizedBase)) {
			throw new IOException(String.format("Path %s is outside of %s", p, normalizedBase));
		}
	}

	/* delete temp files */
	static void deleteTempFiles() throws IOException {
		if (tmpFolder != null && tmpFolder.toFile().exists()) {
			// The folder is emptied, then removed.
			FileUtils.cleanDirectory(tmpFolder.toFile());
			FileUtils.deleteDirectory(tmpFolder.toFile());
		}
		if (tmpFile != null && tmpFile.exists()) {
			tmpFile.delete();
		}
	}

	/* get file size */
	private int getFileSize(final URL url) throws IOException {
		URLConnection conn = null;
		try {
			conn = url.openConnection();
			// HTTP connections send HEAD, so only headers are fetched for the length.
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).setRequestMethod("HEAD");
			}
			conn.getInputStream();
			// getContentLength returns -1 when the server sends no length.
			return conn.getContentLength();
		} catch (final IOException e) {
			Message.printError("FileURL: %s", url.toString());
			Message.printError(ExceptionUtils.getStackTrace(e));
			throw e;
		} finally {
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}
	

	/* update progressBar */
	private void updateProgress(final int value) {
		// Updates are posted to the Swing event thread, and do nothing without a progress bar.
		if (progressBar != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressBar.setValue(value);
				}
			});
		}
	}
	
	/* update label */
	private void updateLabel(final String s) {
		// Does nothing when no label was given; otherwise the text is set on the Swing event
		// thread.
		if (infoLabel != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					infoLabel.setText(s);
				}
			});
		}
	}

}
