package net.alromex.engine.mc;

/**
 * Outcome of one random game played by {@link UCTBoard#playRandomGame}.
 */
public class UCTResult {
    /** Area score in half points: black minus white minus komi. */
    public int score2;
    /** 1 black, 2 white, 0 jigo. */
    public int winner;
    /** Owner of each board index at the end: 0 none or seki, 1 black, 2 white. */
    public int[] owner;
}
