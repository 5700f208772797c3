package net.alromex.database;

/**
 * A game collection could not be read.
 */
public class GameDatabaseError extends Exception {
    public GameDatabaseError(String message, Throwable cause) {
        super(message, cause);
    }
}
