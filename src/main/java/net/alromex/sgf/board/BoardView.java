package net.alromex.sgf.board;

import net.alromex.sgf.BoardObject;

/**
 * A point of a figure's visible area (VW).
 */
public class BoardView extends BoardObject {

    @Override
    public String getType() {
        return "View";
    }

    /**
     * Every view point belongs to the one view property, whatever id is asked for.
     */
    @Override
    public boolean includeThis(String sgfId) {
        return true;
    }
}
