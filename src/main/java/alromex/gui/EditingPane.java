/*
 * Hosts the editing screen: a split pane with the board and exception panel on the left and the
 * detail panel on the right. Setting a game view registers this pane for stop-edit events, hands
 * the view to the child panels, adopts its game and copies its navigation actions into this
 * component's action map. init then binds keys in the focused window to those action names and
 * runs the default view-mode action. The divider position is written to user settings whenever it
 * changes and restored by applySettings, and a GUI setting moves the exception panel between the
 * two sides.
 */
package alromex.gui;

import alromex.gui.util.WeakPropertyChangeListener;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import net.alromex.sgf.Game;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.text.SgfTextUtil;

public class EditingPane extends JPanel implements StopEditListener {

	public Game getCurrentGame() {
		return currentGame;
	}

	/**
	 * Also passes the game to the view; Swing fires no event when the old and new games are equal
	 * and non-null.
	 */
	public void setCurrentGame(Game currentGame) {
		Game oldCurrentGame = this.currentGame;
		this.currentGame = currentGame;
		gameView.setGame(currentGame);
		firePropertyChange(PROPERTY_CURRENT_GAME, oldCurrentGame, currentGame);
	}

	public GameView getGameView() {
		return gameView;
	}

	/**
	 * Copies the view's action into this component's Swing ActionMap so the input-map bindings
	 * made in init resolve; needs gameView already set.
	 */
	private void addAction(String name) {
		this.getActionMap().put(name, gameView.getActions().getAction(name));
	}

	public void setGameView(GameView screenView) {
		GameView oldgameView = this.gameView;
		gameView = screenView;
		// Detaching the old view means only the current view's edit stops pull focus back here.
		if (oldgameView != null)
			oldgameView.removeStopEditListener(this);

		if (gameView != null) {
			gameView.addStopEditListener(this);
			screenBoard.setGameView(gameView);
			detailPanel.setGameView(gameView);
			exceptionPanel.setGameView(gameView);
			this.setCurrentGame(gameView.getGame());
			addAction(EditActions.ACTION_GOTO[0]);
			addAction(EditActions.ACTION_GOTO[1]);
			// variation2Char may return null for an index, which is skipped; every other label
			// gets both a down and an up action, matching the key names bound in init.
			for (int ct = 0; ct < 26; ct++) {
				String lbl = SgfTextUtil.variation2Char(ct);
				if (lbl != null) {
					addAction("GOTO_VARIATION_DOWN_NRO_" + lbl);
					addAction("GOTO_VARIATION_UP_NRO_" + lbl);
				}
			}
		}
		firePropertyChange(PROPERTY_GAMEVIEW, oldgameView, gameView);
	}

	public void editingStopped(StopEditEvent evt) {
		this.requestFocus();
	}

	class SettingsEventHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only the wide-screen flag matters here; validate relays out the container after the
			// exception panel has moved.
			if (evt.getPropertyName().equals("widescreenOptimized")) {
				applyGuiSettings();
				EditingPane.this.validate();
			}
		}

	}

	/**
	 * Kept in a field for the pane's lifetime; init registers it only wrapped in a
	 * WeakPropertyChangeListener.
	 */
	SettingsEventHandler settingsEventHandler = new SettingsEventHandler();

	protected void applyGuiSettings() {
		UserSettings set = UserSettings.getSettings();
		GuiSettings gs = set.getGuiSettings();
		// Wide screen puts the exception panel under the detail panel, otherwise at the bottom of
		// the board panel; removing a component that is not a child does nothing.
		if (gs.isWideScreenOptimized()) {
			boardPanel.remove(exceptionPanel);
			lowCommentPanel.add(exceptionPanel, BorderLayout.SOUTH);
		} else {
			lowCommentPanel.remove(exceptionPanel);
			boardPanel.add(exceptionPanel, BorderLayout.SOUTH);
		}
	}

	public void applySettings() {
		UserSettings set = UserSettings.getSettings();
		int ts = set.getInteger("alromex.gui.editPanel.top", -1);
		// A saved location outside 1..max falls back to a point 70% of the way toward the maximum,
		// e.g. min 10 and max 510 give 0.7*510 + 0.3*10 = 360.
		if (ts > 0 && ts <= TopSplit.getMaximumDividerLocation())
			TopSplit.setDividerLocation(ts);
		else
			TopSplit.setDividerLocation((int) (0.7 * TopSplit.getMaximumDividerLocation()
					+ 0.3 * TopSplit.getMinimumDividerLocation()));
		applyGuiSettings();
	}

	public void refreshSettings() {
		UserSettings set = UserSettings.getSettings();
		// Runs on every divider move through TopSplitPropertyChange, so the divider set in
		// applySettings is written back immediately.
		set.setInteger("alromex.gui.editPanel.top", TopSplit.getDividerLocation());
	}

	public void setUserSettings(UserSettings settings) {
		gameView.setUserSettings(settings);
	}

	public static final String PROPERTY_CURRENT_GAME = "currentGame";
	public static final String PROPERTY_GAMEVIEW = "gameView";

	private Game currentGame;
	private GameView gameView;

	/**
	 * Holds this pane's own named actions, separate from the Swing ActionMap filled by
	 * addAction(String).
	 */
	private HashMap<String, ActionBase> actionMap = new HashMap<String, ActionBase>();

	public static final String ACTION_EDIT_COMMENT = "EDIT_COMMENT";

	/** Creates new form EditingPane */
	public EditingPane() {
		initComponents();
	}

	public void init(Frame fr, GameView view) {
		// Order matters: setGameView fills the action map before the default view action runs and
		// before the keys below are bound to those names.
		view.setParent(fr);
		this.setGameView(view);
		UserSettings set = UserSettings.getSettings();
		set.getGuiSettings().addPropertyChangeListener(new WeakPropertyChangeListener(settingsEventHandler, set.getGuiSettings()));
		EditActions act = gameView.getActions();
		// The default view mode indexes ACTION_SET_VIEW; the action runs with a null event.
		act.getAction(EditActions.ACTION_SET_VIEW[GuiSettings.getGuiSettings()
				.getDefaultViewMode()]).actionPerformed(null);
		InputMap inMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// '+', space and Enter all trigger the first goto action, '-' the second.
		inMap.put(KeyStroke.getKeyStroke('+'), EditActions.ACTION_GOTO[0]);
		inMap.put(KeyStroke.getKeyStroke('-'), EditActions.ACTION_GOTO[1]);
		inMap.put(KeyStroke.getKeyStroke(' '), EditActions.ACTION_GOTO[0]);
		inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), EditActions.ACTION_GOTO[0]);
		for (int ct = 0; ct < 26; ct++) {
			String lbl = SgfTextUtil.variation2Char(ct);
			if (lbl != null) {
				// The label's last character is bound in lower case to the down action and in
				// upper case to the up action, e.g. label "a" maps 'a' and 'A'.
				char ch = lbl.charAt(lbl.length() - 1);
				if (ch > 0) {
					inMap.put(KeyStroke.getKeyStroke(Character.toLowerCase(ch)), "GOTO_VARIATION_DOWN_NRO_" + ch);
					inMap.put(KeyStroke.getKeyStroke(Character.toUpperCase(ch)), "GOTO_VARIATION_UP_NRO_" + ch);

				}
			}
		}
		this.requestFocus();
	}

	private class EditComment extends ActionBase {
		EditComment() {
			super(ACTION_EDIT_COMMENT);
			// Self-registers on construction; editComment is a field initializer, so this runs
			// before initComponents, but detailPanel is only read when the action fires.
			addAction(this);
		}

		public void doIt(ActionEvent evt) {
			detailPanel.editComment();
		}
	}

	EditComment editComment = new EditComment();

	private void addAction(ActionBase act) {
		actionMap.put(act.getName(), act);
	}

	/**
	 * Returns null for names never registered.
	 */
	ActionBase getAction(String name) {
		return actionMap.get(name);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		TopSplit = new javax.swing.JSplitPane();
		boardPanel = new javax.swing.JPanel();
		exceptionPanel = new ExceptionPane();
		screenBoard = new ScreenBoard();
		lowCommentPanel = new javax.swing.JPanel();
		detailPanel = new DetailPane();

		FormListener formListener = new FormListener();

		setLayout(new java.awt.BorderLayout());

		// 90% of any extra space goes to the board side when the pane resizes.
		TopSplit.setResizeWeight(0.9);
		TopSplit.addPropertyChangeListener(formListener);

		boardPanel.setBackground(Utilities.getEditBackgroundColor());
		boardPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 0, 0, 0));
		boardPanel.setLayout(new java.awt.BorderLayout());

		exceptionPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(0, 0, 0)));
		exceptionPanel.setMinimumSize(new java.awt.Dimension(20, 20));
		exceptionPanel.setPreferredSize(new java.awt.Dimension(130, 40));
		boardPanel.add(exceptionPanel, java.awt.BorderLayout.SOUTH);

		screenBoard.setBackground(Utilities.getEditBackgroundColor());
		boardPanel.add(screenBoard, java.awt.BorderLayout.CENTER);

		TopSplit.setLeftComponent(boardPanel);

		lowCommentPanel.setLayout(new java.awt.BorderLayout());

		lowCommentPanel.add(detailPanel, java.awt.BorderLayout.CENTER);

		TopSplit.setRightComponent(lowCommentPanel);

		add(TopSplit, java.awt.BorderLayout.CENTER);

	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private DetailPane detailPanel;
	private ExceptionPane exceptionPanel;
	private JPanel lowCommentPanel;
	private ScreenBoard screenBoard;
	private JPanel boardPanel;
	private JSplitPane TopSplit;
	// End of variables declaration//GEN-END:variables

	private class FormListener implements java.beans.PropertyChangeListener {
		FormListener() {
		}

		public void propertyChange(java.beans.PropertyChangeEvent evt) {
			// Only events from the split pane are forwarded.
			if (evt.getSource() == TopSplit) {
				EditingPane.this.TopSplitPropertyChange(evt);
			}
		}
	}

	private void TopSplitPropertyChange(java.beans.PropertyChangeEvent evt) {// GEN-FIRST:event_TopSplitPropertyChange
		// Other split-pane properties are ignored; only divider moves are saved.
		if (evt.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
			refreshSettings();
		}
	}// GEN-LAST:event_TopSplitPropertyChange

}
