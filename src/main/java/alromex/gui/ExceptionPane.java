package alromex.gui;

import alromex.gui.view.BoardMetrics;
import alromex.gui.view.PaintArea;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursorListener;

/**
 * The exceptions of the current diagram ("8 at 2", "11 pass" ...), laid out as under a printed
 * diagram, with stones of the move icon size, and wrapped to the width of the panel.
 */
public class ExceptionPane extends JPanel {
	private GameView gameView;
	private Game game;

	private final BoardMetrics metrics = new BoardMetrics();
	private final ScreenBoard.ScreenContext context = new ScreenBoard.ScreenContext();

	public ExceptionPane() {
		metrics.addSettingChangeListener(e -> repaint());
	}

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

	private void setGame(Game g) {
		if (game != null)
			game.removeGameChangeListener(viewListener);
		game = g;
		if (game != null)
			game.addGameChangeListener(viewListener);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Diagram d = gameView != null ? gameView.getCurrentDiagram() : null;
		if (d == null || d.getExceptions().isEmpty())
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			context.setGraphics(g2);
			metrics.setDiagram(d);
			metrics.getStyle().setGridSize(GuiSettings.getGuiSettings().getMoveIconSize());
			metrics.updateDerived(context);
			PaintArea area = metrics.findArea("AREA_EXCEPTION");
			Insets in = getInsets();
			area.setWidth(context, getWidth() - in.left - in.right);
			g2.translate(in.left, in.top);
			area.draw(context, null);
		} finally {
			context.setGraphics(null);
			g2.dispose();
		}
	}

	private class ViewListener extends GameCursorListener implements GameChangeListener {
		@Override
		public void gameChanged(Game g) {
			setGame(gameView.getGame());
		}

		@Override
		public void currentNodeChanged(Node oldNode, Node newNode) {
			repaint();
		}

		@Override
		public void gameModified(GameChangeEvent evt) {
			repaint();
		}
	}

	private final ViewListener viewListener = new ViewListener();
}
