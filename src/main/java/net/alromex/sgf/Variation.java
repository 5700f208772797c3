package net.alromex.sgf;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An ordered line of nodes. The root variation of a game starts with the root node; any other
 * variation is an alternative that branches after its parent node.
 */
public class Variation extends Location implements Iterable<Node> {

    private static final long serialVersionUID = 1L;

    private final ArrayList<Node> nodes = new ArrayList<>();

    private Node parent;

    /**
     * Set only on the root variation of a game.
     */
    private transient Game game;

    public Variation() {
    }

    Variation(Game g) {
        game = g;
    }

    Game getRootGame() {
        return game;
    }

    /**
     * Raw building: appends the node, with no undo and no event.
     */
    public void addNode(Node n) {
        insertChild(nodes.size(), n);
    }

    @Override
    public Location getParent() {
        return parent;
    }

    /**
     * The node this variation branches after, null for the root variation.
     */
    public Node getParentNode() {
        return parent;
    }

    /**
     * The node whose alternatives this variation is one of; the same node as getParentNode,
     * whose getNext() is the main alternative and whose variations are the others.
     */
    public Node getSiblingParent() {
        return parent;
    }

    @Override
    public int getChildCount() {
        return nodes.size();
    }

    @Override
    public Location getChildAt(int index) {
        return nodes.get(index);
    }

    public Node getNodeAt(int index) {
        return nodes.get(index);
    }

    /**
     * The last node, null for an empty variation.
     */
    public Node getLastNode() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    @Override
    public int getIndex(Location child) {
        for (int ct = 0; ct < nodes.size(); ct++)
            if (nodes.get(ct) == child)
                return ct;
        return -1;
    }

    public int getIndex(Node child) {
        return getIndex((Location) child);
    }

    @Override
    public Iterator<Node> iterator() {
        return nodes.iterator();
    }

    @Override
    void setParent(Location p) {
        parent = (Node) p;
    }

    @Override
    void insertChild(int index, Location child) {
        Node n = (Node) child;
        nodes.add(index, n);
        n.setParent(this);
        treeChanged();
    }

    @Override
    void removeChild(Location child) {
        int inx = getIndex(child);
        if (inx >= 0) {
            nodes.remove(inx);
            child.setParent(null);
        }
        treeChanged();
    }

    @Override
    public String toString() {
        return "Variation" + nodes.size();
    }
}
