package net.alromex.sgf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.FamilyUnknown;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.property.ValueUnknown;
import net.alromex.sgf.view.GameCursor;

/**
 * One node of the game tree: at most one value of each property family, and the variations
 * that branch after it. The main continuation is the next node of its own variation.
 */
public class Node extends Location implements Iterable<Variation> {

    private static final long serialVersionUID = 1L;

    /**
     * Kept in the order of FamilyDef.getFamilies().
     */
    private final ArrayList<FamilyValue> values = new ArrayList<>();

    private final ArrayList<Variation> variations = new ArrayList<>();

    private Variation parent;

    /**
     * A copy of every value of a node, for undo.
     */
    public static class NodeDataCopy implements Serializable {

        private static final long serialVersionUID = 1L;

        private final FamilyValue[] data;

        NodeDataCopy(List<FamilyValue> values) {
            data = new FamilyValue[values.size()];
            for (int ct = 0; ct < data.length; ct++)
                data[ct] = (FamilyValue) values.get(ct).clone();
        }
    }

    public Node() {
    }

    public Node(FamilyValue v) {
        setFamilyValue(v);
    }

    // ---- values

    public List<FamilyValue> getFamilyValues() {
        return Collections.unmodifiableList(values);
    }

    public FamilyValue getFamilyValue(GenericPropertyFamily fam) {
        for (FamilyValue v : values)
            if (v.getFamily() == fam)
                return v;
        return null;
    }

    private static int familyOrder(GenericPropertyFamily fam) {
        int inx = FamilyDef.getFamilies().indexOf(fam);
        return inx < 0 ? Integer.MAX_VALUE : inx;
    }

    /**
     * Raw: stores the value under its family, replacing a value of that family; no undo, no event.
     */
    public void setFamilyValue(FamilyValue v) {
        FamilyDef fam = v.getFamily();
        int order = familyOrder(fam);
        int ct = 0;
        while (ct < values.size()) {
            FamilyValue old = values.get(ct);
            if (old.getFamily() == fam) {
                if (old != v)
                    old.setNode(null);
                values.remove(ct);
                continue;
            }
            if (familyOrder(old.getFamily()) > order)
                break;
            ct++;
        }
        values.add(ct, v);
        v.setNode(this);
        treeChanged();
    }

    /**
     * Raw: drops the value of that family; no undo, no event.
     */
    public void removeFamilyValue(GenericPropertyFamily fam) {
        Iterator<FamilyValue> iter = values.iterator();
        while (iter.hasNext()) {
            FamilyValue v = iter.next();
            if (v.getFamily() == fam) {
                v.setNode(null);
                iter.remove();
            }
        }
        treeChanged();
    }

    void removeAllValues() {
        for (FamilyValue v : values)
            v.setNode(null);
        values.clear();
        treeChanged();
    }

    public ValueComment getValueComment() {
        return (ValueComment) getFamilyValue(FamilyComment.getFamilyComment());
    }

    public ValueFigure getValueFigure() {
        return (ValueFigure) getFamilyValue(FamilyFigure.getFamilyFigure());
    }

    public ValueInfo getValueInfo() {
        return (ValueInfo) getFamilyValue(FamilyInfo.getFamilyInfo());
    }

    public ValueMark getValueMark() {
        return (ValueMark) getFamilyValue(FamilyMark.getFamilyMark());
    }

    public ValueMove getValueMove() {
        return (ValueMove) getFamilyValue(FamilyMove.getFamilyMove());
    }

    public ValueSetup getValueSetup() {
        return (ValueSetup) getFamilyValue(FamilySetup.getFamilySetup());
    }

    public ValueTerritory getValueTerritory() {
        return (ValueTerritory) getFamilyValue(FamilyTerritory.getFamilyTerritory());
    }

    public ValueUnknown getValueUnknown() {
        return (ValueUnknown) getFamilyValue(FamilyUnknown.getFamilyUnknown());
    }

    /**
     * The move of this node, null when it has none.
     */
    public BoardMove getBoardMove() {
        ValueMove vm = getValueMove();
        return vm == null ? null : vm.getMove();
    }

    /**
     * The comment (C) text, null when there is none.
     */
    public String getComment() {
        ValueComment vc = getValueComment();
        return vc == null ? null : vc.getComment();
    }

    /**
     * True when every value is empty.
     */
    public boolean isEmpty() {
        for (FamilyValue v : values)
            if (!v.isEmpty())
                return false;
        return true;
    }

    /**
     * True when every value has only neutral content (nothing shown on the board or as text).
     */
    public boolean isNeutralContent() {
        for (FamilyValue v : values)
            if (!v.neutralContent())
                return false;
        return true;
    }

    /**
     * Whether a value of fam may be put on this node: setup stones and a move do not share a
     * node, and game info goes only where no other game info is on its path or below it. A
     * family the node already has may always be replaced.
     */
    public boolean isAddFamilyAllowed(GenericPropertyFamily fam) {
        if (getFamilyValue(fam) != null)
            return true;
        if (fam == FamilySetup.getFamilySetup())
            return getBoardMove() == null;
        if (fam == FamilyMove.getFamilyMove()) {
            ValueSetup vs = getValueSetup();
            return vs == null || vs.isEmpty();
        }
        if (fam == FamilyInfo.getFamilyInfo()) {
            Game g = getGame();
            return g == null || g.canInsertGameinfo(this);
        }
        return true;
    }

    /**
     * A copy of all values, to be restored by Game.performRestoreValue.
     */
    public NodeDataCopy getDataClone() {
        return new NodeDataCopy(values);
    }

    /**
     * Replaces all values with copies of the saved ones, so the saved data can be restored again.
     */
    void restoreData(NodeDataCopy copy) {
        for (FamilyValue v : values)
            v.setNode(null);
        values.clear();
        for (FamilyValue v : copy.data)
            setFamilyValue((FamilyValue) v.clone());
        treeChanged();
    }

    /**
     * Brings the cached warnings, move numbers and colours of the game's values up to date when
     * the game was changed since they were last computed.
     */
    public void checkCache() {
        Game g = getGame();
        if (g != null && g.clearCacheDirty())
            GameCursor.updateCache(g);
    }

    // ---- tree

    @Override
    public Location getParent() {
        return parent;
    }

    public Variation getParentVariation() {
        return parent;
    }

    /**
     * The node the variation of this node branches after, null in the root variation.
     */
    public Node getGrandParentNode() {
        return parent == null ? null : parent.getParentNode();
    }

    /**
     * The next node of this variation, null at its end.
     */
    public Node getNext() {
        if (parent == null)
            return null;
        int inx = parent.getIndex(this);
        return inx + 1 < parent.getChildCount() ? parent.getNodeAt(inx + 1) : null;
    }

    /**
     * The node before this one in its variation, null for the first node.
     */
    public Node getPrevious() {
        if (parent == null)
            return null;
        int inx = parent.getIndex(this);
        return inx > 0 ? parent.getNodeAt(inx - 1) : null;
    }

    /**
     * The node before this one on the path from the root: the previous node of the variation,
     * or the node the variation branches after.
     */
    public Node getPreviousInPath() {
        Node prev = getPrevious();
        if (prev != null || parent == null)
            return prev;
        return parent.getParentNode();
    }

    /**
     * Raw building: appends a variation branching after this node, with no undo and no event.
     */
    public void addVariation(Variation v) {
        insertChild(variations.size(), v);
    }

    @Override
    public int getChildCount() {
        return variations.size();
    }

    @Override
    public Location getChildAt(int index) {
        return variations.get(index);
    }

    public Variation getVariationAt(int index) {
        return variations.get(index);
    }

    @Override
    public int getIndex(Location child) {
        for (int ct = 0; ct < variations.size(); ct++)
            if (variations.get(ct) == child)
                return ct;
        return -1;
    }

    public int getIndex(Variation child) {
        return getIndex((Location) child);
    }

    /**
     * Number of alternatives to the main continuation, the same as the variation count.
     */
    public int getSiblingCount() {
        return variations.size();
    }

    public Variation getSiblingAt(int index) {
        return variations.get(index);
    }

    @Override
    public Iterator<Variation> iterator() {
        return variations.iterator();
    }

    /**
     * The nodes that can follow this one: the next node, then the first node of each variation.
     */
    public Set<Node> getContinuations() {
        LinkedHashSet<Node> res = new LinkedHashSet<>();
        Node next = getNext();
        if (next != null)
            res.add(next);
        for (Variation v : variations)
            if (v.getChildCount() > 0)
                res.add(v.getNodeAt(0));
        return res;
    }

    /**
     * Puts each continuation's move in the map, keyed by the node holding it; a continuation
     * line is followed past nodes without a move.
     */
    public void addContinuationMoves(Map<Node, BoardMove> target) {
        for (Node n : getContinuations()) {
            while (n != null && n.getBoardMove() == null)
                n = n.getNext();
            if (n != null)
                target.put(n, n.getBoardMove());
        }
    }

    /**
     * The next move on the main line after this node, null when none follows.
     */
    public BoardMove getNextLinearMove() {
        for (Node n = getNext(); n != null; n = n.getNext()) {
            BoardMove m = n.getBoardMove();
            if (m != null)
                return m;
        }
        return null;
    }

    @Override
    void setParent(Location p) {
        parent = (Variation) p;
    }

    @Override
    void insertChild(int index, Location child) {
        Variation v = (Variation) child;
        variations.add(index, v);
        v.setParent(this);
        treeChanged();
    }

    @Override
    void removeChild(Location child) {
        int inx = getIndex(child);
        if (inx >= 0) {
            variations.remove(inx);
            child.setParent(null);
        }
        treeChanged();
    }

    @Override
    public String toString() {
        return "Node" + values;
    }
}
