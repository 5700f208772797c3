package alromex.gui.browse;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Model of one column of a BrowsePanel: the rows of the column, and for each row the model of the
 * column that opens to its right.
 */
public interface ColumnModel extends ListModel {

    /**
     * Renderer of the rows of this column.
     */
    BrowseCellRenderer getRenderer();

    /**
     * Header shown above the column's list, or null for none.
     */
    JComponent getHeader(JList list);

    /**
     * Tooltip of the row, or null.
     */
    String getToolTip(int index);

    /**
     * Called on a double click or Enter on the row; index is -1 for a click in an empty list.
     */
    void doubleClick(int index);

    /**
     * True when the row opens no child column.
     */
    boolean isChildLeaf(int index);

    /**
     * Model of the column opened by the row.
     */
    ColumnModel getChildModel(int index);

    /**
     * Row selected when the column is added, -1 for none.
     */
    int getDefaultSelectionIndex();
}
