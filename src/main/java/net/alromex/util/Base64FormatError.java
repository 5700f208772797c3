package net.alromex.util;

/**
 * The text given to {@link Base64#decode(String)} is not valid Base64.
 */
public class Base64FormatError extends Exception {
    public Base64FormatError(String message, Throwable cause) {
        super(message, cause);
    }
}
