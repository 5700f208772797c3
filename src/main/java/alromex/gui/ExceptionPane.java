package alromex.gui;

import alromex.gui.view.BoardMetrics;
import alromex.gui.view.PaintArea;

import java.awt.Graphics;
import java.awt.Insets;

import net.alromex.sgf.view.Diagram;

/**
 * The exceptions of the current diagram ("8 at 2", "11 pass" ...), laid out as under a printed
 * diagram, with stones of the move icon size, and wrapped to the width of the panel.
 */
public class ExceptionPane extends GamePane {
	private final BoardMetrics metrics = new BoardMetrics();
	private final ScreenBoard.ScreenContext context = new ScreenBoard.ScreenContext();

	public ExceptionPane() {
		metrics.addSettingChangeListener(e -> repaint());
	}

	/**
	 * The exceptions are painted from the view's current diagram.
	 */
	@Override
	protected void showNode() {
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		GameView view = getGameView();
		Diagram d = view != null ? view.getCurrentDiagram() : null;
		if (d == null || d.getExceptions().isEmpty())
			return;
		context.paint(g, g2 -> {
			metrics.setDiagram(d);
			metrics.getStyle().setGridSize(GuiSettings.getGuiSettings().getMoveIconSize());
			metrics.updateDerived(context);
			PaintArea area = metrics.findArea("AREA_EXCEPTION");
			Insets in = getInsets();
			area.setWidth(context, getWidth() - in.left - in.right);
			g2.translate(in.left, in.top);
			area.draw(context, null);
		});
	}
}
