/*
 * Shows a row of list columns inside a horizontally scrolling panel, where selecting a non-leaf
 * row in one column opens that row's child model as a new column to its right and drops any deeper
 * columns. Each column shows its ColumnModel through a MoveSelectionProxy, so the selection
 * follows rows that a SortedListModel moves. The panel listens to the selection of every column
 * list, rebuilds the columns after it, and reports each change to registered
 * BrowseSelectionListeners. Arrow keys move focus between neighbouring columns, and Enter or a
 * double click passes the row to the model's doubleClick.
 */
package alromex.gui.browse;

import alromex.gui.util.SortedListModel;
import alromex.gui.util.VerticalScollingPane;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *
 * Generic Browser with a list for each column. The implementation is abstracted
 * via the ColumnModel, allowing a browser to be built for a wide variety of
 * data structures.
 *
 */
public class BrowsePanel extends JPanel implements ListSelectionListener {

    /**
     * Entry i is always the i-th child of rowPanel, because addColumn and removeColumn change both
     * at the same index; index 0 is the root column.
     */
    protected ArrayList<Column> columns = new ArrayList();

    /**
     * Holds BrowseSelectionListener registrations; it is transient, so it is not written out when
     * the panel is serialized.
     */
    private final transient EventListenerList selectionListenerList = new EventListenerList();

    // list model proxy that keeps the selection on rows moved by the underlying model
    class MoveSelectionProxy<E> extends AbstractListModel<E> implements ListDataListener {

        ListModel<E> model;
        ListSelectionModel selection;

        /**
         * The proxy adds itself to the wrapped model's listeners here, so it stays attached until
         * dispose is called.
         */
        MoveSelectionProxy(ListModel<E> m, ListSelectionModel sm) {
            this.model = m;
            this.selection = sm;
            model.addListDataListener(this);
        }

        /**
         * After dispose, getSize returns 0 and getElementAt returns null, so a detached proxy
         * reads as an empty list.
         */
        public void dispose() {
            if (model != null) {
                model.removeListDataListener(this);
            }
            this.model = null;
            this.selection = null;
        }

        @Override
        public int getSize() {
            if (model == null) {
                return 0;
            }
            return model.getSize();
        }

        @Override
        public E getElementAt(int index) {
            if (model == null) {
                return null;
            }
            return model.getElementAt(index);
        }

        @Override
        public void intervalAdded(ListDataEvent e) {
            // The event is passed on unchanged, because the proxy has the same rows and indices as
            // the wrapped model.
            ListDataListener list[] = this.getListDataListeners();
            for (ListDataListener listener : list) {
                listener.intervalAdded(e);
            }
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            // A ListDataMove is a removal that also carries the block's new position. If the
            // lowest selected index lies in the moved block, it is reselected at the same offset
            // inside the block's new place. For example, rows 4..6 moved to position 1 with row 5
            // selected gives 1 + 5 - 4 = 2. Index0 and index1 may come in either order, hence the
            // min and max.
            if (e instanceof SortedListModel.ListDataMove) {
                SortedListModel.ListDataMove move = (SortedListModel.ListDataMove) e;

                int sinx = selection.getMinSelectionIndex();
                int smin = Math.min(move.getIndex0(), move.getIndex1());
                int smax = Math.max(move.getIndex0(), move.getIndex1());
                if ((sinx >= smin && sinx <= smax)) {
                    int np = move.getNewPos() + sinx - smin;
                    selection.setSelectionInterval(np, np);
                }
            }

            ListDataListener list[] = this.getListDataListeners();
            for (ListDataListener listener : list) {
                listener.intervalRemoved(e);
            }
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            ListDataListener list[] = this.getListDataListeners();
            for (ListDataListener listener : list) {
                listener.contentsChanged(e);
            }
        }
    }

    static class VerticalScroll extends VerticalScollingPane {

        public VerticalScroll() {
        }

        // horizontal scrolling snaps to column edges
        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            // For horizontal scrolling, the result is the pixel distance to the next column edge;
            // all other scrolling moves 1 pixel per unit.
            if (orientation == SwingConstants.HORIZONTAL) {
                Component comp[] = getComponents();
                if (comp.length == 0) {
                    return 0;
                }

                Component c = getComponentAt(visibleRect.getLocation());
                if (direction > 0) // scroll right
                {
                    Component last = comp[comp.length - 1];

                    // how much scrolling to the right is possible?
                    int maxInc = (int) ((last.getX() + last.getWidth()) - (visibleRect.getX() + visibleRect.getWidth()));
                    if (maxInc <= 0) {
                        return 0;
                    }

                    // how much right of component edge is visible?
                    // scroll this much or maximum right
                    int x = c.getX();
                    int inc = c.getWidth();
                    // For example, a column at x=200 with width 150 in a view starting at 250
                    // gives 150 - 50 = 100, which brings that column's right edge to the view's
                    // left edge.
                    if (x < visibleRect.getX()) { // partially scrolled
                        inc = (int) (c.getWidth() - (visibleRect.getX() - x));
                    }
                    return Math.min(inc, maxInc);
                } else { // scroll left
                    Component first = comp[0];
                    if (first.getX() >= visibleRect.getX()) { // already flush left
                        return 0;
                    }

                    int x = c.getX();
                    // For example, a column at x=180 in a view starting at 250 scrolls left by 70,
                    // so its left edge lines up with the view.
                    if (x < visibleRect.getX()) { // partially scrolled, snap to left edge
                        return (int) (visibleRect.getX() - x);
                    }

                    // otherwise snap to the component on the left
                    for (int ct = 1; ct < comp.length; ct++) {
                        if (comp[ct] == c) {
                            return comp[ct - 1].getWidth();
                        }
                    }
                }
            }
            return 1;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // A block scroll uses the same rule as a unit scroll, so paging also moves by one
            // column edge at a time.
            return getScrollableUnitIncrement(visibleRect, orientation, direction);
        }
    }

    /**
     * Pairs one ColumnModel with its scroll pane and list. If the model is null, the list keeps
     * its default empty model and no proxy is made.
     */
    protected class Column<E> {

        JScrollPane scroll;
        JList<E> list;
        ColumnModel model;
        MoveSelectionProxy<E> proxy;

        Column(final ColumnModel m) {
            this.model = m;
            scroll = new JScrollPane();
            scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            // locationToIndex returns the nearest cell even for a point below the last row, so the
            // bounds check shows no tooltip in the empty space under the list.
            list = new JList() {
                public String getToolTipText(MouseEvent evt) {
                    int index = locationToIndex(evt.getPoint());
                    if (index < 0) {
                        return null;
                    }
                    Rectangle b = getCellBounds(index, index);
                    if (evt.getPoint().getY() > b.getY() + b.getHeight()) {
                        return null;
                    }
                    return model.getToolTip(index);
                }
            };
            // valueChanged and the move handling in the proxy each read only one selected index.
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            if (m != null) {
                BrowseCellRenderer r = m.getRenderer();
                r.setParentComponent(BrowsePanel.this);
                r.configureList(list);
                list.setCellRenderer(r);
                // The list shows the proxy rather than the model, so that rows moved by the model
                // keep their selection.
                proxy = new MoveSelectionProxy(m, list.getSelectionModel());
                list.setModel(proxy);
            }
            scroll.getViewport().setView(list);
            if (model != null) {
                JComponent header = model.getHeader(list);
                if (header != null) {
                    scroll.setColumnHeaderView(header);
                }
            }

            MouseListener mouseListener = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        // locationToIndex gives the row nearest the click, or -1 for an empty
                        // list, and the model gets that value as it is.
                        int index = list.locationToIndex(e.getPoint());
                        model.doubleClick(index);
                    }
                }
            };
            list.addMouseListener(mouseListener);

            // Left and Right move focus to the neighbouring column and select its first row if
            // nothing is selected there; Enter acts like a double click on the selected row.
            InputMap input = list.getInputMap(JComponent.WHEN_FOCUSED);
            input.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), COLUMN_LEFT);
            input.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), COLUMN_RIGHT);
            input.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ACTIVATE);
            ActionMap act = list.getActionMap();
            act.put(COLUMN_LEFT, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The column's position is looked up each time, because columns to the right
                    // are added and removed while this column lives on.
                    int inx = columns.indexOf(Column.this);
                    if (inx <= 0) {
                        return;
                    }
                    JList<?> lst = columns.get(inx - 1).list;
                    if (lst.getSelectedIndex() < 0) {
                        lst.setSelectedIndex(0);
                    }
                    lst.requestFocus();
                }
            });
            act.put(COLUMN_RIGHT, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int inx = columns.indexOf(Column.this);
                    if (inx >= columns.size() - 1) {
                        return;
                    }
                    JList<?> lst = columns.get(inx + 1).list;
                    if (lst.getSelectedIndex() < 0) {
                        lst.setSelectedIndex(0);
                    }
                    lst.requestFocus();
                }
            });
            act.put(ACTIVATE, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int inx = list.getSelectedIndex();
                    if (inx < 0) {
                        return;
                    }
                    model.doubleClick(inx);
                }
            });

        }

        public void dispose() {
            proxy.dispose();
            this.model = null;
        }
    }

    /**
     * These keys link each column's InputMap entries to the matching ActionMap actions.
     */
    static final String COLUMN_LEFT = "COLUMN_LEFT";
    static final String COLUMN_RIGHT = "COLUMN_RIGHT";
    static final String ACTIVATE = "ACTIVATE";

    /**
     * Creates new form BrowsePanel
     */
    public BrowsePanel() {
        // No column exists until setRootColumn is called.
        initComponents();
    }

    /**
     * Searches list of columns for the column that holds the given JList.
     */
    private int findColumn(JList<?> lst) {
        // Lists are matched by identity, so only the exact list of a column counts.
        for (int ct = 0; ct < columns.size(); ct++) {
            Column<?> c = columns.get(ct);
            if (c.list == lst) {
                return ct;
            }
        }
        return -1;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // The panel registers as a selection listener only in addColumn, so the source is a column
        // list.
        JList<?> lst = (JList<?>) evt.getSource();
        int cInx = findColumn(lst);
        if (cInx < 0) {
            return;
        }
        Column<?> c = columns.get(cInx);

        // is there an existing child column that matches?
        int sinx = c.list.getSelectedIndex();

        ColumnModel newModel = null;
        // The child model is looked up before anything is removed. If the next column already
        // shows that same model, as judged by identity, the method returns early and keeps that
        // column and everything after it. The size check skips an index the model no longer has.
        if ((sinx >= 0) && (c.model.getSize() > sinx) && !c.model.isChildLeaf(sinx)) {
            newModel = c.model.getChildModel(sinx);
        }
        if ((newModel != null) && (columns.size() > cInx + 1)) {
            Column<?> cc = columns.get(cInx + 1);
            if ((cc != null) && (cc.model == newModel)) {
                return;
            }
        }

        // remove child columns
        removeColumnsFrom(cInx + 1);
        fireSelectionChange(new BrowseSelectionEvent(this, c.model, cInx, sinx));
        if (sinx < 0) {
            return;
        }

        if (!c.model.isChildLeaf(sinx)) {
            // addColumn may set the new column's default selection, which calls valueChanged again
            // for that column, so a chain of default selections can open several columns at once.
            addColumn(newModel);
            Column<?> cc = columns.get(cInx + 1);
            // The new scroll pane has no laid-out bounds until validate runs, and
            // scrollRectToVisible needs those bounds to bring it into view.
            rowScrollPane.validate();
            rowPanel.scrollRectToVisible(cc.scroll.getBounds());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        rowScrollPane = new JScrollPane();
        // VerticalScroll provides the column-snapping scroll increments for this row.
        rowPanel = new VerticalScroll();

        rowScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        rowScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.LINE_AXIS));
        rowScrollPane.setViewportView(rowPanel);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(rowScrollPane, GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(rowScrollPane, GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Removes the view and the list entry at the same index, detaches the panel's listener, and
     * lets the column unhook its proxy from the model.
     */
    private void removeColumn(int inx) {
        rowPanel.remove(inx);
        Column<?> c = columns.remove(inx);
        c.list.removeListSelectionListener(this);
        c.dispose();
        rowScrollPane.revalidate();
    }

    private void removeColumnsFrom(int inx) {
        // Every pass removes the column at inx while later ones shift down, running size - inx
        // times; inx 0 clears every column.
        for (int ct = columns.size() - 1; ct >= inx; ct--) {
            removeColumn(inx);
        }
    }

    private void addColumn(ColumnModel model) {
        Column c = new Column(model);
        columns.add(c);

        // The listener is added before the default selection is set, so valueChanged handles that
        // selection and can open child columns.
        c.list.addListSelectionListener(this);
        rowPanel.add(c.scroll);
        rowScrollPane.revalidate();
        if (model != null) {
            int inx = model.getDefaultSelectionIndex();
            c.list.setSelectedIndex(inx);
            if (inx >= 0) {
                c.list.ensureIndexIsVisible(inx);
            }
        }
    }

    public ColumnModel getRootColumn() {
        // Before setRootColumn has run, columns is empty and ArrayList.get(0) throws
        // IndexOutOfBoundsException.
        return columns.get(0).model;
    }

    public void setRootColumn(ColumnModel model) {
        // Replaces every column with a single root column for the new model.
        removeColumnsFrom(0);
        addColumn(model);
    }

    public void addBrowseSelectionListener(BrowseSelectionListener listener) {
        selectionListenerList.add(BrowseSelectionListener.class, listener);
    }

    public void removeBrowseSelectionListener(BrowseSelectionListener listener) {
        selectionListenerList.remove(BrowseSelectionListener.class, listener);
    }

    private void fireSelectionChange(BrowseSelectionEvent evt) {
        if (selectionListenerList.getListenerCount() == 0) {
            return;
        }
        Object[] listeners = selectionListenerList.getListenerList();
        // The listener array stores class and listener in pairs, and walking it from the end
        // notifies the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == BrowseSelectionListener.class) {
                ((BrowseSelectionListener) listeners[i + 1]).browseSelectionChange(evt);
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel rowPanel;
    private JScrollPane rowScrollPane;
    // End of variables declaration//GEN-END:variables

    /**
     * Returns number of Browser columns
     */
    public int getColumnCount() {
        // The count includes the root column and every child column opened by selections.
        return columns.size();
    }

    /**
     * Returns column model for selected column.
     */
    public ColumnModel getColumnModel(int inx) {
        // Index 0 is the root column and higher indices lie further to the right; an index out of
        // range throws from ArrayList.get.
        Column<?> c = columns.get(inx);
        return c.model;
    }

    /**
     * Returns JList for selected column.
     */
    public JList getColumnList(int inx) {
        // The returned list is the one the panel listens to, so changing its selection rebuilds
        // the columns after it.
        Column<?> c = columns.get(inx);
        return c.list;
    }
}
