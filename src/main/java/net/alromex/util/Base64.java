/*
 * Wraps the JDK's standard Base64 codec, turning its unchecked IllegalArgumentException on
 * malformed input into the checked Base64FormatError with the same message and cause.
 */
package net.alromex.util;

/**
 * Standard Base64 (RFC 4648, with padding) over the JDK codec.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String s) throws Base64FormatError {
        try {
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException ex) {
            throw new Base64FormatError(ex.getMessage(), ex);
        }
    }
}
