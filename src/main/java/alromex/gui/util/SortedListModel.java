package alromex.gui.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * List model keeping its items in comparator order. An item whose sort key changes moves to its
 * new place; listeners get a {@link ListDataMove} removal of the old rows followed by an addition
 * at the new place.
 */
public class SortedListModel<E> extends AbstractListModel<E> {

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

    private final List<E> items = new ArrayList<>();

    private final Comparator<? super E> comparator;

    public SortedListModel(Comparator<? super E> comparator) {
        this.comparator = comparator;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public E getElementAt(int index) {
        return items.get(index);
    }

    /**
     * Inserts the item at its sorted place, after equal items.
     */
    public void add(E item) {
        int pos = insertPos(item);
        items.add(pos, item);
        fireIntervalAdded(this, pos, pos);
    }

    /**
     * Moves the item at index to its sorted place after its sort key has changed.
     */
    public void itemChanged(int index) {
        E item = items.remove(index);
        int pos = insertPos(item);
        items.add(pos, item);
        if (pos == index) {
            fireContentsChanged(this, index, index);
            return;
        }
        ListDataMove move = new ListDataMove(this, index, index, pos);
        for (ListDataListener l : getListDataListeners()) {
            l.intervalRemoved(move);
        }
        fireIntervalAdded(this, pos, pos);
    }

    private int insertPos(E item) {
        int pos = 0;
        while (pos < items.size() && comparator.compare(items.get(pos), item) <= 0) {
            pos++;
        }
        return pos;
    }
}
