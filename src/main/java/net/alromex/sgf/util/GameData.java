package net.alromex.sgf.util;

/**
 * A game held by a game source, as the search reads it.
 */
public interface GameData {
}
