package net.alromex.sgf.search.engine;

import lombok.Value;

import net.alromex.database.GameDatabaseError;
import net.alromex.sgf.Game;
import net.alromex.sgf.util.GameIdentity;

/**
 * The games a search scans. Search threads share one source and take its games one at a time.
 */
public interface SearchGameSource<R extends GameIdentity> {

    /**
     * Makes the source hand out its games again from the first one.
     */
    void startSearch() throws GameDatabaseError;

    int getGameCount();

    /**
     * The next game not yet handed out, or null when none is left. Safe to call from several
     * threads.
     */
    SourceGame<R> nextGame();

    /**
     * A game handed to a search thread: the game tree and what identifies it in the result.
     */
    @Value
    class SourceGame<R> {
        R identity;
        Game game;
    }
}
