package net.alromex.sgf.view;

import java.util.List;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;

/**
 * Receives the changes of a GameCursor. All methods do nothing, so a listener overrides only
 * what it needs.
 */
public class GameCursorListener {
	public void gameChanged(Game game) {
	}

	public void currentNodeChanged(Node oldNode, Node newNode) {
	}

	/**
	 * The line of nodes shown (root to the end of the line through the current node) changed.
	 */
	public void currentPathChanged(List<Node> oldPath, List<Node> newPath) {
	}

	public void nextColorChanged(int newColor) {
	}
}
