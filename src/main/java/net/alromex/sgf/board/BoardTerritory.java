package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;

/**
 * A territory point of colour 1 (TB) or 2 (TW).
 */
public class BoardTerritory extends ColoredBoardItem {

    public BoardTerritory() {
    }

    public BoardTerritory(int color, BoardPosition pos) {
        setColor(color);
        setPosition(pos);
    }

    @Override
    public String getType() {
        return "Territory";
    }

    @Override
    public boolean includeThis(String sgfId) {
        return getColor() == 1 ? "TB".equals(sgfId) : getColor() == 2 && "TW".equals(sgfId);
    }
}
