package alromex.gui;

import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;

import lombok.Getter;
import lombok.Setter;

import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramGeneration;
import net.alromex.sgf.view.GameCursor;

/**
 * The game shown in one editor window: the cursor in the game, the user's selection, the board
 * edit mode and the actions working on it. The parts of the window listen to it.
 * <p>
 * The actions are bound to the view when it gets its first game, so that they always find a game
 * and a current node.
 */
public class GameView extends GameCursor {

	/**
	 * Owner of the dialogs the actions open.
	 */
	@Getter @Setter
	private Frame parent;

	private final EditActions actions = new EditActions();
	private boolean actionsBound;

	@Getter
	private final UserSelection selection = new UserSelection();

	/**
	 * One of {@link EditActions#EDIT_MODES}.
	 */
	@Getter
	private int boardEditMode;

	/**
	 * Text offered for the next label added; it is counted up after each use.
	 */
	private String editLabel = "A";
	@Getter
	private final boolean editLabelAutoinc = true;

	/**
	 * Settings giving the generation of print diagrams.
	 */
	@Setter
	private UserSettings userSettings = UserSettings.getSettings();

	private final List<GameViewChangeListener> viewListeners = new CopyOnWriteArrayList<>();
	private final List<StopEditListener> stopEditListeners = new CopyOnWriteArrayList<>();

	private final SettingChangeListener boardOptionsListener = new SettingChangeListener() {
		@Override
		public void settingChanged(SettingChangeEvent e) {
			for (GameViewChangeListener l : viewListeners)
				l.boardOptionsChanged();
		}
	};

	/**
	 * After an edit the current path is taken anew when it no longer runs through the tree. When
	 * the edit took the current node out of the game, the view first moves to the last node of the
	 * path that is still in it, so the game's listeners added after this one (the actions among
	 * them) see that node.
	 */
	private final GameChangeListener pathChecker = new GameChangeListener() {
		@Override
		public void gameModified(GameChangeEvent evt) {
			List<Node> path = getCurrentPath();
			for (int ct = 1; ct < path.size(); ct++) {
				if (path.get(ct).getPreviousInPath() != path.get(ct - 1)) {
					if (getCurrentNode().getGame() != getGame())
						setCurrentLocation(path.get(ct - 1));
					resetCurrentPath();
					return;
				}
			}
		}
	};

	public GameView() {
		UserSettings.getSettings().getBoardOptions().addSettingChangeListener(boardOptionsListener);
	}

	/**
	 * The actions of this view; bound to it once it has a game.
	 */
	public EditActions getActions() {
		return actions;
	}

	/**
	 * Shows g from its root node, with nothing selected; its cached move numbers are brought up to
	 * date first.
	 */
	@Override
	public void setGame(Game g) {
		selection.clearSelection(g != null ? g.getRootNode() : null);
		if (getGame() != null)
			getGame().removeGameChangeListener(pathChecker);
		if (g != null) {
			g.addGameChangeListener(pathChecker);
			g.getRootNode().checkCache();
		}
		super.setGame(g);
		if (!actionsBound && g != null) {
			actionsBound = true;
			actions.setGameView(this);
		}
		selection.fireUserSelectionModified();
	}

	/**
	 * Shows the current node with the new generation; the listeners are told as for a move to it.
	 */
	@Override
	public void setGeneration(DiagramGeneration gen) {
		super.setGeneration(gen);
		if (getCurrentLocation() != null)
			setCurrentLocation(getCurrentLocation());
	}

	/**
	 * Moves to loc and selects it in the tree. The edits give null when there is nowhere to move
	 * (such as the deletion of the root); the view then stays where it is.
	 */
	@Override
	public void setCurrentLocation(Location loc) {
		if (loc == null)
			return;
		selection.setLocation(loc);
		super.setCurrentLocation(loc);
		selection.fireUserSelectionModified();
	}

	/**
	 * Moves to the first of the locations (children of one parent, as the tree edits return them)
	 * and selects all of them. Null or none leaves the view as it is.
	 */
	public void setCurrentRange(Location[] range) {
		if (range == null || range.length == 0)
			return;
		selection.setLocation(range[0]);
		super.setCurrentLocation(range[0]);
		Location parent = range[0].getParent();
		if (parent != null)
			selection.setLocationRange(parent, parent.getIndex(range[0]),
					parent.getIndex(range[range.length - 1]) + 1);
		selection.fireUserSelectionModified();
	}

	public void setBoardEditMode(int mode) {
		boardEditMode = mode;
		for (GameViewChangeListener l : viewListeners)
			l.boardEditModeChanged(mode);
	}

	/**
	 * The types of board objects the edit mode works on: moves and setup stones, marks and labels,
	 * or territory; null (all) in the normal mode.
	 */
	public String[] getBoardEditFilter() {
		switch (boardEditMode >> 8) {
			case 1:
			case 2:
				return BoardObject.FILTER_SETUP;
			case 3:
				return BoardObject.FILTER_MARK;
			case 4:
				return BoardObject.FILTER_TERRITORY;
			default:
				return null;
		}
	}

	/**
	 * The area the user selected on the board, null when there is none.
	 */
	public BoardArea getUserSelectedArea() {
		BoardArea area = selection.getArea();
		return area.isEmpty() ? null : area;
	}

	/**
	 * Asks for the text of the label to add, offering the next one; null when cancelled. The text
	 * given is the one counted up.
	 */
	public String getEditLabelNext() {
		String text = (String) JOptionPane.showInputDialog(parent, Utilities.getString("DL_ADD_LABEL_Q"),
				Utilities.getString("DL_ADD_LABEL_CAP"), JOptionPane.PLAIN_MESSAGE, null, null, editLabel);
		if (text != null && !text.isEmpty())
			editLabel = text;
		return text;
	}

	/**
	 * Counts the label text up at its last character, with carry: "A" to "B", "Z" to "AA", "az" to
	 * "ba", "9" to "10", "A9" to "B0".
	 */
	public void incrementEditLabel() {
		char[] chars = editLabel.toCharArray();
		int ct = chars.length - 1;
		while (ct >= 0 && (chars[ct] == 'Z' || chars[ct] == 'z' || chars[ct] == '9')) {
			chars[ct] = chars[ct] == '9' ? '0' : (char) (chars[ct] - 25);
			ct--;
		}
		if (ct >= 0) {
			chars[ct]++;
			editLabel = new String(chars);
		} else {
			// Every character wrapped: one more in front, "ZZ" gives "AAA", "99" gives "100".
			editLabel = (chars[0] == '0' ? '1' : chars[0]) + new String(chars);
		}
	}

	public void addGameViewChangeListener(GameViewChangeListener l) {
		viewListeners.add(l);
	}

	public void removeGameViewChangeListener(GameViewChangeListener l) {
		viewListeners.remove(l);
	}

	public void addStopEditListener(StopEditListener l) {
		stopEditListeners.add(l);
	}

	public void removeStopEditListener(StopEditListener l) {
		stopEditListeners.remove(l);
	}

	/**
	 * Asks every part of the window to end its editing in progress.
	 */
	public void fireStopEditEvent() {
		editingStopped(new StopEditEvent(this));
	}

	/**
	 * Passes the end of an editing to the listeners; evt may be null.
	 */
	public void editingStopped(StopEditEvent evt) {
		StopEditEvent e = evt != null ? evt : new StopEditEvent(this);
		for (StopEditListener l : stopEditListeners)
			l.editingStopped(e);
	}

	/**
	 * The node n steps on along the current path; with stopAtEnd its last node when the path is
	 * shorter, else null then. Null when that is the current node. The view does not move.
	 */
	public Location gotoNextCurrentNode(int n, boolean stopAtEnd) {
		return pathStep(n, stopAtEnd);
	}

	/**
	 * The node n steps back on the current path, as {@link #gotoNextCurrentNode(int, boolean)}.
	 */
	public Location gotoBackCurrentNode(int n, boolean stopAtEnd) {
		return pathStep(-n, stopAtEnd);
	}

	private Location pathStep(int step, boolean stopAtEnd) {
		List<Node> path = getCurrentPath();
		int inx = path.indexOf(getCurrentNode());
		if (inx < 0)
			return null;
		int target = inx + step;
		if (target < 0 || target >= path.size()) {
			if (!stopAtEnd)
				return null;
			target = Math.max(0, Math.min(target, path.size() - 1));
		}
		return target != inx ? path.get(target) : null;
	}

	/**
	 * The next alternative at the last branch on the way to the current node, null when there is
	 * none. The view does not move.
	 */
	public Location gotoChangeVariationNext() {
		return changeVariation(1);
	}

	/**
	 * The previous alternative at the last branch on the way to the current node, null when there
	 * is none. The view does not move.
	 */
	public Location gotoChangeVariationPrev() {
		return changeVariation(-1);
	}

	/**
	 * Goes back from the current node to the last node with more than one continuation and gives
	 * the continuation dir places from the one the current node is reached through.
	 */
	private Location changeVariation(int dir) {
		Node n = getCurrentNode();
		if (n == null)
			return null;
		for (Node prev = n.getPreviousInPath(); prev != null; n = prev, prev = prev.getPreviousInPath()) {
			List<Node> cont = new ArrayList<>(prev.getContinuations());
			if (cont.size() > 1) {
				int inx = cont.indexOf(n) + dir;
				return inx >= 0 && inx < cont.size() ? cont.get(inx) : null;
			}
		}
		return null;
	}

	/**
	 * The diagram of node n as printed, over the whole figure.
	 */
	public Diagram getPrintDiagramPlain(Node n) {
		Diagram d = createEmptyDiagram();
		d.setGeneration(userSettings.getDiagramGeneration(EditActions.VIEW_PRINT));
		getSnapshotDiagramFor(d, n);
		return d;
	}

	/**
	 * A new diagram of the current node as shown, limited to area when it is not null.
	 */
	public Diagram getDisplayedDiagram(BoardArea area) {
		Diagram d = createEmptyDiagram();
		generateCurrentDiagram(d, getCurrentNode(), area);
		d.setNextMoveColor(getNextMoveColor());
		return d;
	}

	/**
	 * The board of node to analyse with iters visits (and itersExtra on the permitted first
	 * moves), null when the node already holds such an analysis.
	 */
	public GroupBoard createAnalysisBoard(Node node, int iters, Set<BoardPosition> permittedFirst,
			int itersExtra) {
		GroupBoard gb = getCurrentDiagramFor(node).getGameBoard();
		ValueMark vm = node.getValueMark();
		if (vm != null && !vm.redoAnalysis(gb, iters, permittedFirst, itersExtra))
			return null;
		return gb;
	}

	/**
	 * The nodes of the list with a move or setup that lack an analysis of iters visits, with their
	 * boards, in list order.
	 */
	public Map<Node, GroupBoard> collectGameAnalysis(List<Node> nodes, int iters) {
		Map<Node, GroupBoard> res = new LinkedHashMap<>();
		for (Node n : nodes) {
			if (n.getValueMove() == null && n.getValueSetup() == null)
				continue;
			GroupBoard gb = createAnalysisBoard(n, iters, null, 0);
			if (gb != null)
				res.put(n, gb);
		}
		return res;
	}
}
