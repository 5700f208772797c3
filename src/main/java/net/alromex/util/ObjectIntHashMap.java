package net.alromex.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Map from objects to int counts.
 */
public class ObjectIntHashMap<K> extends HashMap<K, Integer> {
    /**
     * Stores the value, or adds it to the value already stored when add is set.
     */
    public void put(K key, int value, boolean add) {
        if (add) {
            merge(key, value, Integer::sum);
        } else {
            put(key, value);
        }
    }

    public void addAll(ObjectIntHashMap<K> other, boolean add) {
        for (Map.Entry<K, Integer> e : other.entrySet()) {
            put(e.getKey(), e.getValue(), add);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public ObjectIntHashMap<K> clone() {
        return (ObjectIntHashMap<K>) super.clone();
    }
}
