/*
 * Rectangular region of board points kept as inclusive byte bounds, with single-point areas shared
 * through a static cache so each coordinate pair maps to one instance. The getArea factories put
 * the corners in order and send one-point rectangles to the cache, and readResolve keeps that
 * sharing after deserialisation. Inclusion, distance, edge and adjacency queries work on the
 * bounds alone. Intersection, union and packed-string parsing fall back to ComplexArea point sets
 * when the result is not a rectangle or an operand is not simple.
 */
package net.alromex.sgf;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.alromex.engine.board.PlayConf;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.BoardTransform;

public class BoardArea implements Serializable, Iterable<BoardPosition> {

    /**
     * Inclusive bounds that the two-corner constructor keeps ordered, low <= high. As bytes they
     * can only hold -128..127.
     */
    protected byte lowX;
    protected byte highX;
    protected byte lowY;
    protected byte highY;

    /**
     * Leaves all four bounds at zero; it is only reachable from subclasses.
     */
    protected BoardArea() {
    }

    private BoardArea(int x, int y) {
        lowX = (byte) x;
        highX = (byte) x;
        lowY = (byte) y;
        highY = (byte) y;
    }

    /**
     * Orders each axis, so corners may come in any order: (5,1,2,3) becomes x 2..5, y 1..3.
     */
    private BoardArea(int lx, int ly, int hx, int hy) {
        lowX = (byte) Math.min(lx, hx);
        lowY = (byte) Math.min(ly, hy);
        highX = (byte) Math.max(lx, hx);
        highY = (byte) Math.max(ly, hy);
    }
    
    protected boolean isSimple() {
        return true;
    }
    public BoardArea getBoundingBox() {
        return this;
    }

    public BoardPosition getBoundingLow() {
        return BoardPosition.getPosition(lowX, lowY);
    }


    public BoardPosition getBoundingHigh() {
        return BoardPosition.getPosition(highX, highY);
    }

    /**
     * Grows the box by grow on every side and clips it to the board. With grow 2 on a 19x19 board,
     * x 1..17 becomes 0..18.
     */
    public BoardArea getBoundingBox(GameConf conf, int grow) {
        return getArea(Math.max(0, lowX - grow), Math.max(0, lowY - grow),
                Math.min(conf.getXSize() - 1, highX + grow),
                Math.min(conf.getYSize() - 1, highY + grow));
    }



    /**
     * Swaps a deserialised single-point area for the cached instance so that one point still has
     * one object.
     */
    private Object readResolve() throws ObjectStreamException {
        if (isSingle()) {
            return getArea(lowX, lowY);
        }
        return this;
    }
    /**
     * MAX_SIZE square table indexed [x][y], created on first use. A coordinate outside it throws
     * ArrayIndexOutOfBoundsException.
     */
    private static BoardArea[][] cache;

    /**
     * Both init methods recheck under the class lock, so concurrent callers create one table and
     * at most one instance per cell.
     */
    private synchronized static void initConst() {
        if (cache == null) {
            cache = new BoardArea[AbstractBoard.MAX_SIZE][AbstractBoard.MAX_SIZE];
        }
    }

    private  synchronized static void initConst(int x, int y) {
        if (cache[x][y] == null) {
            cache[x][y] = new BoardArea(x, y);
        }
    }

    /**
     * Synchronized, so an entry filled by another thread is seen with its coordinates set.
     */
    public synchronized static BoardArea getArea(int x, int y) {
        if (cache == null) {
            initConst();
        }
        if (cache[x][y] == null) {
            initConst(x, y);
        }

        return cache[x][y];
    }



    public static BoardArea getArea(GameConf conf) {
        return getArea(0,0,conf.getXSize()-1, conf.getYSize()-1);
    }

    public static BoardArea getArea(BoardPosition p) {
        return getArea(p.getX(), p.getY());
    }

    public static BoardArea getArea(BoardPosition p1, BoardPosition p2) {
        return getArea(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    /**
     * Equal corners return the shared cached instance; any other rectangle is a new object on each
     * call, so compare areas with equals rather than ==.
     */
    public static BoardArea getArea(int lx, int ly, int hx, int hy) {
        if (lx == hx && ly == hy) {
            return getArea(lx, ly);
        }
        return new BoardArea(lx, ly, hx, hy);
    }

    public boolean isSingle() {
        return lowX == highX && lowY == highY;
    }
    public boolean isEmpty() {
        return false;
    }
    
    public int getLowY() {
        return lowY;
    }

    public int getHighY() {
        return highY;
    }

    public int getLowX() {
        return lowX;
    }

    public int getHighX() {
        return highX;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + this.lowX;
        hash = 89 * hash + this.highX;
        hash = 89 * hash + this.lowY;
        hash = 89 * hash + this.highY;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BoardArea)) {
            return false;
        }
        BoardArea area = (BoardArea) obj;
        // When the argument is a ComplexArea, that class's equals decides the result.
        if (area instanceof ComplexArea) return area.equals(this);
        return area.highX == this.highX && area.lowX == this.lowX && area.lowY == this.lowY
                && area.highY == this.highY;
    }

    /**
     * Chebyshev distance to the rectangle. For x 2..5, y 1..3, the point (8,2) gives max(3, -1) =
     * 3, because an axis already in range yields a negative term that max drops.
     */
    public int distanceToBounding(int x, int y) {
        if (isIncluded(x, y)) {
            return 0;
        }
        return Math.max(x > highX ? x - highX : lowX - x, y > highY ? y - highY : lowY - y);
    }

    public int distanceToBoundingX(int x) {

        return x > highX ? x - highX : (x < lowX ? lowX - x : 0);
    }

    public int distanceToBoundingY(int y) {

        return y > highY ? y - highY : (y < lowY ? lowY - y : 0);
    }

    /**
     * A point of the area is an edge when a neighbour that is still on the board lies outside the
     * area. Neighbours off the board never make an edge.
     */
    public boolean isEdge(PlayConf conf, int x, int y) {
        if (!isIncluded(x, y)) {
            return false;
        }
        return (x > 0 && !isIncluded(x - 1, y)) || (x < conf.getXSize() - 1 && !isIncluded(
                x + 1, y)) || (y > 0 && !isIncluded(x, y - 1)) || (y < conf.getYSize() - 1
                && !isIncluded(x, y + 1));
    }

    public boolean isEdge(PlayConf conf, BoardPosition pos) {
        return isEdge(conf, pos.getX(), pos.getY());
    }

    /**
     * True only for points outside the area that touch it orthogonally; a diagonal contact doesn't
     * count.
     */
    public boolean isNextTo(int x, int y) {
        if (isIncluded(x, y)) {
            return false;
        }
        return isIncluded(x - 1, y) || isIncluded(x + 1, y) || isIncluded(x,
                y - 1) || isIncluded(x, y + 1);
    }

    public boolean isNextTo(BoardPosition pos) {
        return isNextTo(pos.getX(), pos.getY());
    }


    public boolean isIncluded(int x, int y) {
        return lowX <= x && highX >= x && lowY <= y && highY >= y;
    }

    public boolean isIncluded(BoardPosition pos) {
        return lowX <= pos.getX() && highX >= pos.getX() && lowY <= pos.getY()
                && highY >= pos.getY();
    }


    /**
     * Pure bounding-box test on the four getters of a.
     */
    public boolean containsAll(BoardArea a) {
        return a.getLowX() >= this.lowX
                && a.getLowY() >= this.lowY
                && a.getHighX() <= this.highX
                && a.getHighY() <= this.highY;
    }

    public boolean fitsInto(GameConf conf) {
        return lowX >= 0 && lowY >= 0 && highX < conf.getXSize()
                && highY < conf.getYSize();
    }

    /**
     * Lists points column by column, x outer and y inner; iterator() returns them in this order.
     */
    public ArrayList<BoardPosition> getAsPointList() {
        ArrayList<BoardPosition> pnts = new ArrayList<BoardPosition>(
                (highX - lowX + 1) * (highY - lowY + 1));
        for (int cx = lowX; cx <= highX; cx++) {
            for (int cy = lowY; cy <= highY; cy++) {
                pnts.add(BoardPosition.getPosition(cx, cy));
            }
        }
        return pnts;
    }

    public Set<BoardPosition> getPointSet() {
        HashSet<BoardPosition> pnts = new HashSet<BoardPosition>(
                (highX - lowX + 1) * (highY - lowY + 1));
        for (int cx = lowX; cx <= highX; cx++) {
            for (int cy = lowY; cy <= highY; cy++) {
                pnts.add(BoardPosition.getPosition(cx, cy));
            }
        }
        return pnts;
    }

    /**
     * Checks only the low and high corners of the rectangle.
     */
    public boolean canTransform(BoardTransform trans, GameConf conf) {

        return
                trans.canRotate(BoardPosition.getPosition(lowX, lowY), conf) &&
                trans.canRotate(BoardPosition.getPosition(highX, highY), conf);

    }

    public BoardArea transform(BoardTransform trans, GameConf conf) {
        // Rebuilding through getArea reorders the rotated corners, since a rotation can swap which
        // corner is the low one.
        return getArea(trans.rotate(BoardPosition.getPosition(lowX, lowY), conf),
                trans.rotate(BoardPosition.getPosition(highX, highY), conf));

    }

    public BoardArea transformNolimit(BoardTransform trans) {
        return getArea(trans.rotateNolimit(BoardPosition.getPosition(lowX, lowY)),
                trans.rotateNolimit(BoardPosition.getPosition(highX, highY)));

    }

    public int size(){
        return (highX - lowX + 1) * (highY - lowY + 1);
    }
    @Override
    public String toString() {
        return "[" + lowX
                + "," + lowY +
                "," + highX +
                "," + highY +
                 ",(" + hashCode() + ")]";
    }

    @Override
    public Iterator<BoardPosition> iterator() {
        return getAsPointList().iterator();
    }
    
    /**
     * Overlapping rectangles meet in the box from the larger lows to the smaller highs, so x 0..4
     * and 3..8 give 3..4. With no overlap the result is an empty ComplexArea, and a non-simple
     * operand is handled through point sets.
     */
    public BoardArea intersection(BoardArea a) {
        if (isSimple() && a.isSimple()) {
            int x1 = Math.max(getLowX(),a.getLowX());
            int y1 = Math.max(getLowY(),a.getLowY());
            int x2 = Math.min(getHighX(),a.getHighX());
            int y2 = Math.min(getHighY(),a.getHighY());
            if (x1<=x2 && y1<= y2) {
                return BoardArea.getArea(x1, y1, x2, y2);
            }
            return new ComplexArea();
        }
        Set<BoardPosition> aa =a.getPointSet();
        aa.retainAll(getPointSet());
        return new ComplexArea(aa);
    }
    
    
    /**
     * A rectangle comes back only when one area contains the other. Otherwise the result is a
     * point-set ComplexArea, even when the points happen to form a rectangle.
     */
    public BoardArea union(BoardArea a) {
        if (isSimple() && a.isSimple()) {
            if (containsAll(a)) return this;
            if (a.containsAll(this)) return a;
        }
        Set<BoardPosition> aa =a.getPointSet();
        aa.addAll(getPointSet());
        return new ComplexArea(aa);
    }
    
    /**
     * Joins each point's SGF coordinate in HashSet iteration order, so the point order in the
     * string is not fixed.
     */
    public String toPackedString() {
        Set<BoardPosition> pos = getPointSet();
        StringBuilder sb = new StringBuilder(2*pos.size());
        for (BoardPosition p : pos) sb.append(p.toSGFPos());
        return sb.toString();
    }
    
    
    /**
     * Null returns null. The string is read in two-character chunks, so a trailing odd character
     * is ignored, and an empty string gives an empty ComplexArea.
     */
    public static BoardArea parsePackedString(String a) {
        if (a==null) return null;
        Set<BoardPosition> pos = new HashSet<BoardPosition>(1+a.length()/2); 
        for (int ct=0;ct<a.length()-1;ct+=2) {
            pos.add(BoardPosition.getSGFPositionNew(a.substring(ct, ct+2)));
        }
        return new ComplexArea(pos);
    }
    
}
