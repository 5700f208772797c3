package net.alromex.sgf;

import java.io.Serializable;

/**
 * A place in the game tree: a Node, whose children are the variations that branch after it, or
 * a Variation, whose children are its nodes.
 */
public abstract class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The containing location: a node's variation, a variation's branch node; null for the root
     * variation and for locations not in a tree.
     */
    public abstract Location getParent();

    public abstract int getChildCount();

    public abstract Location getChildAt(int index);

    /**
     * Position of a child, -1 when it is not a child of this location.
     */
    public abstract int getIndex(Location child);

    /**
     * The game of the tree this location is in, null when it is in none.
     */
    public Game getGame() {
        Location loc = this;
        while (loc.getParent() != null)
            loc = loc.getParent();
        return loc instanceof Variation ? ((Variation) loc).getRootGame() : null;
    }

    abstract void setParent(Location parent);

    /**
     * Raw tree change: inserts the child and links it to this location.
     */
    abstract void insertChild(int index, Location child);

    /**
     * Raw tree change: removes the child and clears its parent link.
     */
    abstract void removeChild(Location child);

    /**
     * Marks the game of this location as changed, so the cached move data is rebuilt.
     */
    void treeChanged() {
        Game g = getGame();
        if (g != null)
            g.setCacheDirty();
    }
}
