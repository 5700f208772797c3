/*
 * Presents the integers from start up to but not including end as a read-only list, computing each
 * element rather than storing it; new ImmutableIntList(3, 6) reads as [3, 4, 5]. Mutators come
 * from AbstractList and throw UnsupportedOperationException.
 */
package net.alromex.util;

import java.util.AbstractList;

import lombok.NoArgsConstructor;

/**
 * The forced no-argument constructor leaves both bounds at 0, which gives an empty list.
 */
@NoArgsConstructor(force = true)
public class ImmutableIntList extends AbstractList<Integer> {
    
    private final int start;
    private final int end;
    
    public ImmutableIntList( int e) {
        this.start = 0;
        if (e < 0) {
            throw new IllegalArgumentException();
        }
        this.end = e;
    }
    
    public ImmutableIntList( int s, int e) {
        if (e < s) {
            throw new IllegalArgumentException();
        }

        this.start = s;
        this.end = e;
    }

    @Override
    public Integer get(int index) {
        if (index < 0 || index >= end-start) {
            throw new IllegalArgumentException();
        }
        return start + index;
    }

    @Override
    public int size() {
        return end-start;
    }
    
}
