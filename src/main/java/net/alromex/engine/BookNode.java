package net.alromex.engine;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

import lombok.Getter;

/**
 * A position of a {@link TreeBook}, keyed by its (rotation-minimised) turn hash, with the number
 * of times the book's games reached it.
 */
public class BookNode implements Serializable {

    /**
     * The nodes of a book by hash.
     */
    public interface NodeStore {
        public BookNode getNode(long h);

        public void addNode(BookNode n);

        public boolean updateNode(BookNode n);
    }

    @Getter
    private final long hash;
    /**
     * [0]: times the position was reached.
     */
    @Getter
    private final int[] found = new int[1];

    public BookNode(long hash) {
        this.hash = hash;
    }

    /**
     * Weight of this node as a continuation: how often it was played.
     */
    public double getWeight() {
        return found[0];
    }

    /**
     * Probability to play from the book here: n/(n+1) for a position reached n times, so a
     * position seen once is followed half of the time and a common one almost always.
     */
    public double getUseKnownProb() {
        return found[0] / (found[0] + 1.0);
    }

    public void writeBinary(DataOutput out) throws IOException {
        out.writeLong(hash);
        out.writeInt(found[0]);
    }

    /**
     * Reads a node written by writeBinary. If the store already holds a node of that hash, that
     * node takes the counters read and is returned, so references to it stay valid.
     *
     * @param store the book, or null
     */
    public static BookNode readBinary(DataInput in, NodeStore store) throws IOException {
        long h = in.readLong();
        BookNode n = store != null ? store.getNode(h) : null;
        if (n == null) {
            n = new BookNode(h);
        }
        n.found[0] = in.readInt();
        return n;
    }
}
