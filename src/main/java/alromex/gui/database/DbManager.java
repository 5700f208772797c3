/*
 * Holds the folder of SGF games that position searches run over, along with an in-memory copy of
 * its games, in one shared instance. getSource reads the copy lazily and setFolder drops it, so a
 * new folder is read at its next use. searchPosition drives a search from the GUI. It first asks
 * for a folder if none is set. It then runs search on a worker thread behind a modal progress
 * dialog fed by a SearchStatus, and lists the hits, from which openHit opens a game at the node
 * found. showStatusDialog shows the folder and its game count and lets the user pick another.
 */
package alromex.gui.database;

import alromex.gui.FrameManager;
import alromex.gui.GameView;
import alromex.gui.GuiUtil;
import alromex.gui.Utilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import lombok.Getter;

import net.alromex.database.GameDatabaseError;
import net.alromex.database.memcache.CachedSearch;
import net.alromex.database.memcache.MemCacheSource;
import net.alromex.database.memcache.MemCacheSource.CachedGame;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.SearchResult;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.util.CancelStatus;

/**
 * The game collection of the position search: the SGF files of one folder, read into memory on
 * the first search.
 */
public class DbManager {
    /**
     * The one instance, created on the first call of getDbManager.
     */
    private static DbManager manager;

    /**
     * The folder searched; null when none is chosen.
     */
    private @Getter File folder;

    /**
     * The games of the folder, read on the first search after the folder was set.
     */
    private MemCacheSource<CachedGame, CachedGame> source;

    /**
     * Synchronized so that two threads calling at once get the same instance.
     */
    public static synchronized DbManager getDbManager() {
        if (manager == null) {
            manager = new DbManager();
        }
        return manager;
    }

    /**
     * Sets the folder to search; its games are read again at the next search.
     */
    public synchronized void setFolder(File dir) {
        folder = dir;
        // Dropping the cache is what makes the next search read the new folder.
        source = null;
    }

    /**
     * Synchronized with setFolder, so the folder is read once per setting even when the worker
     * thread and the event thread ask at the same time; the first caller bears the cost of
     * reading.
     */
    synchronized MemCacheSource<CachedGame, CachedGame> getSource() throws GameDatabaseError {
        if (source == null) {
            source = MemCacheSource.readFolder(folder);
        }
        return source;
    }

    /**
     * Searches the games of the folder for the stones and empty points of area in the position of
     * node n of game g.
     */
    public SearchResult search(Game g, Node n, BoardArea area, CancelStatus cancel) throws GameDatabaseError {
        // The pattern is the stones and empty points of area at node n; the search fills result
        // with its hits and is given cancel as its status.
        SearchResult result = new SearchResult(SearchPatternBoard.fromNode(g, n, area));
        new CachedSearch<>(result, getSource()).doSearch(cancel);
        return result;
    }

    /**
     * Searches the folder for the selected area of the node while a progress dialog lets the user
     * cancel, then shows the hits. Asks for the folder first when none is set.
     */
    public void searchPosition(GameView view, Node node, BoardArea area) {
        Frame parent = view.getParent();
        // With no folder set, the folder chooser is shown first; if the user leaves it without
        // choosing, folder is still null and the search is dropped.
        if (folder == null) {
            showStatusDialog();
            if (folder == null) {
                return;
            }
        }
        // The same status object is passed to the search as its CancelStatus and read by the timer
        // to show progress.
        SearchStatus status = new SearchStatus();
        JDialog progress = new JDialog(parent, text("DBSEARCH_SEARCHING", folder.getName()), true);
        JProgressBar bar = new JProgressBar();
        bar.setStringPainted(true);
        // A Swing timer polls the status every 200 ms on the event thread, so the bar updates
        // without the worker touching Swing.
        Timer update = new Timer(200, e -> {
            bar.setMaximum(status.getProgressMax());
            bar.setValue(status.getProgress());
        });
        JButton cancel = new JButton(Utilities.getString("DIALOG_CANCEL"));
        cancel.addActionListener(e -> status.cancel());
        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(bar, BorderLayout.CENTER);
        content.add(cancel, BorderLayout.SOUTH);
        progress.setContentPane(content);
        progress.pack();
        GuiUtil.adjustWindowPosition(parent, progress);

        // One-element arrays let the worker's lambda hand back its result or its error, because
        // locals used in a lambda must be effectively final.
        SearchResult[] result = new SearchResult[1];
        GameDatabaseError[] error = new GameDatabaseError[1];
        Thread worker = new Thread(() -> {
            try {
                result[0] = search(view.getGame(), node, area, status);
            } catch (GameDatabaseError e) {
                error[0] = e;
            } finally {
                // Disposing the progress dialog through invokeLater, on the event thread, ends the
                // modal setVisible below; being in finally, it runs on success, on error and on
                // any other exception.
                SwingUtilities.invokeLater(progress::dispose);
            }
        }, "searchPosition");
        worker.start();
        update.start();
        // The dialog is modal, so this call blocks while still dispatching events such as Cancel
        // and the timer, and returns once the dialog is disposed.
        progress.setVisible(true);
        update.stop();
        try {
            // join waits for the worker to end and makes its writes to result and error visible
            // here.
            worker.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and shows nothing.
            Thread.currentThread().interrupt();
            return;
        }
        // An error takes precedence over any result, so nothing is listed.
        if (error[0] != null) {
            JOptionPane.showMessageDialog(parent, error[0].getMessage(), Utilities.getString("DBSEARCH_CAP"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // A cancelled search still shows what it returned, with a text saying it was cancelled.
        showResult(view, result[0], status.isCancelled());
    }

    /**
     * A window listing the hits; a double click or "Open" shows the game of a hit at the position
     * in a window of its own.
     */
    private void showResult(GameView view, SearchResult result, boolean cancelled) {
        // Row i of the list is built from hit i, so list indexes index hits directly.
        List<SearchResult.Hit> hits = result.getHits();
        DefaultListModel<String> model = new DefaultListModel<>();
        for (SearchResult.Hit h : hits) {
            model.addElement(hitText(view.getGame(), h));
        }
        // Not modal, so the hit list can stay open while opened games are used.
        JDialog dlg = new JDialog(view.getParent(), Utilities.getString("DBSEARCH_CAP"), false);
        JList<String> list = new JList<>(model);
        // The message is filled with the number of hits, the size of the result's game list and
        // the number of games searched.
        JLabel info = new JLabel(text(cancelled ? "DBSEARCH_RESULT_CANCELLED" : "DBSEARCH_RESULT", hits.size(),
                result.getGames().size(), result.getSearchedGames()));
        JButton open = new JButton(Utilities.getString("DBSEARCH_OPEN"));
        // With no row selected the index is -1, which openHit ignores.
        open.addActionListener(e -> openHit(view, hits, list.getSelectedIndex()));
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // locationToIndex gives -1 on an empty list; on a filled list it gives the
                    // nearest row, so a double click below the last row opens the last hit.
                    openHit(view, hits, list.locationToIndex(e.getPoint()));
                }
            }
        });
        JButton close = new JButton(Utilities.getString("DIALOG_CLOSE"));
        close.addActionListener(e -> dlg.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(open);
        buttons.add(close);
        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(info, BorderLayout.NORTH);
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dlg.setContentPane(content);
        dlg.setSize(420, 360);
        GuiUtil.adjustWindowPosition(view.getParent(), dlg);
        dlg.setVisible(true);
    }

    /**
     * The text of key with the arguments put in.
     */
    private static String text(String key, Object... args) {
        // MessageFormat fills the numbered places of the text, {0}, {1} and so on, with args in
        // order.
        return MessageFormat.format(Utilities.getString(key), args);
    }

    /**
     * "game  move n  next B c3" with the next move in the coordinates of the searched board.
     */
    static String hitText(Game g, SearchResult.Hit h) {
        // A hit without a next move gets the shorter text.
        if (h.getNext() == null) {
            return text("DBSEARCH_HIT", h.getGame().getGameName(), h.getNodeIndex());
        }
        // Color 1 is shown as B and any other value as W; the point is written in the coordinates
        // of g, the searched game, not of the hit's game.
        return text("DBSEARCH_HIT_NEXT", h.getGame().getGameName(), h.getNodeIndex(),
                h.getNextColor() == 1 ? "B" : "W", SgfTextUtil.getLocationText(g, h.getNext(), false));
    }

    /**
     * Reads the file of the hit again and shows its game at the hit in a window of its own.
     */
    void openHit(GameView view, List<SearchResult.Hit> hits, int inx) {
        // -1 comes from no selection or from an empty list.
        if (inx < 0) {
            return;
        }
        SearchResult.Hit h = hits.get(inx);
        // The source's games are CachedGame objects, which keep the file and the game's index
        // within it.
        CachedGame cg = (CachedGame) h.getGame();
        try {
            // The game is read again from the file on disk, not taken from the in-memory copy.
            SGFFile sgf = new SGFFile();
            sgf.readFile(cg.getFile());
            Game g = sgf.getGame(cg.getIndex());
            // The frame is opened with no game given; the hit's game and node are set on the new
            // view afterwards.
            GameView hitView = FrameManager.getFrameManager().openInFrame(sgf, null).getGameView();
            hitView.setGame(g);
            hitView.setCurrentNode(g.getRoot().getNodeAt(h.getNodeIndex()));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(view.getParent(), text("DBSEARCH_CANNOT_OPEN", cg.getFile(),
                    e.getMessage()), Utilities.getString("DBSEARCH_CAP"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shows the folder searched and the number of its games, and lets the user choose another.
     */
    public void showStatusDialog() {
        // The active window owns the chooser; it can be null when no window of the program is
        // active.
        Window owner = javax.swing.FocusManager.getCurrentManager().getActiveWindow();
        // Starts in the current folder, or in the chooser's default folder when folder is null.
        JFileChooser chooser = new JFileChooser(folder);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(Utilities.getString("DBSEARCH_FOLDER_CAP"));
        String state = folder == null ? Utilities.getString("DBSEARCH_NO_FOLDER")
                : text("DBSEARCH_SEARCHING", folder.getAbsolutePath());
        if (folder != null) {
            try {
                // getSource reads the folder now if it has not been read yet, so opening this
                // dialog can take as long as a first search.
                state += " " + text("DBSEARCH_GAME_COUNT", getSource().getGameCount());
            } catch (GameDatabaseError e) {
                // A folder that cannot be read shows its error in place of the count.
                state += " (" + e.getMessage() + ")";
            }
        }
        // HTML with a fixed width makes long paths wrap; the text is encoded so characters in the
        // path are not taken as markup.
        chooser.setAccessory(new JLabel("<html><body style='width:160px'>"
                + GuiUtil.encodeHTMLString(state) + "</body></html>"));
        if (chooser.showDialog(owner, Utilities.getString("DBSEARCH_CHOOSE")) == JFileChooser.APPROVE_OPTION) {
            // setFolder drops the cached games, so they are read again even when the same folder
            // is chosen.
            setFolder(chooser.getSelectedFile());
        }
    }

    /**
     * Progress and cancel of one search.
     */
    static class SearchStatus extends CancelStatus {
        /**
         * Volatile because the object is used from both the worker thread and the event thread,
         * where the timer and Cancel run.
         */
        private volatile boolean cancelled;
        private volatile int progress;
        private volatile int progressMax;
        private volatile String phase;

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            // The flag is set before listeners are told, so a listener that checks isCancelled
            // sees true.
            cancelled = true;
            fireCancel();
        }

        @Override
        public String getPhase() {
            return phase;
        }

        @Override
        public void setPhase(String phase) {
            this.phase = phase;
            fireStatusUpdate();
        }

        @Override
        public int getProgress() {
            return progress;
        }

        @Override
        public void setProgress(int progress) {
            this.progress = progress;
            fireStatusUpdate();
        }

        @Override
        public int getProgressMax() {
            return progressMax;
        }

        @Override
        public void setProgressMax(int progressMax) {
            this.progressMax = progressMax;
            fireStatusUpdate();
        }

        /**
         * These callbacks do nothing here; the dialog learns of progress by polling the fields
         * from its timer.
         */
        @Override
        public void onProgress(CancelStatus src, String phase, int progress, int max) {
        }

        @Override
        public void cancelled() {
        }
    }
}
