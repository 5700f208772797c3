/*
 * Copies a board's stones, activity levels and selection flags into its own arrays. It can also
 * record the bounding rectangle of the active points. The copying constructor reads the source one
 * column at a time through its line getters, so the source only needs to expose whole lines.
 * Changing activity clears the bounds flag so that the rectangle is recomputed. The nested
 * immutable copy instead ignores activity changes, which lets it cache its hash and bounds for use
 * as a set key.
 */
package net.alromex.engine.board;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.view.AbstractBoard;

public class PartialBoard extends BasicBoard
{
    /**
     * One selection flag per board array index, allocated together with the activity array so both
     * use the same indexing.
     */
    protected boolean [] selected;
    /**
     * False means the cached bounds may be stale; every activity setter clears it.
     */
    protected boolean boundsOk = false;
    /**
     * Null when no point was active at the time the bounds were computed.
     */
    protected BoardArea bounds;

    /**
     * Both constructors pass setBounds as true, so the bounds are already computed and flagged as
     * valid by the end of construction.
     */
    final static class ImmutableCopy extends PartialBoard
    {
        private boolean hashOk = false;
        private int hash;

        public ImmutableCopy( AbstractBoard board, boolean all )
        {
            super(board, all, true);
        }

        public ImmutableCopy( AbstractBoard board, int x, int y, int newColor )
        {
            super(board, true, true, x, y, newColor);
        }

        /** Make it possible to use this object in a HashSet without worrying... */
        @Override public int hashCode()
        {
            // Computed lazily on the first call and then reused; this relies on the activity
            // setters below doing nothing.
            if (!hashOk)
            {
                hash = activeMoveHash();
                hashOk = true;
            }
            return hash;
        }

        /** Bounds are computed once and cached.*/
        @Override public BoardArea getActiveBounds()
        {
            if (!boundsOk)
            {
                boundsOk = true;
                bounds = super.getActiveBounds();
            }
            assert bounds == null || bounds.getHighX() < sizeX && bounds.getHighY() < sizeY;
            return bounds;
        }

        /**
         * Overridden as no-ops so the cached hash and bounds stay consistent with the board
         * contents.
         */
        @Override public void setActiveStatus( int x, int y, int act )
        { // Ignore this
        }

        @Override public void setActiveStatus( int act )
        { // Ignore this
        }
    }

    public PartialBoard( int x, int y )
    {
        super(x, y);
    }

    protected PartialBoard( AbstractBoard b, boolean all, boolean setBounds )
    {
        this(b, all, setBounds, -1, -1, -1);
    }

    /**
     * The defaults mx = my = -1 never match a column or row index, so no point is overridden.
     */
    protected PartialBoard( AbstractBoard b, boolean all, boolean setBounds,
                            int mx, int my, int newColor )
    {
        this(b.getXSize(), b.getYSize());
        // Low bounds start above any valid index and high bounds at 0. If no point is active, lx
        // stays at sizeX, which is greater than hx, so bounds remains null.
        int lx = sizeX; // low x bound
        int ly = sizeY; // low y bound
        int hx = 0, hy = 0; // high bounds
        byte [] moveLine = new byte [b.getYSize()];
        byte [] activeLine = new byte [b.getYSize()];
        boolean [] selectedLine = new boolean [b.getYSize()];
        for (int cx = 0; cx < sizeX; cx++)
        {
            b.getActiveLine(activeLine, true, cx, false, 0);
            b.getMoveLine(moveLine, true, cx, false, 0);
            b.getSelectedLine(selectedLine, true, cx, false, 0);
            int pos = getIndex(cx, 0);
            int increment = getIndexYIncrement();
            for (int cy = 0; cy < sizeY; cy++)
            {
                int act = activeLine[cy];
                activity[pos] = (byte) act;
                selected[pos] = selectedLine[cy];
                // The override colour wins over the source stone even at inactive points when all
                // is false.
                if (cx == mx && cy == my)
                { // Copy move (mx,my) as specified color
                    state[pos] = (byte) newColor;
                }
                else if (all || act > 0)
                    state[pos] = moveLine[cy];
                // For example, active points (2,3) and (4,1) give the area from (2,1) to (4,3).
                if (setBounds && act > 0)
                {
                    if (lx > cx) lx = cx;
                    if (ly > cy) ly = cy;
                    if (hx < cx) hx = cx;
                    if (hy < cy) hy = cy;
                }
                pos += increment;
            }
        }
        if (setBounds)
        {
            boundsOk = true;
            if (lx <= hx) bounds = BoardArea.getArea(lx, ly, hx, hy);
        }
    }

    // ----------------------------------------------------
    public static PartialBoard copyBoard( AbstractBoard b, boolean all )
    {
        return new ImmutableCopy(b, all);
    }

    /**
     * Returns a mutable copy of every stone, with bounds already computed from the active points.
     */
    public static PartialBoard snapshotBoard( AbstractBoard b )
    {
        return new PartialBoard(b, true, true);
    }

    public static PartialBoard copyBoard( AbstractBoard b, int x, int y, int newColor )
    {
        return new ImmutableCopy(b, x, y, newColor);
    }

    public void setActiveStatus( int x, int y, int act )
    {
        boundsOk = false;
        activity[getIndex(x, y)] = (byte) act;
    }

    @Override public boolean isSelected( int x, int y )
    {
        return selected[getIndex(x, y)];
    }

    public void setSelected( int x, int y, boolean s )
    {
        selected[getIndex(x, y)] = s;
    }

    public void setActiveStatus( int act )
    {
        boundsOk = false;
        for (int cy = 0; cy < sizeY; cy++)
        {
            int pos = getIndex(0, cy);
            for (int cx = 0; cx < sizeX; cx++)
            {
                activity[pos + cx] = (byte) act;
            }
        }
    }

    /**
     * Raises each point's activity to at least act and never lowers it; for act = 2, levels 0 and
     * 1 become 2 and level 3 stays 3.
     */
    public void setActiveStatusMin( int act )
    {
        boundsOk = false;
        for (int cy = 0; cy < sizeY; cy++)
        {
            int pos = getIndex(0, cy);
            for (int cx = 0; cx < sizeX; cx++)
            {
                int current = activity[pos + cx];
                if (current < act) activity[pos + cx] = (byte) act;
            }
        }
    }

    public void setSelected( boolean s )
    {
        for (int cy = 0; cy < sizeY; cy++)
        {
            int pos = getIndex(0, cy);
            for (int cx = 0; cx < sizeX; cx++)
            {
                selected[pos + cx] = s;
            }
        }
    }

    /**
     * Resets every activity level to 0 as well; selection flags are left unchanged.
     */
    @Override public void clearBoard()
    {
        super.clearBoard();
        setActiveStatus(0);
    }

    @Override protected void createBoardArray( int arrayLen )
    {
        super.createBoardArray(arrayLen);
        activity = new byte[arrayLen];
        selected = new boolean [arrayLen];
    }

    @Override
    public void getSelectedLine( boolean [] res, boolean xLine,
                                 int lineNro, boolean invert, int startCol )
    {
        if (activity == null) // empty board -> nothing to return
        {
            for (int ct = 0; ct < res.length; ct++) res[ct] = false;
            return;
        }
        // A negative startCol means the first -startCol result slots lie off the board. For
        // example, startCol = -2 gives resStart = 2, so reading begins at board column 0 into
        // res[2].
        int resStart = startCol < 0 ? -startCol : 0;
        int pos, resEnd;
        int step;
        if (xLine)
        {
            // When inverted, the walk runs backwards from startCol, so startCol + 1 cells are
            // available.
            resEnd = invert ? startCol + 1 : sizeY - startCol;
            step = invert ? -(sizeX + 1) : sizeX + 1;
            pos = getIndex(lineNro, startCol + resStart);
        }
        else
        {
            resEnd = invert ? startCol + 1 : sizeX - startCol;
            step = invert ? -1 : 1;
            pos = getIndex(startCol + resStart, lineNro);
        }
        if (resEnd > res.length) resEnd = res.length;

        for (int cc = resStart; cc < resEnd; cc++)
        {
            res[cc] = selected[pos];
            pos += step;
        }
        // Slots before resStart and after resEnd are set to false, so the whole of res is always
        // written.
        for (int cc = 0; cc < resStart; cc++) res[cc] = false;
        for (int cc = resEnd; cc < res.length; cc++) res[cc] = false;
    }
}
