/*
 * Keeps an opening book as a table from position hashes to BookNode entries and picks book moves
 * from it. Hashes include the side to move and, while doRotations is set, are minimised over board
 * rotations so symmetric positions share one node. selectForPlay looks up the current position,
 * uses the book with the node's use probability, gathers continuations by hashing the board after
 * each legal move, and draws one weighted by node weight. Saving and loading use a binary layout
 * of the root record, a node count, then each node.
 */
package net.alromex.engine;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import lombok.extern.java.Log;

import net.alromex.engine.board.BasicBoard;
import net.alromex.engine.board.BoardSizeInfo;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.util.LongToObjectMap;

@Log
public class TreeBook implements BookNode.NodeStore, Serializable {

    protected int sizeX, sizeY; // board size
    protected GroupBoard root;
    protected BookNode rootNode;
    protected RuleSet rule;
    protected boolean doRotations = true;
    protected LongToObjectMap<BookNode> nodes = new LongToObjectMap<>();
    protected Random rnd = new SecureRandom();

    public TreeBook(GroupBoard board) {
        root = board;
        sizeX = board.getXSize();
        sizeY = board.getYSize();
        rootNode = addNode(board);
        rootNode.getFound()[0] = 1;
        rule = board.getRules();
    }

    public int getXSize() {
        return sizeX;
    }

    public int getYSize() {
        return sizeY;
    }

    public GroupBoard getRoot() {
        return root;
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public boolean isAtarigo() {
        return rule.getGameType() == RuleSet.GAME_ATARIGO;
    }

    @Override
    public BookNode getNode(long h) {
        return nodes.get(h);
    }

    @Override
    public void addNode(BookNode n) {
        nodes.put(n.getHash(), n);
    }

    /**
     * Adds only when the hash is absent and then returns true; otherwise the stored node stays and
     * the argument is dropped.
     */
    @Override
    public boolean updateNode(BookNode n) {
        boolean isNew = getNode(n.getHash()) == null;
        if (isNew) {
            addNode(n);
        }
        return isNew;
    }

    // just remove game tree node, without updating other nodes
    public void removeNode(BookNode n) {
        nodes.remove(n.getHash());
    }

    public long getTreeHash(GroupBoard board) {
        if (doRotations) {
            return board.getTurnHashRotatedMin();
        } else {
            return board.getTurnHash();
        }
    }

    public long getTreeHash(GroupBoard board, AtomicInteger rotation) {
        if (doRotations) {
            return board.getTurnHashRotatedMin(rotation);
        } else {
            // Without rotations the board is hashed as it stands, so the rotation is reported as
            // 0.
            rotation.set(0);
            return board.getTurnHash();
        }
    }

    public long getTreeHash(AbstractBoard board, int color) {
        if (doRotations) {
            return board.getTurnHashRotatedMin(color);
        } else {
            return board.getTurnHash(color);
        }
    }

    /**
     * The root record comes first so readHashtable can match the data to a book; the root need not
     * be among writeNodes.
     */
    public void writeHashtable(DataOutput out, Collection<BookNode> writeNodes) throws IOException {
        rootNode.writeBinary(out);
        out.writeInt(writeNodes.size());
        for (BookNode n : writeNodes) {
            n.writeBinary(out);
        }
    }

    /**
     * Errors are only logged, not thrown; the stream is closed in finally either way.
     */
    public void writeHashtable(File f, Collection<BookNode> writeNodes) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(f));
            writeHashtable(out, writeNodes);
        } catch (IOException ex) {
            log.log(Level.SEVERE, null, ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    log.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    protected void readHashtable(DataInput in, BookNode r) throws IOException {
        int size = in.readInt();
        for (int ct = 0; ct < size; ct++) {
            BookNode n = BookNode.readBinary(in, this);
            addNode(n);
        }
    }

    /**
     * The leading root record is read without a store just for its hash, which picks the book
     * whose root matches; with no match null is returned and the rest of the input is not read.
     */
    public static TreeBook readHashtable(DataInput in, HashMap<Long, ? extends TreeBook> books) throws IOException {
        BookNode r = BookNode.readBinary(in, null);
        TreeBook book = books.get(r.getHash());
        if (book == null) {
            return null;
        }
        book.readHashtable(in, r);
        return book;
    }

    /**
     * Null means either a logged read error or no matching book.
     */
    public static TreeBook readHashtable(File f, HashMap<Long, ? extends TreeBook> books) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(f));
            return readHashtable(in, books);
        } catch (IOException ex) {
            log.log(Level.SEVERE, null, ex);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    log.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    protected HashMap<BoardPosition, BookNode> findContinuations(GroupBoard board) {
        HashMap<BoardPosition, BookNode> res = new HashMap<>();
        BoardSizeInfo info = board.getSizeInfo();
        short[] indexList = info.indexList;
        BasicBoard work = new BasicBoard();
        for (int ct = 0; ct < indexList.length; ct++) {
            int inx = indexList[ct];
            // Each legal point is tried on a scratch board, and the result is hashed with the
            // opponent to move, as the opponent is on turn after the move.
            if (board.isLegalMove(inx)) {
                board.getBoardAfter(inx, work);
                BookNode child = nodes.get(getTreeHash(work, board.opponentToPlay));
                if (child != null) {
                    // posList runs parallel to indexList, so the key is the move just tried; with
                    // rotations on, symmetric moves can lead to the same child, each under its own
                    // key.
                    res.put(info.posList[ct], child);
                }
            }
        }
        return res;
    }

    public HashMap<BoardPosition, BookNode> getContinuations(GroupBoard board) {
        return findContinuations(board);
    }

    /**
     * Returns the stored node when the hash exists, so transpositions and rotated copies share one
     * node.
     */
    public BookNode addNode(GroupBoard board) {
        long hh = getTreeHash(board);
        BookNode n = nodes.get(hh);
        if (n != null) {
            return n;
        }
        n = new BookNode(hh);
        addNode(n);
        return n;
    }

    public BookNode getNode(GroupBoard board) {
        return getNode(getTreeHash(board));
    }

    public BookNode getNode(GroupBoard board, AtomicInteger rotation) {
        return getNode(getTreeHash(board, rotation));
    }

    /**
     * Expects a non-empty map. Builds running weight sums and binary-searches a uniform draw
     * scaled to wsum: for weights 1 and 3, wcumul is [1, 4]; a draw of 0.5 gives target 2,
     * binarySearch returns -2, and insertion point 1 picks the second move, as it does for any
     * target above 1.
     */
    public BoardPosition selectRandom(HashMap<BoardPosition, BookNode> moves) {
        log.log(Level.FINER, "Book moves {0}", moves.size());

        ArrayList<BoardPosition> posList = new ArrayList<>(moves.keySet());
        double[] wcumul = new double[posList.size()];
        double wsum = 0;
        for (int ct = 0; ct < wcumul.length; ct++) {
            BookNode node = moves.get(posList.get(ct));
            double wb = node.getWeight();
            wsum += wb;
            wcumul[ct] = wsum;
        }
        int inx = Arrays.binarySearch(wcumul, wsum * rnd.nextDouble());
        if (inx < 0) {
            inx = -inx - 1;
        }

        log.log(Level.FINEST, "Select move {0}", inx);

        return posList.get(inx);
    }

    public BoardPosition selectForPlay(GroupBoard board) {
        BookNode n = getNode(board);
        if (n == null) {
            return null;
        }
        log.log(Level.INFO, "Node prob {0}", n.getUseKnownProb());
        // With a use probability of 0.8 the book is skipped whenever the draw exceeds 0.8, about
        // one call in five.
        if (n.getUseKnownProb() < rnd.nextDouble()) {
            return null;
        }

        HashMap<BoardPosition, BookNode> cont = getContinuations(board);
        if (cont == null || cont.isEmpty()) {
            return null;
        } else {
            // probability weighted selection
            return selectRandom(cont);
        }
    }

}
