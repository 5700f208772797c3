package net.alromex.sgf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import net.alromex.sgf.view.BoardTransform;

/**
 * Any set of board points, possibly empty. The inherited low/high fields hold the bounding box
 * (all 0 when empty). Instances are not changed after construction.
 */
public class ComplexArea extends BoardArea {

    private final HashSet<BoardPosition> points;

    public ComplexArea() {
        this(new HashSet<BoardPosition>());
    }

    public ComplexArea(Collection<BoardPosition> pos) {
        points = new HashSet<BoardPosition>(pos);
        boolean first = true;
        for (BoardPosition p : points) {
            if (first || p.getX() < lowX) lowX = (byte) p.getX();
            if (first || p.getX() > highX) highX = (byte) p.getX();
            if (first || p.getY() < lowY) lowY = (byte) p.getY();
            if (first || p.getY() > highY) highY = (byte) p.getY();
            first = false;
        }
    }

    @Override
    protected boolean isSimple() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return points.isEmpty();
    }

    @Override
    public boolean isSingle() {
        return points.size() == 1;
    }

    @Override
    public int size() {
        return points.size();
    }

    /**
     * The bounding rectangle; an empty area returns itself.
     */
    @Override
    public BoardArea getBoundingBox() {
        if (isEmpty()) {
            return this;
        }
        return getArea(lowX, lowY, highX, highY);
    }

    @Override
    public boolean isIncluded(int x, int y) {
        // Points outside the bounding box, also off any board, are not looked up.
        if (x < lowX || x > highX || y < lowY || y > highY) {
            return false;
        }
        return points.contains(BoardPosition.getPosition(x, y));
    }

    @Override
    public boolean isIncluded(BoardPosition pos) {
        return points.contains(pos);
    }

    @Override
    public boolean containsAll(BoardArea a) {
        return points.containsAll(a.getPointSet());
    }

    @Override
    public ArrayList<BoardPosition> getAsPointList() {
        ArrayList<BoardPosition> pnts = new ArrayList<BoardPosition>(points);
        pnts.sort(Comparator.comparingInt(BoardPosition::getX).thenComparingInt(BoardPosition::getY));
        return pnts;
    }

    @Override
    public Set<BoardPosition> getPointSet() {
        return new HashSet<BoardPosition>(points);
    }

    /**
     * The union of this area and a, as a new area.
     */
    public BoardArea addArea(BoardArea a) {
        return union(a);
    }

    @Override
    public boolean canTransform(BoardTransform trans, GameConf conf) {
        for (BoardPosition p : points) {
            if (!trans.canRotate(p, conf)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public BoardArea transform(BoardTransform trans, GameConf conf) {
        ArrayList<BoardPosition> pos = new ArrayList<BoardPosition>(points.size());
        for (BoardPosition p : points) {
            pos.add(trans.rotate(p, conf));
        }
        return new ComplexArea(pos);
    }

    @Override
    public BoardArea transformNolimit(BoardTransform trans) {
        ArrayList<BoardPosition> pos = new ArrayList<BoardPosition>(points.size());
        for (BoardPosition p : points) {
            pos.add(trans.rotateNolimit(p));
        }
        return new ComplexArea(pos);
    }

    /**
     * Equal to any area, rectangle or not, holding the same points. hashCode is inherited: equal
     * point sets have the same bounding box.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BoardArea)) {
            return false;
        }
        return points.equals(((BoardArea) obj).getPointSet());
    }
}
