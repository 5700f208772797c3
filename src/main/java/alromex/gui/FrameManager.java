package alromex.gui;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import lombok.extern.java.Log;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFReader;

/**
 * Opens the editor windows of the process and ends it, saving the settings, when the last one is
 * closed. Its main starts the editor: {@code FrameManager [file.sgf]}.
 */
@Log
public class FrameManager {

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
	 * Opens a window on the games of the file.
	 */
	public void openFileInFrame(File f) {
		SGFFile file;
		try {
			file = FileOperations.readFile(f);
		} catch (IOException | SGFReadError e) {
			showError(null, e);
			return;
		}
		openInFrame(file, null);
	}

	/**
	 * Opens a window on the first game of file, on a new empty game when it has none.
	 */
	public EditorFrame openInFrame(SGFFile file, String name) {
		if (file.getGameCount() == 0)
			file.addGame(new Game());
		EditorFrame frame = new EditorFrame(file.getGame(0), name);
		frames.add(frame);
		return frame;
	}

	/**
	 * Called when a window has closed; the last one saves the settings and ends the editor.
	 */
	void frameClosed(EditorFrame frame) {
		frames.remove(frame);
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
	 * Starts the editor on the SGF file named by the first argument, or on an empty game.
	 */
	public static void main(String[] args) {
		UserSettings set = UserSettings.getSettings();
		String lookAndFeel = set.getCachedString(1);
		if (lookAndFeel != null && !lookAndFeel.isEmpty()) {
			try {
				UIManager.setLookAndFeel(lookAndFeel);
			} catch (Exception e) {
				log.warning("Cannot set the look and feel " + lookAndFeel + ": " + e);
			}
		}
		SwingUtilities.invokeLater(() -> {
			FrameManager fm = getFrameManager();
			if (args.length > 0)
				fm.openFileInFrame(new File(args[0]));
			if (fm.frames.isEmpty())
				fm.openInFrame(new SGFFile(new Game()), null);
		});
	}
}
