/*
 * Tells an enclosing scroll pane how to fit this panel: the viewport starts at the preferred size,
 * the panel's height is stretched to the viewport, and scroll steps are one pixel or one visible
 * page.
 */
package alromex.gui.util;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Panel whose height follows the viewport, so that it scrolls only sideways.
 */
public class VerticalScollingPane extends JPanel implements Scrollable {

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 1;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A block step moves by the whole visible extent in the scrolled direction, e.g. 300
        // pixels for a view 300 pixels wide.
        return orientation == SwingConstants.HORIZONTAL ? visibleRect.width : visibleRect.height;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Keeping the preferred width lets a panel wider than the view get a horizontal scroll
        // bar.
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return true;
    }
}
