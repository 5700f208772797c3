package alromex.gui;

import alromex.gui.editor.AnalysisPanel;
import alromex.gui.editor.StatusPanel;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import lombok.Getter;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;

/**
 * An editor window on one game: the toolbar, the board with comments and exceptions, the status
 * and analysis panels, and the menu of every action.
 */
public class EditorFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * The menus: the title key, then the action names; null separates groups.
	 */
	private static final Object[][] MENUS = {
		{ "MENU_FILE", "NEW_FILE", "OPEN_FILE", "SAVE_FILE", "SAVE_FILE_AS", null,
			EditActions.ACTION_PRINT, EditActions.ACTION_PRINT_WIZARD, EditActions.ACTION_EXPORT,
			EditActions.ACTION_COPY_WIZARD },
		{ "MENU_EDIT", EditActions.ACTION_UNDO, EditActions.ACTION_REDO, null,
			EditActions.ACTION_COPY_SGF_ALL, EditActions.ACTION_COPY_SGF_TOEND, EditActions.ACTION_PASTE_SGF_NEW,
			EditActions.ACTION_PASTE_SGF_HERE, EditActions.ACTION_COPY_PRINT, EditActions.ACTION_COPY_CURRENT,
			EditActions.ACTION_COPY_SINGLE, null,
			EditActions.ACTION_STOP_EDIT, EditActions.ACTION_SELECTIONS, null,
			EditActions.ACTION_DELETE_NODE, EditActions.ACTION_DELETE_SELECTED, EditActions.ACTION_DELETE_VAR,
			EditActions.ACTION_DELETE_MOVE, EditActions.ACTION_DELETE_MARKUP, EditActions.ACTION_ANALYSIS_DELETE, null,
			EditActions.ACTION_BULK_EDIT },
		{ "MENU_ADD", EditActions.ACTION_ADD_MOVE, EditActions.ACTION_ADD_PASS, EditActions.ACTION_ALTER_ADD_COLOR,
			EditActions.ACTION_MARK_NEXT_COLOR, null,
			EditActions.ACTION_ADD_NODE, EditActions.ACTION_ADD_NODE_BEFORE, EditActions.ACTION_ADD_VAR,
			EditActions.ACTION_ADD_VAR_AFTER, null,
			EditActions.ACTION_ADD_PRINT_BREAK, EditActions.ACTION_ADD_PRINT_BREAK_BEFORE,
			EditActions.ACTION_ADD_NUMBER_CHANGE, EditActions.ACTION_SET_PRINT_AREA, EditActions.ACTION_EDIT_DIAGRAM, null,
			EditActions.ACTION_ADD_CHAR, EditActions.ACTION_ADD_LABEL, EditActions.ACTION_EDIT_LABEL,
			EditActions.ACTION_ADD_SYMBOL, null,
			EditActions.ACTION_FILL_BLACK, EditActions.ACTION_FILL_WHITE, EditActions.ACTION_FILL_EMPTY,
			EditActions.ACTION_FILL_TERRITORY_BLACK, EditActions.ACTION_FILL_TERRITORY_WHITE,
			EditActions.ACTION_CHANGE_COLOR, null,
			EditActions.ACTION_MOVE_ANNOTATION, EditActions.ACTION_POSITION_ANNOTATION,
			EditActions.ACTION_SET_USER_EXCEPTION },
		{ "MENU_ARRANGE", EditActions.ACTION_SELECTION_MOVE, null, EditActions.ACTION_BOARD_MOVE, null,
			EditActions.ACTION_MOVE_VAR_UP, EditActions.ACTION_MOVE_VAR_DOWN, EditActions.ACTION_MOVE_VAR_MAIN,
			EditActions.ACTION_MOVE_VAR_GAME, EditActions.ACTION_MOVE_TO_VAR },
		{ "MENU_GO", EditActions.ACTION_GOTO, null, EditActions.ACTION_FIND_MOVE },
		{ "MENU_MODE", EditActions.ACTION_SET_MODE, null, EditActions.ACTION_SET_AUTOVAR_MODE },
		{ "MENU_VIEW", EditActions.ACTION_SET_VIEW, null, EditActions.ACTION_SET_VARIATION_ORDER,
			EditActions.ACTION_SHOW_VARIATION_LABEL, null, EditActions.ACTION_SET_AUTOLABEL, null,
			EditActions.ACTION_ANALYSIS_VIEW, EditActions.ACTION_SET_SINGLE_INSTANCE },
		{ "MENU_ANALYSIS", EditActions.ACTION_ANALYSE_POSITION, EditActions.ACTION_ANALYSE_AREA,
			EditActions.ACTION_ANALYSE_ROLLOUT, EditActions.ACTION_ANALYSE_POSITIONS_AUTO, null,
			EditActions.ACTION_SCORE_TERRITORY_AUTO, null,
			EditActions.ACTION_SEARCH_GAMES, EditActions.ACTION_SEARCH_SETUP },
		{ "MENU_SETTINGS", EditActions.ACTION_SET_GENERAL_SETTINGS, EditActions.ACTION_SET_VIEW_SETTINGS,
			EditActions.ACTION_SET_LAYOUT_SETTINGS, EditActions.ACTION_SET_BOARD_OPTIONS,
			EditActions.ACTION_SET_BOARD_COLOR, EditActions.ACTION_SET_SGF_OPTIONS,
			EditActions.ACTION_SET_DEFAULT_DIAGRAM, null,
			EditActions.ACTION_SET_STYLE_PRINT, EditActions.ACTION_SET_STYLE_CLIP,
			EditActions.ACTION_SET_STYLE_EXPORT_GRAPHIC },
	};

	@Getter
	private final GameView gameView;

	private final String name;

	/**
	 * Builds the window on game and shows it; name is its title when the game has no file.
	 */
	public EditorFrame(Game game, String name) {
		this.name = name;
		gameView = new GameView();
		gameView.setGame(game);
		EditingPane pane = new EditingPane();
		pane.init(this, gameView);
		FileOperations fileOper = new FileOperations(this);
		// The file actions are set before the view, so their buttons come first in the toolbar.
		FunctionBar bar = new FunctionBar();
		bar.setFileOper(fileOper);
		bar.setGameView(gameView);
		StatusPanel status = new StatusPanel();
		status.setGameView(gameView);
		AnalysisPanel analysis = new AnalysisPanel();
		analysis.setGameView(gameView);
		setJMenuBar(createMenu(fileOper));

		// The status panel is wide, so both panels go below the board.
		JPanel south = new JPanel(new BorderLayout());
		south.add(analysis, BorderLayout.NORTH);
		south.add(status, BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.NORTH);
		getContentPane().add(pane, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				FrameManager.getFrameManager().frameClosed(EditorFrame.this);
			}
		});
		updateTitle();
		pack();
		// At least 1024x768 for the board, but no larger than the screen (the toolbar may be wider).
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		setSize(Math.min(Math.max(getWidth(), 1024), screen.width), Math.min(Math.max(getHeight(), 768), screen.height));
		setVisible(true);
		// The divider position needs the laid out window.
		pane.applySettings();
		// The panels fill in when the view reports its node, which it did before they listened.
		gameView.setCurrentLocation(gameView.getCurrentLocation());
	}

	/**
	 * Shows the name of the game's file in the title.
	 */
	void updateTitle() {
		SGFFile file = gameView.getGame().getSGFFile();
		if (file != null && file.getFile() != null)
			setTitle(file.getFile().getName());
		else
			setTitle(name != null ? name : Utilities.getString("EDITOR_UNTITLED"));
	}

	private JMenuBar createMenu(FileOperations fileOper) {
		JMenuBar bar = new JMenuBar();
		for (Object[] def : MENUS) {
			JMenu menu = new JMenu(Utilities.getString((String) def[0]));
			for (int ct = 1; ct < def.length; ct++) {
				if (def[ct] == null)
					menu.addSeparator();
				else if (def[ct] instanceof String[])
					for (String actName : (String[]) def[ct])
						addItem(menu, fileOper, actName);
				else
					addItem(menu, fileOper, (String) def[ct]);
			}
			bar.add(menu);
		}
		return bar;
	}

	/**
	 * A toggle action gets a check box item sharing the action's state.
	 */
	private void addItem(JMenu menu, FileOperations fileOper, String actName) {
		ActionBase act = fileOper.getAction(actName);
		if (act == null)
			act = gameView.getActions().getAction(actName);
		if (act == null)
			return;
		JMenuItem item;
		if (act.getModel() != null) {
			item = new JCheckBoxMenuItem(act);
			item.setModel(act.getModel());
		} else
			item = new JMenuItem(act);
		menu.add(item);
	}
}
