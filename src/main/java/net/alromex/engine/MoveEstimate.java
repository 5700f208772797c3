package net.alromex.engine;

import lombok.ToString;

import net.alromex.sgf.BoardPosition;

/**
 * One move of an engine's search tree: its visits and winrate.
 */
@ToString
public class MoveEstimate {
    public final BoardPosition pos;
    public final int visits;
    public final float winrate;

    public MoveEstimate(BoardPosition pos, int visits, float winrate) {
        this.pos = pos;
        this.visits = visits;
        this.winrate = winrate;
    }
}
