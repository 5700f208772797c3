package net.alromex.sgf.util;

/**
 * What identifies a game of a game source in a search result.
 */
public interface GameIdentity {
    /** Name of the game to show with a result. */
    String getGameName();
}
