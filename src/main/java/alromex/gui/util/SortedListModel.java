package alromex.gui.util;

import javax.swing.event.ListDataEvent;

/**
 * The event of a list model that keeps its items sorted: an item whose sort key changes moves to
 * its new place, and listeners get a {@link ListDataMove} removal of the old rows followed by an
 * addition at the new place.
 */
public class SortedListModel {

    /**
     * Removal event of a moved block of rows: index0 and index1 are the old rows, getNewPos the
     * row the first of them has after the move.
     */
    public static class ListDataMove extends ListDataEvent {

        private final int newPos;

        public ListDataMove(Object source, int index0, int index1, int newPos) {
            super(source, INTERVAL_REMOVED, index0, index1);
            this.newPos = newPos;
        }

        public int getNewPos() {
            return newPos;
        }
    }
}
