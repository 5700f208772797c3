package net.alromex.sgf.board;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.BoardPosition;

/**
 * A setup stone (AB, AW), or an emptied point (AE) when the colour is 0.
 */
public class BoardSetup extends ColoredBoardItem {

    /**
     * Move number shown on the stone; 0 for none.
     */
    private @Getter @Setter int cachedNumber;

    public BoardSetup() {
    }

    public BoardSetup(int color, BoardPosition pos) {
        setColor(color);
        setPosition(pos);
    }

    @Override
    public String getType() {
        return "Setup";
    }

    @Override
    public boolean includeThis(String sgfId) {
        switch (getColor()) {
            case 1:
                return "AB".equals(sgfId);
            case 2:
                return "AW".equals(sgfId);
            default:
                return "AE".equals(sgfId);
        }
    }

    @Override
    public BoardSetup clone() {
        return (BoardSetup) super.clone();
    }
}
