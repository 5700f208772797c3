package alromex.gui;

import alromex.export.GraphicsMediaContext;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.CachedBoardMetrics;
import alromex.gui.view.PaintArea;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameStyleListener;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.selection.UserSelectionEvent;
import net.alromex.sgf.selection.UserSelectionListener;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.BoardExtra;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursorListener;

/**
 * The board of the current node, fitted to the component. A click selects a point and a drag an
 * area, each with the current node's objects on it. In an edit mode other than normal (see
 * {@link EditActions#EDIT_MODES}) the action of the mode is then run on the selection, which is
 * cleared after it.
 */
public class ScreenBoard extends JComponent {
	/**
	 * Action run on release for each edit mode, by the index of EditActions.EDIT_MODES; null for
	 * the normal mode.
	 */
	private static final String[] MODE_ACTIONS = {null, EditActions.ACTION_ADD_MOVE,
			EditActions.ACTION_FILL_BLACK, EditActions.ACTION_FILL_WHITE, EditActions.ACTION_ADD_LABEL,
			EditActions.ACTION_ADD_SYMBOL[0], EditActions.ACTION_ADD_SYMBOL[1],
			EditActions.ACTION_ADD_SYMBOL[3], EditActions.ACTION_ADD_SYMBOL[2],
			EditActions.ACTION_FILL_TERRITORY_BLACK, EditActions.ACTION_FILL_TERRITORY_WHITE};

	private GameView gameView;
	private Game game;
	private UserSelection selection;

	private final BoardMetrics metrics = new BoardMetrics();
	private final ScreenContext context = new ScreenContext();
	/**
	 * Corner of the laid out diagram in the component, from the last paint.
	 */
	private double offsetX;
	private double offsetY;
	/**
	 * Point where the mouse was pressed on the board; null when outside it.
	 */
	private BoardPosition dragStart;
	private BoardPosition dragEnd;

	public ScreenBoard() {
		metrics.setFitToArea(true);
		metrics.setInteractive(true);
		// Exceptions and the title are shown by the panels around the board.
		metrics.setPlainBoard(true);
		metrics.addSettingChangeListener(repainter);
		MouseHandler mh = new MouseHandler();
		addMouseListener(mh);
		addMouseMotionListener(mh);
		setOpaque(true);
	}

	public GameView getGameView() {
		return gameView;
	}

	/**
	 * Listeners move from the old view, its game and selection to the new ones.
	 */
	public void setGameView(GameView view) {
		if (gameView != null) {
			gameView.removeChangeListener(viewListener);
			gameView.removeGameViewChangeListener(viewListener);
		}
		if (selection != null)
			selection.removeUserSelectionListener(repainter);
		gameView = view;
		selection = null;
		if (gameView != null) {
			gameView.addChangeListener(viewListener);
			gameView.addGameViewChangeListener(viewListener);
			selection = gameView.getSelection();
			selection.addUserSelectionListener(repainter);
		}
		setGame(gameView != null ? gameView.getGame() : null);
	}

	private void setGame(Game g) {
		if (game != null) {
			game.removeGameChangeListener(repainter);
			game.removeGameStyleListener(repainter);
		}
		game = g;
		if (game != null) {
			game.addGameChangeListener(repainter);
			game.addGameStyleListener(repainter);
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		Diagram d = gameView != null ? gameView.getCurrentDiagram() : null;
		if (d == null)
			return;
		context.paint(g, g2 -> {
			metrics.setDiagram(d);
			metrics.setPrintSize(new Dimension(getWidth(), getHeight()));
			metrics.updateDerived(context);
			PaintArea all = metrics.findArea("AREA_DIAGRAM");
			// The diagram is centred, on whole pixels.
			offsetX = Math.floor((getWidth() - all.getWidth()) / 2);
			offsetY = Math.floor((getHeight() - all.getHeight()) / 2);
			g2.translate(offsetX, offsetY);
			metrics.paintBoard(context, getExtra(d));
		});
	}

	/**
	 * The selection drawn over the board and, unless the game's variation style (ST) hides them,
	 * the letters of the continuations of the current node, which the keys a, b ... go to.
	 */
	private BoardExtra getExtra(Diagram d) {
		BoardExtra ext = new BoardExtra();
		Node node = gameView.getCurrentNode();
		if ((game.getVariationStyle() & 2) == 0 && node != null) {
			for (int ct = 0; ct <= node.getChildCount(); ct++) {
				Variation var = ct == 0 ? null : node.getVariationAt(ct - 1);
				Node next = ct == 0 ? node.getNext() : var.getChildCount() > 0 ? var.getNodeAt(0) : null;
				BoardMove move = next != null ? next.getBoardMove() : null;
				String lbl = SgfTextUtil.variation2Char(ct);
				if (move != null && lbl != null && move.getPosition().isBoard(d))
					ext.createItem(d, move.getPosition()).setNavigationLabel(lbl);
			}
		}
		if (selection != null) {
			if (!selection.getArea().isEmpty())
				ext.setAreas(selection.getArea());
			if (!selection.getPoint().isEmpty())
				ext.setPoints(selection.getPoint());
			ext.setSelected(new HashSet<BoardObject>(selection.getObjects()));
		}
		return ext;
	}

	/**
	 * The board point under the component location; null off the board or before the first paint.
	 */
	private BoardPosition getPosition(MouseEvent e) {
		Diagram d = metrics.getDiagram();
		if (d == null)
			return null;
		double x = e.getX() - offsetX;
		double y = e.getY() - offsetY;
		int px = (int) Math.round(metrics.invertBoardX(x));
		int py = (int) Math.round(metrics.invertBoardY(y));
		if (px < 0 || py < 0 || px >= d.getXSize() || py >= d.getYSize())
			return null;
		return BoardPosition.getPosition(px, py);
	}

	/**
	 * Selects the points from dragStart to dragEnd: a single point, or the rectangle between
	 * them, with the objects the current node has there.
	 */
	private void select() {
		Node node = gameView.getCurrentNode();
		ComplexArea area = new ComplexArea(BoardArea.getArea(dragStart, dragEnd).getPointSet());
		if (dragStart == dragEnd) {
			selection.setPoint(area);
			selection.setArea(new ComplexArea());
		} else {
			selection.setPoint(new ComplexArea());
			selection.setArea(area);
		}
		List<BoardObject> objs = new ArrayList<BoardObject>();
		if (node != null)
			game.findObjectsInArea(node, node, area, true, objs);
		selection.setObjects(objs);
		selection.setAutomaticSelection(false);
		selection.fireUserSelectionModified();
	}

	/**
	 * Runs the action of the edit mode on the selection and clears the selected points.
	 */
	private void applyEditMode() {
		int mode = gameView.getBoardEditMode();
		String name = null;
		for (int ct = 0; ct < EditActions.EDIT_MODES.length; ct++)
			if (EditActions.EDIT_MODES[ct] == mode)
				name = MODE_ACTIONS[ct];
		if (name == null)
			return;
		ActionBase act = gameView.getActions().getAction(name);
		if (act.canDo())
			act.actionPerformed(null);
		selection.setPoint(new ComplexArea());
		selection.setArea(new ComplexArea());
		selection.fireUserSelectionModified();
	}

	private class MouseHandler extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			requestFocusInWindow();
			dragStart = null;
			if (gameView == null || game == null || e.getButton() != MouseEvent.BUTTON1)
				return;
			gameView.editingStopped(null);
			dragStart = getPosition(e);
			dragEnd = dragStart;
			if (dragStart != null)
				select();
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (dragStart == null)
				return;
			BoardPosition pos = getPosition(e);
			if (pos != null && pos != dragEnd) {
				dragEnd = pos;
				select();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (dragStart == null || e.getButton() != MouseEvent.BUTTON1)
				return;
			dragStart = null;
			applyEditMode();
		}
	}

	/**
	 * Repaints on any change of the game, its style, the selection or the typography.
	 */
	private class Repainter implements GameChangeListener, GameStyleListener, UserSelectionListener,
			SettingChangeListener {
		@Override
		public void gameModified(GameChangeEvent evt) {
			repaint();
		}

		@Override
		public void gameStyleChange() {
			repaint();
		}

		@Override
		public void selectionModified(UserSelectionEvent evt) {
			repaint();
		}

		@Override
		public void settingChanged(SettingChangeEvent e) {
			repaint();
		}
	}

	private final Repainter repainter = new Repainter();

	private class ViewListener extends GameCursorListener implements GameViewChangeListener {
		@Override
		public void gameChanged(Game g) {
			setGame(gameView.getGame());
		}

		@Override
		public void currentNodeChanged(Node oldNode, Node newNode) {
			repaint();
		}

		@Override
		public void nextColorChanged(int newColor) {
			repaint();
		}

		@Override
		public void boardOptionsChanged() {
			metrics.setBoardOptions(UserSettings.getSettings().getBoardOptions());
			repaint();
		}

		@Override
		public void boardEditModeChanged(int newBoardEditMode) {
		}
	}

	private final ViewListener viewListener = new ViewListener();

	/**
	 * Paints on the Graphics2D of a component.
	 */
	static class ScreenContext extends GraphicsMediaContext {
		ScreenContext() {
			super(new CachedBoardMetrics.ImageConfiguration(0));
		}

		/**
		 * Paints on an antialiased copy of g, which is the graphics of the context meanwhile.
		 */
		void paint(Graphics g, Consumer<Graphics2D> painter) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				setGraphics(g2);
				painter.accept(g2);
			} finally {
				setGraphics(null);
				g2.dispose();
			}
		}
	}
}
