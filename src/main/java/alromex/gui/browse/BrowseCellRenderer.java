package alromex.gui.browse;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renderer of the rows of a browser column. The browser gives it its own component as parent and
 * lets it configure each list it renders.
 */
public class BrowseCellRenderer extends DefaultListCellRenderer {

    /**
     * The browser that shows the lists.
     */
    protected Component parentComponent;

    public void setParentComponent(Component parent) {
        parentComponent = parent;
    }

    /**
     * Prepares a column's list before the renderer is set on it. The plain renderer needs nothing;
     * renderers of other row kinds set the list up here.
     */
    public void configureList(JList list) {
    }
}
