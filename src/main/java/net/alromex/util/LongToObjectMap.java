package net.alromex.util;

import java.util.HashMap;

/**
 * Map from long keys (position hashes) to objects.
 */
public class LongToObjectMap<V> extends HashMap<Long, V> {
}
