/*
 * Copies a list of board moves and answers per-index questions about it: the colour, x and y of
 * each move's position, plus a read-only view of the whole list.
 */
package net.alromex.sgf.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alromex.sgf.board.BoardSetup;

/**
 * A sequence of moves played from a search position, in order.
 */
public class SearchDeviation {

    private final List<BoardSetup> moves;

    public SearchDeviation(List<? extends BoardSetup> moveList) {
        // Copied, so later changes to the caller's list do not alter this deviation.
        moves = new ArrayList<>(moveList);
    }

    public int getLength() {
        return moves.size();
    }

    /**
     * i runs from 0 to getLength()-1; other indexes make the list throw IndexOutOfBoundsException.
     */
    public int getColor(int i) {
        return moves.get(i).getColor();
    }

    public int getX(int i) {
        return moves.get(i).getPosition().getX();
    }

    public int getY(int i) {
        return moves.get(i).getPosition().getY();
    }

    public List<BoardSetup> getMoveList() {
        return Collections.unmodifiableList(moves);
    }
}
