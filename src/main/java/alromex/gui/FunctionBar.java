/*
 * Builds a toolbar of icon buttons for game-view actions and file operations, grouped as in the
 * name arrays set by the constructor. Buttons are created the first time a non-null view or
 * file-operations object arrives and on later calls are only rebound to the new source's actions.
 * reloadIcon asks each bound action to load its icon and needs a view already set.
 */
package alromex.gui;

import alromex.gui.util.ButtonNoText;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

import lombok.extern.java.Log;

@Log
public class FunctionBar extends JToolBar {

	public GameView getGameView() {
		return gameView;
	}

	void addButton(JButton b) {
		b.setBorder(new EmptyBorder(2, 2, 2, 2));
		// Clicking a toolbar button does not take keyboard focus away from the editor.
		b.setRequestFocusEnabled(false);
		this.add(b);
	}

	void setListener(ActionBase act, JButton b) {
		// setAction makes the button take its icon, tooltip and listener from the action.
		b.setAction(act);
	}

	public void setGameView(GameView gameView) {
		GameView oldGameView = this.gameView;
		this.gameView = gameView;
		if (oldGameView != null) {
			// A non-null old view implies funcs exists, since the first non-null view built it.
			for (int ct = 0; ct < funcs.size(); ct++) {
				JButton[] grp = funcs.get(ct);
				for (int cg = 0; cg < grp.length; cg++) {
					ActionBase act = oldGameView.getActions().getAction(names.get(ct)[cg]);
					grp[cg].removeActionListener(act);
				}
			}
		}
		if (gameView != null) {
			EditActions ea = gameView.getActions();
			// Built once; funcs.get(ct)[cg] always pairs with names.get(ct)[cg].
			if (funcs == null) {
				funcs = new ArrayList<JButton[]>();
				for (int ct = 0; ct < names.size(); ct++) {
					String[] grp = names.get(ct);
					JButton[] buttons = new JButton[grp.length];
					funcs.add(buttons);
					for (int cg = 0; cg < grp.length; cg++) {
						JButton b = new ButtonNoText();
						buttons[cg] = b;
						addButton(b);
					}
					// A separator follows every group, the last one included.
					addSeparator();
				}
			}
			for (int ct = 0; ct < names.size(); ct++) {
				String[] grp = names.get(ct);
				for (int cg = 0; cg < grp.length; cg++) {
					setListener(ea.getAction(grp[cg]), funcs.get(ct)[cg]);
				}
			}
			reloadIcon();
		}
	}

	public FileOperations getFileOper() {
		return fileOper;
	}

	public void setFileOper(FileOperations newFileOper) {
		FileOperations oldFileOper = this.fileOper;
		this.fileOper = newFileOper;
		if (oldFileOper != null) {
			for (int ct = 0; ct < fileFunc.length; ct++) {
				ActionBase act = oldFileOper.getAction(fileName[ct]);
				fileFunc[ct].removeActionListener(act);
			}
		}
		if (fileOper != null) {
			// Created once and appended after any buttons already present, so the file buttons'
			// position depends on which setter runs first.
			if (fileFunc == null) {
				fileFunc = new JButton[fileName.length];
				for (int ct = 0; ct < fileName.length; ct++) {
					JButton b = new ButtonNoText();
					fileFunc[ct] = b;
					addButton(b);
				}
			}
			for (int ct = 0; ct < fileFunc.length; ct++) {
				setListener(fileOper.getAction(fileName[ct]), fileFunc[ct]);
			}
			// Set after the view, the file buttons get their icons here.
			if (gameView != null) {
				reloadIcon();
			}
		}
	}

	/**
	 * Needs gameView and funcs set, so setGameView must have received a non-null view. The file
	 * buttons are done only once setFileOper has received file operations.
	 */
	public void reloadIcon() {
		EditActions ea = gameView.getActions();
		for (int ck = 0; ck < funcs.size(); ck++) {
			for (int ct = 0; ct < funcs.get(ck).length; ct++) {
				ActionBase act = ea.getAction(names.get(ck)[ct]);
				act.loadIcon();
			}
		}
		// Without file operations only the game-view buttons are refreshed.
		if (fileOper == null) {
			return;
		}
		for (int ct = 0; ct < fileFunc.length; ct++) {
			ActionBase act = fileOper.getAction(fileName[ct]);
			act.loadIcon();
		}
	}

	private GameView gameView;
	private FileOperations fileOper;

	private List<JButton[]> funcs;

	private final List<String[]> names;

	private JButton[] fileFunc;

	private final String[] fileName;

	/**
	 * Creates a new instance of FunctionBar
	 */
	public FunctionBar() {
		setName(Utilities.getString("TOOLBAR_FUNCTION_CAP"));
		fileName = new String[] { "NEW_FILE", "OPEN_FILE", "SAVE_FILE", "SAVE_FILE_AS" };
		final String[] printName = new String[] { "PRINT" };
		final String[] undoRedoName = new String[] { "UNDO", "REDO" };
		final String[] aiName = new String[] { "SCORE_TERRITORY_AUTO", "ANALYSE_POSITIONS_AUTO" };
		final String[] modesName = new String[] { "SET_AUTOVAR_MODE" };
		final String[] addName = new String[] { "ADD_PRINT_BREAK_BEFORE", "ADD_VARIATION_AFTER" };
		final String[] deleteName = new String[] { "DELETE_MOVE", "DELETE_MARKUP" };
		final String[] searchName = new String[] { "SEARCH_GAMES" };
		// The list order is the group order along the bar; List.of makes it immutable.
		names = List.of(printName, EditActions.ACTION_GOTO, undoRedoName, modesName, aiName, addName, deleteName,
				searchName);
	}

}
