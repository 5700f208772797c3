package net.alromex.sgf;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.ColoredBoardItem;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.view.BoardTransform;

/**
 * One game: the tree of variations and nodes below the root variation, its board size, style
 * and IO configuration, and the undo history of the edits made through its GameEditors.
 * <p>
 * Every edit is recorded as UndoRecords, each of which adds or deletes children of one
 * location or restores the values of nodes. The records of one edit session (from the creation
 * of a GameEditor to its commit) form one undo step.
 */
public class Game implements GameConf {

    private int xSize = 19;
    private int ySize = 19;

    private final Variation root;

    private GameIOConfig config = new GameIOConfig();

    private SGFFile sgfFile;

    /**
     * SGF ST value: bit 1 shows variations as siblings of the current node (else as its
     * children), bit 2 hides the variation marks on the board.
     */
    private int variationStyle = SGFSettings.getSGFSettings().getVariationStyle();

    private static class UndoStep {
        final ArrayList<UndoRecord> records = new ArrayList<>();
        /**
         * The current location when the edit began.
         */
        Location location;
    }

    private final ArrayList<UndoStep> undoList = new ArrayList<>();
    private final ArrayList<UndoStep> redoList = new ArrayList<>();
    private UndoStep openStep;
    private int openStepSize;
    private int editDepth;

    /**
     * Set by every change of the tree or its values; Node.checkCache rebuilds the cached move
     * data when it is set.
     */
    private boolean cacheDirty = true;

    private final CopyOnWriteArrayList<GameChangeListener> changeListeners =
            new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<GameStyleListener> styleListeners =
            new CopyOnWriteArrayList<>();

    public Game() {
        root = new Variation(this);
        root.addNode(new Node());
    }

    public Game(int xSize, int ySize) {
        this();
        setSize(xSize, ySize);
    }

    // ---- size and configuration

    @Override
    public int getXSize() {
        return xSize;
    }

    @Override
    public int getYSize() {
        return ySize;
    }

    public void setSize(int x, int y) {
        xSize = x;
        ySize = y;
    }

    public int getBoardAreaSize() {
        return xSize * ySize;
    }

    public GameIOConfig getConfig() {
        return config;
    }

    public void setConfig(GameIOConfig conf) {
        config = conf;
    }

    /**
     * The configuration the game was read with; the same object as getConfig.
     */
    public GameIOConfig getReadConfig() {
        return config;
    }

    public SGFFile getSGFFile() {
        return sgfFile;
    }

    public void setSGFFile(SGFFile file) {
        sgfFile = file;
    }

    public int getVariationStyle() {
        return variationStyle;
    }

    public void setVariationStyle(int style) {
        variationStyle = style;
        for (GameStyleListener l : styleListeners)
            l.gameStyleChange();
    }

    /**
     * 0 when variations are shown as children of the node they branch after, 1 when they are
     * shown as siblings of the node they replace.
     */
    public int getVariationOrder() {
        return variationStyle & 1;
    }

    // ---- tree

    public Variation getRoot() {
        return root;
    }

    public Node getRootNode() {
        return root.getNodeAt(0);
    }

    private static void collectReadingOrder(Variation v, List<Location> res) {
        res.add(v);
        for (Node n : v) {
            res.add(n);
            for (Variation c : n)
                collectReadingOrder(c, res);
        }
    }

    private List<Location> getReadingOrder() {
        List<Location> res = new ArrayList<>();
        collectReadingOrder(root, res);
        return res;
    }

    /**
     * Every variation and node, depth first: a variation, then each of its nodes followed by the
     * variations that branch after that node. The order is taken when this is called, so the
     * tree may be changed while iterating.
     */
    public Iterator<Location> getReadingOrderIterator() {
        return getReadingOrder().iterator();
    }

    /**
     * The next node in reading order, or with inTree false the next node of the variation.
     */
    public Location stepNext(Node current, boolean inTree) {
        if (!inTree)
            return current.getNext();
        List<Location> order = getReadingOrder();
        for (int ct = order.indexOf(current) + 1; ct < order.size(); ct++)
            if (order.get(ct) instanceof Node)
                return order.get(ct);
        return null;
    }

    /**
     * The previous location in reading order (a node or a variation; never the root variation),
     * or with inTree false the previous node on the path from the root.
     */
    public Location stepBack(Location current, boolean inTree) {
        if (!inTree) {
            if (current instanceof Node)
                return ((Node) current).getPreviousInPath();
            return ((Variation) current).getParentNode();
        }
        List<Location> order = getReadingOrder();
        int inx = order.indexOf(current);
        return inx > 1 ? order.get(inx - 1) : null;
    }

    /**
     * The path from the root to from, continued along the variation of from up to and including
     * to (null: to the end of the variation).
     */
    public static List<Node> getLinearSequence(Node from, Node to) {
        LinkedList<Node> path = new LinkedList<>();
        for (Node n = from; n != null; n = n.getPreviousInPath())
            path.addFirst(n);
        if (from != to) {
            for (Node n = from.getNext(); n != null; n = n.getNext()) {
                path.add(n);
                if (n == to)
                    break;
            }
        }
        return new ArrayList<>(path);
    }

    /**
     * The line through n: the path from the root to n and on to the end of its variation.
     */
    public static List<Node> getLinearSequence(Node n) {
        return getLinearSequence(n, null);
    }

    /**
     * The child indices from the root variation down to loc, null when loc is in no game.
     */
    public static int[] getLocationToInt(Location loc) {
        LinkedList<Integer> path = new LinkedList<>();
        Location l = loc;
        while (l.getParent() != null) {
            path.addFirst(l.getParent().getIndex(l));
            l = l.getParent();
        }
        if (!(l instanceof Variation) || ((Variation) l).getRootGame() == null)
            return null;
        int[] res = new int[path.size()];
        for (int ct = 0; ct < res.length; ct++)
            res[ct] = path.get(ct);
        return res;
    }

    /**
     * The location of a path of child indices (see getLocationToInt), null when there is none.
     */
    public Location getIntToLocation(int[] pos) {
        Location l = root;
        for (int inx : pos) {
            if (inx < 0 || inx >= l.getChildCount())
                return null;
            l = l.getChildAt(inx);
        }
        return l;
    }

    // ---- figures and board objects

    private static boolean isFigureStart(Node n) {
        ValueFigure vf = n.getValueFigure();
        return vf != null && vf.isStartFigure();
    }

    /**
     * The last node of the figure that starts at start: the node before the next figure start
     * of its variation, or the variation's last node.
     */
    public Node findFigureEnd(Node start) {
        Node end = start;
        for (Node n = start.getNext(); n != null && !isFigureStart(n); n = n.getNext())
            end = n;
        return end;
    }

    /**
     * True when a figure starts on the path from the root to n.
     */
    public boolean isInFigure(Node n) {
        for (Node p = n; p != null; p = p.getPreviousInPath())
            if (isFigureStart(p))
                return true;
        return false;
    }

    /**
     * The nodes that start a figure, in reading order.
     */
    public List<Node> getDiagramNodes() {
        List<Node> res = new ArrayList<>();
        for (Location loc : getReadingOrder())
            if (loc instanceof Node && isFigureStart((Node) loc))
                res.add((Node) loc);
        return res;
    }

    /**
     * Every board object of the node, of all families.
     */
    void collectBoardObjects(Node n, Collection<BoardObject> target) {
        for (FamilyDef fam : FamilyDef.getFamilies())
            fam.getAllBoardObjects(this, n, target);
    }

    /**
     * Adds to res the board objects inside area of the nodes from start to end (null: to the
     * end). With onlyThis the nodes are those of the variation of start, otherwise the search
     * goes on in reading order through the variations. Objects already in res are not added again.
     */
    public void findObjectsInArea(Node start, Node end, BoardArea area, boolean onlyThis,
            List<BoardObject> res) {
        List<Node> nodes = new ArrayList<>();
        if (onlyThis) {
            for (Node n = start; n != null; n = n.getNext()) {
                nodes.add(n);
                if (n == end)
                    break;
            }
        } else {
            List<Location> order = getReadingOrder();
            for (int ct = order.indexOf(start); ct >= 0 && ct < order.size(); ct++) {
                Location loc = order.get(ct);
                if (loc instanceof Node)
                    nodes.add((Node) loc);
                if (loc == end)
                    break;
            }
        }
        Set<BoardObject> known = Collections.newSetFromMap(new IdentityHashMap<>());
        known.addAll(res);
        for (Node n : nodes) {
            List<BoardObject> objs = new ArrayList<>();
            collectBoardObjects(n, objs);
            for (BoardObject bo : objs) {
                BoardPosition pos = bo.getPosition();
                if (pos != null && pos.isBoard() && area.isIncluded(pos) && known.add(bo))
                    res.add(bo);
            }
        }
    }

    /**
     * Black setup stones of a fixed handicap of count stones (at most 9) on this board: on the
     * fourth line when the board side is at least fourthLineSize, otherwise on the third line.
     * Two opposite corners first, the other corners, the centre for odd counts from 5, the
     * sides from 6 and the top and bottom from 8. Counts below 2 give no stones.
     */
    public List<BoardSetup> handicapStones(int fourthLineSize, int count) {
        List<BoardSetup> res = new ArrayList<>();
        if (count < 2)
            return res;
        int xl = xSize - 1;
        int yl = ySize - 1;
        int ex = xSize >= fourthLineSize ? 3 : 2;
        int ey = ySize >= fourthLineSize ? 3 : 2;
        int mx = xSize / 2;
        int my = ySize / 2;
        addStone(res, ex, yl - ey);
        addStone(res, xl - ex, ey);
        if (count >= 3)
            addStone(res, ex, ey);
        if (count >= 4)
            addStone(res, xl - ex, yl - ey);
        if (count >= 5 && (count & 1) != 0)
            addStone(res, mx, my);
        if (count >= 6) {
            addStone(res, xl - ex, my);
            addStone(res, ex, my);
        }
        if (count >= 8) {
            addStone(res, mx, ey);
            addStone(res, mx, yl - ey);
        }
        return res;
    }

    private static void addStone(List<BoardSetup> res, int x, int y) {
        res.add(new BoardSetup(1, BoardPosition.getPosition(x, y)));
    }

    // ---- game info

    /**
     * The first node of the main line holding game info, else the root node.
     */
    public Node getFirstGameinfoNode() {
        for (Node n : root)
            if (n.getValueInfo() != null)
                return n;
        return getRootNode();
    }

    /**
     * The game info of the main line, null when there is none.
     */
    public ValueInfo getFirstGameinfo() {
        return getFirstGameinfoNode().getValueInfo();
    }

    private static boolean hasInfoBelow(Variation v) {
        for (Node n : v) {
            if (n.getValueInfo() != null)
                return true;
            for (Variation c : n)
                if (hasInfoBelow(c))
                    return true;
        }
        return false;
    }

    /**
     * Game info may go on n when no node on its path from the root or after it holds any.
     */
    public boolean canInsertGameinfo(Node n) {
        for (Node p = n; p != null; p = p.getPreviousInPath())
            if (p.getValueInfo() != null)
                return false;
        for (Variation c : n)
            if (hasInfoBelow(c))
                return false;
        for (Node p = n.getNext(); p != null; p = p.getNext()) {
            if (p.getValueInfo() != null)
                return false;
            for (Variation c : p)
                if (hasInfoBelow(c))
                    return false;
        }
        return true;
    }

    // ---- writing

    public NodeDataContainer writeGame() {
        return NodeDataContainer.fromTree(this, getRootNode(), null);
    }

    /**
     * The tree from node along its variation, ending the line at end (null: at its end).
     */
    public NodeDataContainer writeFragment(Node node, Node end) {
        return NodeDataContainer.fromTree(this, node, end);
    }

    // ---- listeners

    public void addGameChangeListener(GameChangeListener l) {
        changeListeners.add(l);
    }

    public void removeGameChangeListener(GameChangeListener l) {
        changeListeners.remove(l);
    }

    public void addGameStyleListener(GameStyleListener l) {
        styleListeners.add(l);
    }

    public void removeGameStyleListener(GameStyleListener l) {
        styleListeners.remove(l);
    }

    private void fireGameModified() {
        GameChangeEvent evt = new GameChangeEvent(this);
        for (GameChangeListener l : changeListeners)
            l.gameModified(evt);
    }

    // ---- cache of move data

    void setCacheDirty() {
        cacheDirty = true;
    }

    /**
     * Clears the changed flag and returns its old value.
     */
    boolean clearCacheDirty() {
        boolean dirty = cacheDirty;
        cacheDirty = false;
        return dirty;
    }

    /**
     * Updates the cached move data and tells the listeners the game changed.
     */
    private void changed() {
        cacheDirty = true;
        getRootNode().checkCache();
        fireGameModified();
    }

    // ---- undo

    public boolean canUndo() {
        return !undoList.isEmpty();
    }

    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    private Location inGame(Location loc) {
        return loc != null && loc.getGame() == this ? loc : null;
    }

    /**
     * Rolls back the last edit session.
     *
     * @param current the current location, kept for a redo
     * @return the location to make current: what the first change of the session touched, or
     *         the current location when the session began; null when neither is in the game
     */
    public Location editUndo(Location current) {
        if (undoList.isEmpty())
            return null;
        UndoStep step = undoList.remove(undoList.size() - 1);
        Location res = null;
        for (int ct = step.records.size() - 1; ct >= 0; ct--) {
            Location loc = step.records.get(ct).undoIt(this, current);
            if (loc != null)
                res = loc;
        }
        redoList.add(step);
        changed();
        res = inGame(res);
        return res != null ? res : inGame(step.location);
    }

    /**
     * Repeats the last undone edit session.
     *
     * @return the location its last change touched, else the current location when the session
     *         began; null when neither is in the game
     */
    public Location editRedo() {
        if (redoList.isEmpty())
            return null;
        UndoStep step = redoList.remove(redoList.size() - 1);
        Location res = null;
        for (UndoRecord rec : step.records) {
            Location loc = rec.redoIt(this);
            if (loc != null)
                res = loc;
        }
        undoList.add(step);
        changed();
        res = inGame(res);
        return res != null ? res : inGame(step.location);
    }

    /**
     * Inserts each target into parent at its position, in the order of the positions, so the
     * positions are those of the targets once all are in.
     */
    void performAddLocation(Location parent, Location[] target, int[] pos) {
        Integer[] order = new Integer[target.length];
        for (int ct = 0; ct < order.length; ct++)
            order[ct] = ct;
        Arrays.sort(order, (a, b) -> Integer.compare(pos[a], pos[b]));
        for (int ct : order)
            parent.insertChild(pos[ct], target[ct]);
    }

    /**
     * Takes the targets out of parent; newLoc, the location to make current afterwards, is kept
     * by the UndoRecord.
     */
    void performDeleteLocation(Location parent, Location[] target, int[] pos, Location newLoc) {
        for (Location t : target)
            parent.removeChild(t);
    }

    void performRestoreValue(Location[] target, Node.NodeDataCopy[] data) {
        for (int ct = 0; ct < target.length; ct++)
            if (target[ct] instanceof Node && data[ct] != null)
                ((Node) target[ct]).restoreData(data[ct]);
    }

    private void openEdit(boolean continueLast) {
        if (editDepth++ > 0)
            return;
        if (continueLast && !undoList.isEmpty())
            openStep = undoList.remove(undoList.size() - 1);
        else
            openStep = new UndoStep();
        openStepSize = openStep.records.size();
    }

    private void closeEdit() {
        if (--editDepth > 0)
            return;
        UndoStep step = openStep;
        openStep = null;
        if (!step.records.isEmpty())
            undoList.add(step);
        if (step.records.size() > openStepSize) {
            redoList.clear();
            changed();
        }
    }

    // ---- editors

    /**
     * An editor whose session starts a new undo step.
     */
    public GameEditor getBackgroundEditor() {
        return new Editor(null, false);
    }

    /**
     * @param current the current location, returned by an undo of the session when its changes
     *        give no better place
     */
    public GameEditor getGameEditor(Location current) {
        return new Editor(current, false);
    }

    /**
     * @param continueLast the changes join the last undo step instead of starting a new one
     */
    public GameEditor getGameEditor(Location current, boolean continueLast) {
        return new Editor(current, continueLast);
    }

    private static Node copyNode(Node n) {
        Node c = new Node();
        for (FamilyValue v : n.getFamilyValues())
            c.setFamilyValue((FamilyValue) v.clone());
        return c;
    }

    private static Variation copyVariation(Variation v) {
        Variation c = new Variation();
        for (Node n : v) {
            Node cn = copyNode(n);
            for (Variation cv : n)
                cn.addVariation(copyVariation(cv));
            c.addNode(cn);
        }
        return c;
    }

    /**
     * The edit session. Its state (0 before, 1 during, 2 after the session) is set by startEdit,
     * which the GameEditor constructor calls before the fields here are initialised; the undo
     * step itself is kept by the Game.
     */
    private class Editor extends GameEditor {

        Editor(Location current, boolean continueLast) {
            super(continueLast);
            if (openStep.location == null)
                openStep.location = current;
        }

        @Override
        public Game getGame() {
            return Game.this;
        }

        @Override
        public void startEdit() {
            openEdit(false);
            state = 1;
        }

        @Override
        public void continueLastEdit() {
            openEdit(true);
            state = 1;
        }

        @Override
        public void verifyEditingOngoing() {
            if (state != 1)
                throw new IllegalStateException("game edit already committed");
        }

        @Override
        public void commit() {
            if (state != 1)
                return;
            state = 2;
            closeEdit();
        }

        private void record(UndoRecord rec) {
            verifyEditingOngoing();
            openStep.records.add(rec);
            cacheDirty = true;
        }

        /**
         * Saves the values of the node before they are changed.
         */
        private void recordChange(Node n) {
            record(new UndoRecord(Game.this, UndoRecord.OPERATION_CHANGE_PROPERTY, n, null));
        }

        private void recordAdd(Location parent, Location[] target, int[] pos, Location newLoc) {
            record(new UndoRecord(Game.this, UndoRecord.OPERATION_ADD_NODE, parent, target,
                    newLoc, pos));
            performAddLocation(parent, target, pos);
        }

        private void recordDelete(Location parent, Location[] target, Location newLoc) {
            int[] pos = new int[target.length];
            for (int ct = 0; ct < pos.length; ct++)
                pos[ct] = parent.getIndex(target[ct]);
            record(new UndoRecord(Game.this, UndoRecord.OPERATION_DELETE_NODE, parent, target,
                    newLoc, pos));
            performDeleteLocation(parent, target, pos, newLoc);
        }

        private int[] range(int from, int count) {
            int[] pos = new int[count];
            for (int ct = 0; ct < count; ct++)
                pos[ct] = from + ct;
            return pos;
        }

        private Location[] children(Location parent, int from, int to) {
            Location[] res = new Location[to - from];
            for (int ct = from; ct < to; ct++)
                res[ct - from] = parent.getChildAt(ct);
            return res;
        }

        // -- values

        @Override
        public void editPropertyEditStart(Node n) {
            recordChange(n);
        }

        @Override
        public void editProperty(Node node, GenericPropertyFamily fam, FamilyValue value) {
            recordChange(node);
            if (value == null)
                node.removeFamilyValue(fam);
            else
                node.setFamilyValue(value);
        }

        @Override
        public void editProperty(Node node, FamilyValue value) {
            editProperty(node, value.getFamily(), value);
        }

        @Override
        public Location editPropertyChange(Node node, FamilyValue value) {
            editProperty(node, value);
            return node;
        }

        @Override
        public Location editModifyProperty(Node node, FamilyValue value) {
            editProperty(node, value);
            return node;
        }

        @Override
        public Location editDeleteProperty(Node node, GenericPropertyFamily fam) {
            editProperty(node, fam, null);
            return node;
        }

        @Override
        public Location editClearContent(Node node) {
            recordChange(node);
            node.removeAllValues();
            return node;
        }

        /**
         * The node's value of the family, a new one set on the node when it has none; the node is
         * recorded for undo so the value may be changed in place.
         */
        private FamilyValue create(Node node, FamilyDef fam) {
            recordChange(node);
            FamilyValue v = node.getFamilyValue(fam);
            if (v == null) {
                v = fam.getNewValue();
                node.setFamilyValue(v);
            }
            return v;
        }

        @Override
        public ValueMove editCreateMove(Node node) {
            return (ValueMove) create(node, FamilyMove.getFamilyMove());
        }

        @Override
        public ValueComment editCreateComment(Node node) {
            return (ValueComment) create(node, FamilyComment.getFamilyComment());
        }

        @Override
        public ValueInfo editCreateInfo(Node node) {
            return (ValueInfo) create(node, FamilyInfo.getFamilyInfo());
        }

        /**
         * A node without a figure gets a copy of the default figure (a figure start).
         */
        @Override
        public ValueFigure editCreateFigure(Node node) {
            return (ValueFigure) create(node, FamilyFigure.getFamilyFigure());
        }

        @Override
        public ValueSetup editCreateSetup(Node node) {
            return (ValueSetup) create(node, FamilySetup.getFamilySetup());
        }

        @Override
        public ValueMark editCreateMark(Node node) {
            return (ValueMark) create(node, FamilyMark.getFamilyMark());
        }

        @Override
        public ValueTerritory editCreateTerritory(Node node) {
            return (ValueTerritory) create(node, FamilyTerritory.getFamilyTerritory());
        }

        @Override
        public void editGenerateNodeId(Node node) {
            ValueComment vc = editCreateComment(node);
            String id = vc.getNodeId();
            if (id == null || id.isEmpty())
                vc.setNodeId(UUID.randomUUID().toString());
        }

        // -- board objects

        /**
         * Each family that keeps board objects takes the objects of its kind. With addSetupNode,
         * setup stones for a node with a move go to a new node after it, which is returned.
         */
        @Override
        public Location editAddBoardObject(Node node, Collection<? extends BoardObject> value,
                boolean addSetupNode) {
            Node target = node;
            if (addSetupNode && !node.isAddFamilyAllowed(FamilySetup.getFamilySetup())) {
                for (BoardObject bo : value) {
                    if (bo.getType().equals("Setup")) {
                        target = editAddNode(node, new Node(), true);
                        break;
                    }
                }
            }
            recordChange(target);
            for (FamilyDef fam : FamilyDef.getFamilies())
                if (fam instanceof BoardObjectSource)
                    ((BoardObjectSource) fam).addBoardObject(this, target, value);
            return target;
        }

        /**
         * Removes the objects from their nodes. A node (not the root) left empty and without
         * variations is deleted too; the result maps each deleted node to the location to make
         * current instead.
         */
        @Override
        public Map<Node, Location> editDeleteBoardObject(Collection<? extends BoardObject> value) {
            LinkedHashMap<Node, List<BoardObject>> byNode = new LinkedHashMap<>();
            for (BoardObject bo : value) {
                Node n = bo.getNode();
                if (n != null)
                    byNode.computeIfAbsent(n, k -> new ArrayList<>()).add(bo);
            }
            Map<Node, Location> res = new LinkedHashMap<>();
            for (Map.Entry<Node, List<BoardObject>> ent : byNode.entrySet()) {
                Node n = ent.getKey();
                recordChange(n);
                for (FamilyDef fam : FamilyDef.getFamilies())
                    if (fam instanceof BoardObjectSource)
                        ((BoardObjectSource) fam).deleteBoardObject(this, n, ent.getValue());
                if (n.isEmpty() && n.getChildCount() == 0 && n != getRootNode()
                        && n.getParent() != null)
                    res.put(n, editDeleteNode(n));
            }
            return res;
        }

        private void transformObject(BoardObject bo, BoardTransform trans) {
            BoardPosition pos = bo.getPosition();
            if (pos != null && pos.isBoard() && trans.canRotate(pos, Game.this))
                bo.setPosition(trans.rotate(pos, Game.this));
            if (trans.invertColor && bo instanceof ColoredBoardItem) {
                ColoredBoardItem cbi = (ColoredBoardItem) bo;
                cbi.setColor(SGFUtil.getAlternateColor(cbi.getColor()));
            }
        }

        @Override
        public void editMoveBoardObject(Collection<? extends BoardObject> value,
                BoardTransform trans) {
            Set<Node> nodes = Collections.newSetFromMap(new IdentityHashMap<>());
            Set<FamilyValue> values = Collections.newSetFromMap(new IdentityHashMap<>());
            for (BoardObject bo : value) {
                Node n = bo.getNode();
                if (n == null)
                    continue;
                if (nodes.add(n))
                    recordChange(n);
                transformObject(bo, trans);
                FamilyValue fv = bo.getFamilyValue();
                if (fv.isTransformExtra() && values.add(fv))
                    fv.transformExtra(Game.this, trans);
            }
        }

        /**
         * Moves every board object of every node, and transforms the values that need it.
         */
        @Override
        public void editMoveGame(BoardTransform trans) {
            editAllNodes((edit, n) -> {
                recordChange(n);
                Set<BoardObject> objs = Collections.newSetFromMap(new IdentityHashMap<>());
                collectBoardObjects(n, objs);
                for (BoardObject bo : objs)
                    transformObject(bo, trans);
                for (FamilyValue v : n.getFamilyValues())
                    if (v.isTransformExtra())
                        v.transformExtra(Game.this, trans);
            });
        }

        // -- tree

        /**
         * Adds a variation holding one new node after mainLine: after targetNode when that is a
         * variation of mainLine, else as the last variation. With postNode the new node starts a
         * figure (a copy of the default figure).
         *
         * @return the new node
         */
        @Override
        public Node editAddVariation(Node mainLine, Location targetNode, boolean postNode) {
            Node n = postNode ? new Node(SGFSettings.getSGFSettings().getDefaultFigureCopy())
                    : new Node();
            Variation v = new Variation();
            v.addNode(n);
            int pos = mainLine.getChildCount();
            if (targetNode instanceof Variation && targetNode.getParent() == mainLine)
                pos = mainLine.getIndex(targetNode) + 1;
            recordAdd(mainLine, new Location[] { v }, new int[] { pos }, mainLine);
            return n;
        }

        /**
         * Inserts newNode after (or before) refNode in its variation; the variations of refNode
         * stay with it.
         */
        @Override
        public Node editAddNode(Node refNode, Node newNode, boolean afterNode) {
            Variation var = refNode.getParentVariation();
            int pos = var.getIndex(refNode) + (afterNode ? 1 : 0);
            recordAdd(var, new Location[] { newNode }, new int[] { pos }, refNode);
            return newNode;
        }

        /**
         * Deletes the node with the variations after it; the only node of a variation takes the
         * variation with it.
         */
        @Override
        public Location editDeleteNode(Node rem) {
            Variation var = rem.getParentVariation();
            int inx = var.getIndex(rem);
            return editDeleteTree(var, inx, inx + 1);
        }

        /**
         * Deletes the children from..to-1 of varContainer (nodes of a variation or variations
         * of a node), each with everything below it. A variation that would be left with no
         * node (but the root variation) is deleted instead.
         *
         * @return the location to make current: the node before the deleted ones, else the node
         *         after them, else the node the deleted variation branched from
         */
        @Override
        public Location editDeleteTree(Location varContainer, int from, int to) {
            Location[] target = children(varContainer, from, to);
            Location newLoc = varContainer;
            if (varContainer instanceof Variation) {
                Variation var = (Variation) varContainer;
                Node parent = var.getParentNode();
                if (from == 0 && to == var.getChildCount() && parent != null) {
                    int inx = parent.getIndex(var);
                    return editDeleteTree(parent, inx, inx + 1);
                }
                if (from > 0)
                    newLoc = var.getNodeAt(from - 1);
                else if (to < var.getChildCount())
                    newLoc = var.getNodeAt(to);
            }
            recordDelete(varContainer, target, newLoc);
            return newLoc;
        }

        /**
         * Moves the children from..to-1 of srcVar to destVar, in front of the child at destIdx
         * (an index counted before the move when both are the same location).
         *
         * @return the moved locations
         */
        @Override
        public Location[] editMoveTree(Location srcVar, int from, int to, Location destVar,
                int destIdx, boolean setFirstToCursor) {
            Location[] moved = children(srcVar, from, to);
            if (moved.length == 0)
                return moved;
            if (srcVar == destVar) {
                if (destIdx >= from && destIdx <= to)
                    return moved;
                if (destIdx > to)
                    destIdx -= moved.length;
            }
            recordDelete(srcVar, moved, moved[0]);
            destIdx = Math.max(0, Math.min(destIdx, destVar.getChildCount()));
            recordAdd(destVar, moved, range(destIdx, moved.length), srcVar);
            return moved;
        }

        /**
         * Changes the main continuation after n: the nodes that follow n in its variation become a
         * new variation of n at index from (counted after the removal below; nothing when no node
         * follows), and the variation at index to (none when negative) is removed and its nodes
         * follow n instead.
         *
         * @return the nodes of the variation that became the continuation, or with to negative
         *         the nodes moved into the new variation
         */
        @Override
        public Location[] editMainVariation(Node n, int from, int to) {
            Variation var = n.getParentVariation();
            int inx = var.getIndex(n);
            Location[] tail = children(var, inx + 1, var.getChildCount());
            Location[] res = new Location[0];
            if (tail.length > 0)
                recordDelete(var, tail, n);
            if (to >= 0 && to < n.getChildCount()) {
                Variation main = n.getVariationAt(to);
                Location[] mainNodes = children(main, 0, main.getChildCount());
                recordDelete(n, new Location[] { main }, n);
                if (mainNodes.length > 0) {
                    recordDelete(main, mainNodes, n);
                    recordAdd(var, mainNodes, range(inx + 1, mainNodes.length), n);
                }
                res = mainNodes;
            }
            if (tail.length > 0) {
                Variation nv = new Variation();
                int pos = Math.max(0, Math.min(from, n.getChildCount()));
                recordAdd(n, new Location[] { nv }, new int[] { pos }, n);
                recordAdd(nv, tail, range(0, tail.length), n);
                if (to < 0)
                    res = tail;
            }
            return res;
        }

        /**
         * Takes the variation of node out of this game and adds a new game to the SGF file: the
         * path from the root to where the variation branches (copied without its other
         * variations), followed by a copy of the variation.
         *
         * @return the node the variation branched from
         */
        @Override
        public Location[] editMoveToGame(Node node) {
            Variation var = node.getParentVariation();
            Node branch = var.getParentNode();
            if (branch == null)
                return null;
            Game g = new Game(xSize, ySize);
            g.setConfig(config);
            g.variationStyle = variationStyle;
            List<Node> path = getLinearSequence(branch, branch);
            for (FamilyValue v : path.get(0).getFamilyValues())
                g.getRootNode().setFamilyValue((FamilyValue) v.clone());
            for (int ct = 1; ct < path.size(); ct++)
                g.getRoot().addNode(copyNode(path.get(ct)));
            Variation copy = copyVariation(var);
            for (Node n : detachNodes(copy))
                g.getRoot().addNode(n);
            recordDelete(branch, new Location[] { var }, branch);
            if (sgfFile != null) {
                sgfFile.addGame(g);
                // The new game leaves the file on undo and comes back on redo.
                record(new UndoRecord(Game.this, 0, branch, null) {
                    @Override
                    public Location undoIt(Game game, Location loc) {
                        sgfFile.removeGame(g);
                        return null;
                    }

                    @Override
                    public Location redoIt(Game game) {
                        sgfFile.addGame(g);
                        return null;
                    }
                });
            }
            return new Location[] { branch };
        }

        /**
         * Raw: takes all nodes out of the variation.
         */
        private List<Node> detachNodes(Variation v) {
            List<Node> res = new ArrayList<>();
            for (Node n : v)
                res.add(n);
            for (Node n : res)
                v.removeChild(n);
            return res;
        }

        /**
         * Reads SGF text and inserts the nodes of the main line of its first game (with their
         * variations) into variation at idx. An empty first node of the text is left out. Text
         * that cannot be read pastes nothing.
         *
         * @return with adjustCursor the first pasted node, else the node before them
         */
        @Override
        public Location editPasteSGF(Variation variation, int idx, Reader sgf,
                boolean adjustCursor) {
            List<Game> games;
            try {
                games = SGFReader.readGames(sgf, new GameIOConfig());
            } catch (IOException | SGFReadError e) {
                SGFUtil.printLog("SGF paste failed", e);
                return null;
            }
            if (games.isEmpty())
                return null;
            List<Node> nodes = detachNodes(games.get(0).getRoot());
            Node first = nodes.get(0);
            if (nodes.size() > 1 && first.isEmpty() && first.getChildCount() == 0)
                nodes.remove(0);
            Location before = idx > 0 ? variation.getNodeAt(idx - 1) : variation;
            recordAdd(variation, nodes.toArray(new Location[0]), range(idx, nodes.size()), before);
            return adjustCursor ? nodes.get(0) : before;
        }

        /**
         * Follows the moves from node through the existing continuations that hold the same move
         * (and pass matcher, when given); the first move not found starts a new variation, or
         * with allowNoBranchTailExpand is appended when the node reached ends its variation, and
         * the rest follow it in line. Each node reached or added is appended to sgfMainLine
         * when that is given.
         *
         * @return the node of the last move
         */
        @Override
        public Node editAddVariationSeq(Node node, List<? extends BoardSetup> movesAfterMainLine,
                List<Node> sgfMainLine, Predicate<Node> matcher,
                boolean allowNoBranchTailExpand) {
            Node cur = node;
            int ct = 0;
            for (; ct < movesAfterMainLine.size(); ct++) {
                BoardSetup m = movesAfterMainLine.get(ct);
                Map<Node, BoardMove> cont = new LinkedHashMap<>();
                cur.addContinuationMoves(cont);
                Node found = null;
                for (Map.Entry<Node, BoardMove> ent : cont.entrySet()) {
                    BoardMove bm = ent.getValue();
                    if (bm.getColor() == m.getColor() && bm.getPosition() == m.getPosition()
                            && (matcher == null || matcher.test(ent.getKey()))) {
                        found = ent.getKey();
                        break;
                    }
                }
                if (found == null)
                    break;
                cur = found;
                if (sgfMainLine != null)
                    sgfMainLine.add(cur);
            }
            boolean branch = ct < movesAfterMainLine.size()
                    && (cur.getNext() != null || !allowNoBranchTailExpand);
            for (; ct < movesAfterMainLine.size(); ct++) {
                BoardSetup m = movesAfterMainLine.get(ct);
                ValueMove vm = new ValueMove(new BoardMove(m.getColor(), m.getPosition()));
                if (branch) {
                    cur = editAddVariation(cur, null, false);
                    editProperty(cur, vm);
                    branch = false;
                } else {
                    cur = editAddMove(cur, vm);
                }
                if (sgfMainLine != null)
                    sgfMainLine.add(cur);
            }
            return cur;
        }
    }
}
