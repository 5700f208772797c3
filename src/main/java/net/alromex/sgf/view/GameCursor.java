package net.alromex.sgf.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.ValueFigure;

/**
 * A position in a game and the board image (Diagram) of a node.
 * <p>
 * A diagram is built by walking the nodes from the root to the node and applying every property
 * value of each node, in family order, to the diagram. Before each node the diagram's State tells
 * the values how far the node is from the end and whether it belongs to the figure being drawn:
 * the figure starts at the last node on the path that starts one (FG), or at the root. Then the
 * automatic labels, the move number offset and the shown area are set.
 * <p>
 * The current location is a node or a variation (then the node it branches from). The current
 * path is the line through the current node from the root to the end of its variation; moving to
 * a node on it keeps it, so stepping back still shows the line read.
 */
public class GameCursor {
	@Getter
	private Game game;
	@Getter
	private Location currentLocation;
	@Getter
	private Node currentNode;
	private List<Node> currentPath = Collections.emptyList();
	@Getter
	private DiagramGeneration generation = new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_GAME);
	/**
	 * Auto-label texts given to diagrams that have none.
	 */
	@Getter @Setter
	private CharacterSequence labelSequence = new BoardCharSequence(BoardCharSequence.STYLE_UPPERCASE);

	/**
	 * Diagram of the current node, built on first use and dropped on any change.
	 */
	private Diagram currentDiagram;
	/**
	 * Player to move chosen by the user at the current node; 0 = as the diagram says.
	 */
	private int nextMoveColor;

	private final List<GameCursorListener> listeners = new CopyOnWriteArrayList<>();

	private final GameChangeListener gameListener = new GameChangeListener() {
		@Override
		public void gameModified(GameChangeEvent evt) {
			currentDiagram = null;
		}
	};

	public void addChangeListener(GameCursorListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(GameCursorListener l) {
		listeners.remove(l);
	}

	/**
	 * Moves to the root node of g (null detaches) and tells the listeners.
	 */
	public void setGame(Game g) {
		if (game != null) game.removeGameChangeListener(gameListener);
		game = g;
		if (game != null) game.addGameChangeListener(gameListener);
		currentDiagram = null;
		nextMoveColor = 0;
		currentNode = (g != null) ? g.getRootNode() : null;
		currentLocation = currentNode;
		currentPath = (currentNode != null) ? Game.getLinearSequence(currentNode) : Collections.<Node>emptyList();
		for (GameCursorListener l : listeners) l.gameChanged(g);
	}

	public void setGeneration(DiagramGeneration gen) {
		generation = gen;
		currentDiagram = null;
	}

	public void setCurrentNode(Node n) {
		setCurrentLocation(n);
	}

	/**
	 * Always tells the listeners, also when the location is the same, so a view can be refreshed
	 * this way.
	 */
	public void setCurrentLocation(Location loc) {
		Node oldNode = currentNode;
		List<Node> oldPath = currentPath;
		currentLocation = loc;
		currentNode = locationNode(loc);
		currentDiagram = null;
		nextMoveColor = 0;
		if (currentNode != null && !currentPath.contains(currentNode)) {
			currentPath = Game.getLinearSequence(currentNode);
		}
		if (oldPath != currentPath) {
			for (GameCursorListener l : listeners) l.currentPathChanged(oldPath, currentPath);
		}
		for (GameCursorListener l : listeners) l.currentNodeChanged(oldNode, currentNode);
	}

	public List<Node> getCurrentPath() {
		return Collections.unmodifiableList(currentPath);
	}

	/**
	 * Takes the line through the current node as it is now in the tree.
	 */
	public void resetCurrentPath() {
		List<Node> oldPath = currentPath;
		currentPath = (currentNode != null) ? Game.getLinearSequence(currentNode) : Collections.<Node>emptyList();
		if (!oldPath.equals(currentPath)) {
			for (GameCursorListener l : listeners) l.currentPathChanged(oldPath, currentPath);
		}
	}

	/**
	 * The player to move at the current node: the user's choice, else the diagram's (0 when the
	 * game does not tell).
	 */
	public int getNextMoveColor() {
		if (nextMoveColor != 0) return nextMoveColor;
		Diagram d = getCurrentDiagram();
		return (d != null) ? d.getNextMoveColor() : 0;
	}

	/**
	 * Sets the player to move until the current node changes.
	 */
	public void setNextMoveColor(int color) {
		nextMoveColor = color;
		if (currentDiagram != null) currentDiagram.setNextMoveColor(color);
		for (GameCursorListener l : listeners) l.nextColorChanged(color);
	}

	/**
	 * The diagram of the current node; null without a game. It is shared until the node, the
	 * generation or the game changes, so callers must not change it.
	 */
	public Diagram getCurrentDiagram() {
		if (game == null || currentNode == null) return null;
		if (currentDiagram == null) {
			Diagram d = createEmptyDiagram();
			generate(d, currentNode, null);
			if (nextMoveColor != 0) d.setNextMoveColor(nextMoveColor);
			currentDiagram = d;
		}
		return currentDiagram;
	}

	/**
	 * A new diagram of node n.
	 */
	public Diagram getCurrentDiagramFor(Node n) {
		Diagram d = createEmptyDiagram();
		generate(d, n, null);
		return d;
	}

	/**
	 * Fills d, made by the caller, with the image of node n.
	 */
	public void getSnapshotDiagramFor(Diagram d, Node n) {
		generate(d, n, null);
	}

	/**
	 * A diagram of this cursor's game and generation, with nothing on it.
	 */
	public Diagram createEmptyDiagram() {
		Diagram d = new Diagram();
		d.setGeneration(generation);
		d.setLabelSequence(labelSequence);
		if (game != null) {
			d.setGameConf(game);
			d.clearContent();
		}
		return d;
	}

	/**
	 * Fills d with the image of node end. With visibleArea the figures' own areas are not used:
	 * the diagram shows visibleArea, and the points outside it are left empty.
	 */
	public void generateCurrentDiagram(Diagram d, Node end, BoardArea visibleArea) {
		generate(d, end, visibleArea);
	}

	private void generate(Diagram d, Node end, BoardArea visibleArea) {
		if (d.getGeneration() == null) d.setGeneration(generation);
		if (d.getLabelSequence() == null) d.setLabelSequence(labelSequence);
		fill(game, d, Game.getLinearSequence(end, end), false, visibleArea == null);
		d.generateAutoLabels();
		d.processMoveNumbers();
		ValueFigure fig = d.getState().getFigure();
		if (visibleArea != null) {
			d.setPrintBounds(visibleArea);
			d.applyPrintBounds(d.getGeneration().isAllowHide());
			for (int cx = 0; cx < d.getXSize(); cx++) {
				for (int cy = 0; cy < d.getYSize(); cy++) {
					if (!visibleArea.isIncluded(cx, cy)) d.getBoard()[cx][cy].clearItem();
				}
			}
		} else if (fig != null) {
			fig.applyBounds(d);
		} else {
			d.applyPrintBounds(d.getGeneration().isAllowHide());
		}
	}

	/**
	 * Replays the whole tree of g with State.setCacheUpdate(true), so that every value sets its
	 * warnings and cached data (next colour of a setup, ko point of a move). Each variation is
	 * replayed from the root.
	 */
	public static void updateCache(Game g) {
		Diagram d = new Diagram();
		d.setGeneration(new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_GAME));
		cacheVariation(g, d, g.getRoot(), Collections.<Node>emptyList());
	}

	private static void cacheVariation(Game g, Diagram d, Variation v, List<Node> prefix) {
		List<Node> line = new ArrayList<>(prefix);
		for (Node n : v) line.add(n);
		fill(g, d, line, true, true);
		for (int ct = 0; ct < v.getChildCount(); ct++) {
			Node n = v.getNodeAt(ct);
			List<Node> upTo = line.subList(0, prefix.size() + ct + 1);
			for (Variation child : n) cacheVariation(g, d, child, upTo);
		}
	}

	/**
	 * Clears d and applies the values of every node of path to it.
	 */
	private static void fill(Game game, Diagram d, List<Node> path, boolean cacheUpdate, boolean applyArea) {
		d.setGameConf(game);
		d.clearContent();
		State st = d.getState();
		st.clear();
		st.setCacheUpdate(cacheUpdate);
		st.setApplyDiagramArea(applyArea);

		// The figure drawn starts at the last figure start on the path, else at the root.
		int figStart = 0;
		ValueFigure fig = null;
		for (int ct = 0; ct < path.size(); ct++) {
			ValueFigure vf = path.get(ct).getValueFigure();
			if (vf != null && vf.isStartFigure()) {
				figStart = ct;
				fig = vf;
			}
		}
		// Moves before the figure may be numbered in it: all of them, or the given count.
		int numberStart = figStart;
		if (fig != null && fig.isIncludePastToDiagram()) {
			numberStart = 0;
		} else if (fig != null && fig.getIncludePastMoves() != null) {
			int moves = 0;
			while (numberStart > 0 && moves < fig.getIncludePastMoves()) {
				numberStart--;
				if (path.get(numberStart).getBoardMove() != null) moves++;
			}
		}
		if (fig != null && d.getGeneration().isPrintGeneration()) {
			d.setElements(fig.getElements());
		}

		for (int ct = 0; ct < path.size(); ct++) {
			Node node = path.get(ct);
			boolean inDiagram = ct >= figStart;
			st.setNodesLeft(path.size() - 1 - ct);
			st.setInDiagram(inDiagram);
			st.setIncludeNumbers(ct >= numberStart);
			st.setFigure(inDiagram ? fig : null);
			// Territory and the like are drawn only for the last node.
			boolean clearAfter = ct < path.size() - 1;
			for (FamilyValue v : node.getFamilyValues()) {
				v.applyValue(game, node, d, clearAfter);
			}
		}
		if (!path.isEmpty()) d.setLastNode(path.get(path.size() - 1));
	}

	private static Node locationNode(Location loc) {
		if (loc instanceof Variation) {
			Variation v = (Variation) loc;
			Node parent = v.getParentNode();
			return (parent != null || v.getChildCount() == 0) ? parent : v.getNodeAt(0);
		}
		return (Node) loc;
	}
}
