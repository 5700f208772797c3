package alromex.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import lombok.extern.java.Log;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFReader;

/**
 * Opens the editor windows of the process and ends it, saving the settings, when the last one is
 * closed. Its main starts the editor: {@code FrameManager [file.sgf]}.
 */
@Log
public class FrameManager {

	/**
	 * Port on the loopback address where the running editor takes the files of later starts.
	 */
	private static final int SINGLE_INSTANCE_PORT = 50947;

	private static FrameManager frameManager;

	private final List<EditorFrame> frames = new ArrayList<>();

	public static synchronized FrameManager getFrameManager() {
		if (frameManager == null)
			frameManager = new FrameManager();
		return frameManager;
	}

	/**
	 * Opens a window on the games of the SGF text; name is its title (null: untitled).
	 */
	public void openStringInFrame(String name, Reader sgf) {
		SGFFile file = new SGFFile();
		try {
			for (Game g : SGFReader.readGames(sgf, new GameIOConfig()))
				file.addGame(g);
		} catch (IOException | SGFReadError e) {
			showError(null, e);
			return;
		}
		openInFrame(file, name);
	}

	/**
	 * Opens a window on the games of the file; null when it cannot be read.
	 */
	public EditorFrame openFileInFrame(File f) {
		SGFFile file;
		try {
			file = FileOperations.readFile(f);
		} catch (IOException | SGFReadError e) {
			showError(null, e);
			return null;
		}
		return openInFrame(file, null);
	}

	/**
	 * Opens a window on the SGF file named, or on an empty game when the name is empty or the file
	 * cannot be read.
	 */
	void openStart(String name) {
		if (name.isEmpty() || openFileInFrame(new File(name)) == null)
			openInFrame(new SGFFile(new Game()), null);
	}

	/**
	 * Opens a window on the first game of file, on a new empty game when it has none.
	 */
	public EditorFrame openInFrame(SGFFile file, String name) {
		if (file.getGameCount() == 0)
			file.addGame(new Game());
		// Registered so that a bulk edit of the file works on this copy.
		if (file.getFile() != null)
			SGFUtil.setOpenFile(file.getFile(), file);
		EditorFrame frame = new EditorFrame(file.getGame(0), name);
		frames.add(frame);
		return frame;
	}

	/**
	 * Called when a window has closed; the last one saves the settings and ends the editor.
	 */
	void frameClosed(EditorFrame frame) {
		frames.remove(frame);
		SGFFile file = frame.getGameView().getGame().getSGFFile();
		if (file != null && file.getFile() != null)
			SGFUtil.setOpenFile(file.getFile(), null);
		if (!frames.isEmpty())
			return;
		try {
			UserSettings.getSettings().save();
		} catch (IOException e) {
			log.warning("Cannot save the settings: " + e);
		}
		System.exit(0);
	}

	static void showError(java.awt.Component parent, Exception e) {
		JOptionPane.showMessageDialog(parent, e.getLocalizedMessage(), Utilities.getString("DIALOG_ERROR_CAP"),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Opens in a window of its own the file named by each later start (one line a connection).
	 */
	private static void listen() {
		try {
			ServerSocket server = new ServerSocket(SINGLE_INSTANCE_PORT, 50, InetAddress.getLoopbackAddress());
			Thread t = new Thread(() -> {
				while (true) {
					try (Socket s = server.accept()) {
						String name = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))
								.readLine();
						SwingUtilities.invokeLater(() -> getFrameManager().openStart(name));
					} catch (IOException e) {
						log.warning("Cannot take the file of another start: " + e);
					}
				}
			}, "singleInstance");
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			log.warning("Cannot listen for other starts: " + e);
		}
	}

	/**
	 * Starts the editor on the SGF file named by the first argument, or on an empty game. With
	 * single instance on, an editor already running opens the file instead and this start ends;
	 * when none runs, this one opens the files of later starts.
	 */
	public static void main(String[] args) {
		UserSettings set = UserSettings.getSettings();
		String name = args.length > 0 ? new File(args[0]).getAbsolutePath() : "";
		if (set.getGuiSettings().isUseSingleInstance()) {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), SINGLE_INSTANCE_PORT)) {
				s.getOutputStream().write((name + "\n").getBytes(StandardCharsets.UTF_8));
				return;
			} catch (IOException e) {
				listen();
			}
		}
		String lookAndFeel = set.getCachedString(1);
		if (lookAndFeel != null && !lookAndFeel.isEmpty()) {
			try {
				UIManager.setLookAndFeel(lookAndFeel);
			} catch (Exception e) {
				log.warning("Cannot set the look and feel " + lookAndFeel + ": " + e);
			}
		}
		SwingUtilities.invokeLater(() -> getFrameManager().openStart(name));
	}
}
