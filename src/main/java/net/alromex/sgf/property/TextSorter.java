package net.alromex.sgf.property;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Order of the property ids in a value's text maps: plain string order.
 */
public class TextSorter implements Comparator<String>, Serializable {

    @Override
    public int compare(String a, String b) {
        return a.compareTo(b);
    }

    /**
     * Subclasses return their shared instance on deserialization.
     */
    protected Object readResolve() {
        return this;
    }
}
