package alromex.gui.browse;

import java.util.EventObject;

import lombok.Getter;

/**
 * Tells that the selection in a column of a BrowsePanel has changed.
 */
@Getter
public class BrowseSelectionEvent extends EventObject {

    /**
     * Model of the column whose selection changed.
     */
    private final transient ColumnModel columnModel;
    /**
     * Index of the column, 0 for the root column.
     */
    private final int column;
    /**
     * Selected row, -1 when the selection was cleared.
     */
    private final int index;

    public BrowseSelectionEvent(Object source, ColumnModel model, int column, int index) {
        super(source);
        this.columnModel = model;
        this.column = column;
        this.index = index;
    }
}
