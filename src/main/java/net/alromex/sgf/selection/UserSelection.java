package net.alromex.sgf.selection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.Game;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.BoardTransform;

/**
 * What the user has selected in a game view: a board area, single points, board objects, and a
 * range of tree locations (children start..end-1 of one parent location).
 */
public class UserSelection {

    private ComplexArea area = new ComplexArea();

    private ComplexArea point = new ComplexArea();

    private final List<BoardObject> objects = new ArrayList<>();

    /**
     * Whether the selected objects follow the view, rather than being chosen by the user.
     */
    private boolean automaticSelection = true;

    private Location locationParent;

    private final List<Location> locations = new ArrayList<>();

    private final CopyOnWriteArrayList<UserSelectionListener> listeners =
            new CopyOnWriteArrayList<>();

    public ComplexArea getArea() {
        return area;
    }

    public void setArea(ComplexArea a) {
        area = a;
    }

    public ComplexArea getPoint() {
        return point;
    }

    public void setPoint(ComplexArea p) {
        point = p;
    }

    public List<BoardObject> getObjects() {
        return objects;
    }

    public void setObjects(Collection<BoardObject> objs) {
        objects.clear();
        objects.addAll(objs);
    }

    /**
     * The selected objects whose type is in filter (null: all). With prune, objects no longer in
     * the tree are dropped from the selection first.
     */
    public ArrayList<BoardObject> getObjects(String[] filter, boolean prune) {
        if (prune)
            objects.removeIf(bo -> bo.getNode() == null);
        ArrayList<BoardObject> res = new ArrayList<>();
        List<String> types = filter == null ? null : Arrays.asList(filter);
        for (BoardObject bo : objects)
            if (types == null || types.contains(bo.getType()))
                res.add(bo);
        return res;
    }

    public boolean isAutomaticSelection() {
        return automaticSelection;
    }

    public void setAutomaticSelection(boolean automatic) {
        automaticSelection = automatic;
    }

    /**
     * The selected area, the selected points and, with objects, the points of the selected
     * objects.
     */
    public BoardArea getTotalArea(boolean withObjects) {
        HashSet<BoardPosition> pos = new HashSet<>(area.getPointSet());
        pos.addAll(point.getPointSet());
        if (withObjects)
            for (BoardObject bo : objects)
                pos.add(bo.getPosition());
        return new ComplexArea(pos);
    }

    /**
     * The selected points (area, points and those of the selected objects) on which node holds
     * no board object of a type in exclude (null: none excluded).
     */
    public HashSet<BoardPosition> getVisibleSelection(String[] exclude, Node node) {
        HashSet<BoardPosition> res = new HashSet<>();
        for (BoardPosition p : getTotalArea(true).getPointSet())
            if (p != null && p.isBoard())
                res.add(p);
        if (exclude != null && node != null) {
            List<String> types = Arrays.asList(exclude);
            List<BoardObject> present = new ArrayList<>();
            Game g = node.getGame();
            for (FamilyDef fam : FamilyDef.getFamilies())
                fam.getAllBoardObjects(g, node, present);
            for (BoardObject bo : present)
                if (types.contains(bo.getType()))
                    res.remove(bo.getPosition());
        }
        return res;
    }

    public boolean isVisibleSelection(String[] exclude, Node node) {
        return !getVisibleSelection(exclude, node).isEmpty();
    }

    /**
     * Moves the selected area and points with the transformation; a part that would leave the
     * board is cleared. The selected objects are moved by the editor.
     */
    public void moveSelection(BoardTransform trans, Game game) {
        area = area.canTransform(trans, game) ? (ComplexArea) area.transform(trans, game)
                : new ComplexArea();
        point = point.canTransform(trans, game) ? (ComplexArea) point.transform(trans, game)
                : new ComplexArea();
    }

    // ---- tree locations

    /**
     * Selects the children start..end-1 of parent.
     */
    public void setLocationRange(Location parent, int start, int end) {
        locationParent = parent;
        locations.clear();
        for (int ct = start; ct < end; ct++)
            locations.add(parent.getChildAt(ct));
    }

    /**
     * Selects the single location loc.
     */
    public void setLocation(Location loc) {
        locations.clear();
        locationParent = loc == null ? null : loc.getParent();
        if (loc != null)
            locations.add(loc);
    }

    public List<Location> getLocations() {
        return new ArrayList<>(locations);
    }

    public Collection<Location> getLocationSet() {
        return new LinkedHashSet<>(locations);
    }

    public Location getLocationParent() {
        return locationParent;
    }

    /**
     * Index of the first selected location in its parent, -1 when none is selected.
     */
    public int getLocationStart() {
        if (locations.isEmpty() || locationParent == null)
            return -1;
        return locationParent.getIndex(locations.get(0));
    }

    /**
     * Index after the last selected location.
     */
    public int getLocationEnd() {
        if (locations.isEmpty() || locationParent == null)
            return -1;
        return locationParent.getIndex(locations.get(locations.size() - 1)) + 1;
    }

    /**
     * Clears the board selection and selects only the current location.
     */
    public void clearSelection(Location current) {
        area = new ComplexArea();
        point = new ComplexArea();
        objects.clear();
        automaticSelection = true;
        setLocation(current);
    }

    // ---- listeners

    public void addUserSelectionListener(UserSelectionListener l) {
        listeners.add(l);
    }

    public void removeUserSelectionListener(UserSelectionListener l) {
        listeners.remove(l);
    }

    public void fireUserSelectionModified() {
        UserSelectionEvent evt = new UserSelectionEvent(this);
        for (UserSelectionListener l : listeners)
            l.selectionModified(evt);
    }
}
