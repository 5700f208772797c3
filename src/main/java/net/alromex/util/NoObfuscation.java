package net.alromex.util;

/**
 * Marker for classes read and written as JSON by {@link GsonHelpers}: their field names are the
 * JSON keys and must be kept as they are.
 */
public interface NoObfuscation {
}
