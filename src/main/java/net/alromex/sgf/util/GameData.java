package net.alromex.sgf.util;

import net.alromex.sgf.Game;

/**
 * A game held by a game source, as the search reads it.
 */
public interface GameData {
    /** The game tree, whose main line the search replays. */
    Game getGame();
}
