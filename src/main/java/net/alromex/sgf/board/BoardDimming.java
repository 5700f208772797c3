package net.alromex.sgf.board;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;

/**
 * A dimmed point (DD).
 */
public class BoardDimming extends BoardObject {

    public BoardDimming() {
    }

    public BoardDimming(BoardPosition pos) {
        setPosition(pos);
    }

    @Override
    public String getType() {
        return "Dimming";
    }

    @Override
    public boolean includeThis(String sgfId) {
        return "DD".equals(sgfId);
    }
}
