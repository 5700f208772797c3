package alromex.gui;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.SGFReadError;

/**
 * The file actions of an editor window: new, open, save and save as. New and open show the game
 * in a new window; save writes the file of the window's game, with all its games.
 */
public class FileOperations {

	private static final String ACTION_NEW_FILE = "NEW_FILE";
	private static final String ACTION_OPEN_FILE = "OPEN_FILE";
	private static final String ACTION_SAVE_FILE = "SAVE_FILE";
	private static final String ACTION_SAVE_FILE_AS = "SAVE_FILE_AS";

	private final EditorFrame frame;

	private final HashMap<String, ActionBase> actionMap = new HashMap<>();

	/**
	 * Folder of the last file chosen, shared by all windows.
	 */
	private static File lastDirectory;

	public FileOperations(EditorFrame frame) {
		this.frame = frame;
		add(new ActionBase(ACTION_NEW_FILE) {
			@Override
			public void doIt(ActionEvent event) {
				FrameManager.getFrameManager().openInFrame(new SGFFile(new Game()), null);
			}
		});
		add(new ActionBase(ACTION_OPEN_FILE) {
			@Override
			public void doIt(ActionEvent event) {
				JFileChooser fc = createChooser();
				if (fc.showOpenDialog(FileOperations.this.frame) != JFileChooser.APPROVE_OPTION)
					return;
				lastDirectory = fc.getCurrentDirectory();
				FrameManager.getFrameManager().openFileInFrame(fc.getSelectedFile());
			}
		});
		add(new ActionBase(ACTION_SAVE_FILE) {
			@Override
			public void doIt(ActionEvent event) {
				SGFFile file = getSGFFile();
				if (file.getFile() == null)
					saveAs();
				else
					save(file, file.getFile());
			}
		});
		add(new ActionBase(ACTION_SAVE_FILE_AS) {
			@Override
			public void doIt(ActionEvent event) {
				saveAs();
			}
		});
	}

	private void add(ActionBase act) {
		actionMap.put(act.getName(), act);
	}

	public ActionBase getAction(String name) {
		return actionMap.get(name);
	}

	/**
	 * The file of the window's game; a game with none gets a new file of its own.
	 */
	SGFFile getSGFFile() {
		Game g = frame.getGameView().getGame();
		if (g.getSGFFile() == null)
			new SGFFile(g);
		return g.getSGFFile();
	}

	private JFileChooser createChooser() {
		JFileChooser fc = new JFileChooser(lastDirectory);
		fc.setFileFilter(new FileNameExtensionFilter("SGF (*.sgf, *.gw2)", "sgf", "gw2"));
		return fc;
	}

	/**
	 * Asks for a file name and saves there; a name without extension gets the default one of the
	 * settings.
	 */
	void saveAs() {
		JFileChooser fc = createChooser();
		SGFFile file = getSGFFile();
		if (file.getFile() != null)
			fc.setSelectedFile(file.getFile());
		if (fc.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
			return;
		lastDirectory = fc.getCurrentDirectory();
		File f = fc.getSelectedFile();
		if (!f.getName().contains("."))
			f = new File(f.getPath() + UserSettings.getSettings().getCachedString(0));
		save(file, f);
	}

	/**
	 * Writes file to f, keeping the old content of f as f.bak when the settings ask for a backup.
	 */
	void save(SGFFile file, File f) {
		try {
			if (GuiSettings.getGuiSettings().isSaveBackup() && f.exists())
				Files.copy(f.toPath(), Paths.get(f.getPath() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
			File old = file.getFile();
			file.setFile(f);
			try {
				file.writeFile();
			} catch (IOException e) {
				file.setFile(old);
				throw e;
			}
			if (old != null)
				SGFUtil.setOpenFile(old, null);
			SGFUtil.setOpenFile(f, file);
			frame.updateTitle();
		} catch (IOException e) {
			FrameManager.showError(frame, e);
		}
	}

	/**
	 * Reads the games of f. A file in the temporary folder is first copied to the archive folder
	 * when the settings ask for it, since temporary files do not last.
	 */
	static SGFFile readFile(File f) throws IOException, SGFReadError {
		GuiSettings gs = GuiSettings.getGuiSettings();
		String archive = gs.getArchiveDirectory();
		if (gs.isArchiveTemp() && archive != null && !archive.isEmpty()) {
			Path tmp = Paths.get(System.getProperty("java.io.tmpdir")).toAbsolutePath().normalize();
			Path path = f.toPath().toAbsolutePath().normalize();
			if (path.startsWith(tmp)) {
				Path dir = Paths.get(archive);
				Files.createDirectories(dir);
				Files.copy(path, dir.resolve(path.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		SGFFile file = new SGFFile();
		file.readFile(f);
		return file;
	}
}
