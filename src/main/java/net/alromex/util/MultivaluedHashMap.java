package net.alromex.util;

import java.util.HashMap;
import java.util.Set;

/**
 * Map from a key to a set of values.
 */
public class MultivaluedHashMap<K, V> extends HashMap<K, Set<V>> {
}
