package net.alromex.engine.go.basic;

import net.alromex.engine.mc.UCTBoard;

/**
 * Parameters of {@link BestMoveSearch}.
 */
public class GamePolicy {
    /**
     * Selection multipliers, indexed by {@link UCTBoard#MULT_UCT_K} (exploration constant),
     * {@link UCTBoard#MULT_RAVE_K1} (visits at which RAVE and the real winrate weigh the same) and
     * {@link UCTBoard#MULT_RAVE_K2} (value of a move never tried and without RAVE data).
     */
    final double[] mult = {0.2, 600, 1.0};
    /** A leaf is expanded once it has this many visits; the root always is. */
    int expandVisits = 2;
    /** Resign when the best move, and the side to move over all the games, win less often than this. */
    double resignWinrate = 0.1;
    /**
     * Pass rather than play when the point of every possible move is owned by one side in this
     * share of the games.
     */
    double settledShare = 0.9;
    /** Games needed to resign, and to pass on settled ground. */
    int decisionVisits = 40;
}
