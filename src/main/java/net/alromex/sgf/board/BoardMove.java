package net.alromex.sgf.board;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.BoardPosition;

/**
 * The move of a node (B, W); a pass has the pass position.
 */
public class BoardMove extends BoardSetup {

    /**
     * The point this move made a ko on, as found when the tree was replayed; null for none.
     */
    private @Getter @Setter BoardPosition koInPos;

    public BoardMove() {
    }

    public BoardMove(int color, BoardPosition pos) {
        super(color, pos);
    }

    public BoardMove(int color, BoardPosition pos, int nro) {
        super(color, pos);
        setCachedNumber(nro);
    }

    @Override
    public String getType() {
        return "Move";
    }

    @Override
    public boolean includeThis(String sgfId) {
        return getColor() == 1 ? "B".equals(sgfId) : getColor() == 2 && "W".equals(sgfId);
    }

    @Override
    public BoardMove clone() {
        return (BoardMove) super.clone();
    }
}
