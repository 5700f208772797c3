package net.alromex.sgf.search;

import java.util.List;

import lombok.EqualsAndHashCode;

import net.alromex.engine.board.PartialBoard;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramSource;
import net.alromex.util.ObjectIntHashMap;

/**
 * helper class to cache some info about partial diagrams specified in SGF as
 * part of search setup.
 */
@EqualsAndHashCode
public abstract class MatchDiagramSource implements DiagramSource {

    /** position before any deviations made */
    private final AbstractBoard board;

    /** continuation sequence (or null, if none specified) */
    private SearchDeviation dev;

    /** cached counts of continuation moves for each color */
    private ObjectIntHashMap<BoardPosition> wcont;
    private ObjectIntHashMap<BoardPosition> bcont;
    /**
     * Valid only while hashOk is true.
     */
    private long rotatedMinHash;

    /** true, if board with full continuation was created and hash computed */
    private boolean hashOk;

    /**
     * cached diagram, reset whenever the continuation changes
     */
    protected Diagram diag;

    /**
     * constructor keeps the initial board
     *
     * @param b initial board
     */
    public MatchDiagramSource(AbstractBoard b) {
        board = b;
    }

    public MatchDiagramSource(AbstractBoard b, SearchDeviation d) {
        this(b);
        dev = d;
    }

    /**
     * returns board before any deviations have been made
     *
     * @return board as of prior to any deviations
     */
    public AbstractBoard getStartBoard() {
        return board;
    }

    /**
     * start board + moves (if present for this instance); only the first move
     * is played with captures
     *
     * @return start board, or a board with the moves played
     */
    public AbstractBoard getScreenBoard() {
        AbstractBoard b = board;
        if (dev != null) {
            b = playMoves(b, dev, false);
        }
        return b;
    }

    /**
     * creates board with continuation, if any, included. board is re-played
     * with captures
     *
     * @return board with full continuation
     */
    public AbstractBoard getContinuationBoard() {
        AbstractBoard b = board;
        if (dev != null) {
            b = playMoves(b, dev, true);
        }
        // Moves are replayed on every call; only the hash is cached, until continuationChanged
        // clears hashOk.
        if (!hashOk) {
            rotatedMinHash = b.moveHashRotatedMin();
            hashOk = true;
        }
        return b;
    }

    public long getBoardHash() {
        if (!hashOk) {
            getContinuationBoard(); // force rotatedMinHash compute, if necessary
        }
        return rotatedMinHash;
    }

    @Override
    public synchronized BoardArea getSelected() {
        return board.getSelectedArea();
    }

    /**
     * return the search deviation for this source or null
     *
     * @return search deviation
     */
    public SearchDeviation getSearchDeviation() {
        return dev;
    }

    protected void setSearchDeviation(SearchDeviation d) {
        dev = d;
        // A new deviation invalidates the cached hash and diagram.
        continuationChanged();
    }

    /**
     *
     * @return list of move setups from SearchDeviation, or null if none
     */
    public synchronized List<BoardSetup> getMoveList() {
        if (dev == null) {
            return null;
        }
        return dev.getMoveList();
    }

    // counts of continuation positions: 2 = white, 1 = black,
    // any other color gives both combined
    public synchronized ObjectIntHashMap<BoardPosition> getFollowupCounts(int color) {
        if (color == 2) {
            return wcont;
        } else if (color == 1) {
            // Only color 1 or 2 picks a single map. For any other color, both maps are combined
            // into wcont.clone() rather than into wcont itself. When just one map exists, that map
            // is returned, and null when neither does.
            return bcont;
        } else if (wcont != null) {
            if (bcont != null) {
                ObjectIntHashMap<BoardPosition> res = wcont.clone();
                res.addAll(bcont, true);
                return res;
            } else {
                return wcont;
            }
        } else {
            return bcont;
        }
    }

    /**
     * Maps are created on first use for color 1 or 2 only; any other color gives null, and callers
     * then skip the update.
     */
    private synchronized ObjectIntHashMap<BoardPosition> createCount(int color) {
        ObjectIntHashMap<BoardPosition> cont;
        if (color == 2) {
            if (wcont == null) {
                wcont = new ObjectIntHashMap<>();
            }
            cont = wcont;
        } else if (color == 1) {
            if (bcont == null) {
                bcont = new ObjectIntHashMap<>();
            }
            cont = bcont;
        } else {
            cont = null;
        }
        return cont;
    }

    public synchronized void addFollowups(int color, ObjectIntHashMap<BoardPosition> newCounts) {
        // Null or empty counts return early, so no empty map gets created for the color.
        if (newCounts == null || newCounts.size() == 0) {
            return;
        }
        ObjectIntHashMap<BoardPosition> cont = createCount(color);
        if (cont != null) {
            // Unlike addContinuations, this does not call continuationChanged, so the cached hash
            // and diagram are kept.
            cont.addAll(newCounts, true);
        }
    }

    protected synchronized void continuationChanged() {
        hashOk = false;
        diag = null;
    }

    /**
     * - add counts for continuation moves
     *
     * @param color
     * @param pos
     * @param count
     */
    public synchronized void addContinuations(int color, BoardPosition pos, int count) {
        ObjectIntHashMap<BoardPosition> cont = createCount(color);
        if (cont != null) {
            cont.put(pos, count, true);
            continuationChanged();
        }
    }

    protected synchronized void clearContinuation() {
        // Afterwards getFollowupCounts returns null for every color until counts are added again.
        wcont = null;
        bcont = null;
        continuationChanged();
    }

    /**
     * Return "continuation" board given initial board setup and list of moves to
     * play.
     *
     * @param mpos initial position
     * @param sdev move deviation
     * @param capture flag -- true=re-play with captures, false=only the first
     *        move captures
     *
     * @return board snapshot with moves played
     */
    protected PartialBoard playMoves(AbstractBoard mpos, SearchDeviation sdev, boolean capture) {
        PartialBoard bb = PartialBoard.snapshotBoard(mpos);
        for (int ct = 0; ct < sdev.getLength(); ct++) {
            // The first move is always played with captures; with capture false, later moves skip
            // captures and a rejected move does not stop the rest.
            if (capture || ct == 0) {
                bb.makeMove(sdev.getColor(ct), sdev.getX(ct), sdev.getY(ct));
            } else if (!bb.makeMoveNocapture(sdev.getColor(ct), sdev.getX(ct), sdev.getY(ct), false)) {
                // result ignored, remaining moves are still played
            }
        }
        return bb;
    }

    /**
     * infer continuation color from the last deviation move
     *
     * @return color to play (or 0 if unknown)
     */
    public int getContinuationColor() {
        // A null or empty deviation gives 0, meaning unknown.
        if (dev == null || dev.getLength() == 0) {
            return 0;
        }
        // The side to continue is the one after the last deviation move.
        return SGFUtil.getAlternateColor(dev.getColor(dev.getLength() - 1));
    }

    /**
     * check whether the first move has the given color, or, without a
     * deviation, whether there are followup counts for it.
     *
     * @param color color to check
     * @return true if the color matches
     */
    public boolean containsStartColor(int color) {
        // Without deviation moves, the answer depends on non-empty followup counts; a color other
        // than 1 or 2 checks both colors combined.
        if (dev == null || dev.getLength() == 0) {
            ObjectIntHashMap<BoardPosition> counts = getFollowupCounts(color);
            return counts != null && counts.size() > 0;
        }
        return getSearchDeviation().getColor(0) == color;
    }

}
