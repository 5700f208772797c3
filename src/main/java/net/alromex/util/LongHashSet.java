package net.alromex.util;

import java.util.HashSet;

/**
 * Set of long values (position hashes).
 */
public class LongHashSet extends HashSet<Long> {
    public LongHashSet(int capacity) {
        super(capacity);
    }
}
