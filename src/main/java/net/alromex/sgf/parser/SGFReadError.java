package net.alromex.sgf.parser;

/**
 * The SGF text cannot be read: unbalanced parentheses, a property without a value, a value
 * that does not fit its property. Not an IOException, so callers can tell a broken file from a
 * failed read.
 */
public class SGFReadError extends Exception {

    private static final long serialVersionUID = 1L;

    public SGFReadError(String message) {
        super(message);
    }

    public SGFReadError(String message, Throwable cause) {
        super(message, cause);
    }
}
