package alromex.gui;

import javax.swing.JPanel;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.GameCursorListener;

/**
 * A panel showing the current node of a view. It follows the view and the game the view shows,
 * and shows the node again when the game, the current node or the game's content changes.
 */
public abstract class GamePane extends JPanel {
	private GameView gameView;
	private Game game;

	public GameView getGameView() {
		return gameView;
	}

	public void setGameView(GameView view) {
		if (gameView != null)
			gameView.removeChangeListener(viewListener);
		gameView = view;
		if (gameView != null)
			gameView.addChangeListener(viewListener);
		setGame(gameView != null ? gameView.getGame() : null);
	}

	protected Game getGame() {
		return game;
	}

	private void setGame(Game g) {
		if (game != null)
			game.removeGameChangeListener(viewListener);
		game = g;
		if (game != null)
			game.addGameChangeListener(viewListener);
		showNode();
	}

	/**
	 * Shows the view's current node; called when the view or its game changes.
	 */
	protected abstract void showNode();

	/**
	 * The view moved to another node.
	 */
	protected void nodeChanged() {
		showNode();
	}

	/**
	 * The game was edited, or an edit undone.
	 */
	protected void gameModified() {
		showNode();
	}

	private class ViewListener extends GameCursorListener implements GameChangeListener {
		@Override
		public void gameChanged(Game g) {
			setGame(gameView.getGame());
		}

		@Override
		public void currentNodeChanged(Node oldNode, Node newNode) {
			nodeChanged();
		}

		@Override
		public void gameModified(GameChangeEvent evt) {
			GamePane.this.gameModified();
		}
	}

	private final ViewListener viewListener = new ViewListener();
}
