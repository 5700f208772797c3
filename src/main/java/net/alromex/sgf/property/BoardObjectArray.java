package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.FamilyValue;

/**
 * The board objects of one family value. Every element added is linked to the owning value, so
 * BoardObject.getNode() finds the node of an object picked on the board. Removed elements keep
 * their link.
 */
public class BoardObjectArray<T extends BoardObject> extends ArrayList<T> {

    private FamilyValue parent;

    public BoardObjectArray() {
    }

    public BoardObjectArray(Collection<? extends T> col) {
        super(col);
    }

    /**
     * Links the array and all its elements to p (null unlinks them).
     */
    public void setParent(FamilyValue p) {
        parent = p;
        for (T obj : this) {
            obj.setFamilyValue(p);
        }
    }

    private void link(T obj) {
        if (parent != null) {
            obj.setFamilyValue(parent);
        }
    }

    private void linkAll(Collection<? extends T> col) {
        for (T obj : col) {
            link(obj);
        }
    }

    @Override
    public boolean add(T obj) {
        link(obj);
        return super.add(obj);
    }

    @Override
    public void add(int index, T obj) {
        link(obj);
        super.add(index, obj);
    }

    @Override
    public boolean addAll(Collection<? extends T> col) {
        linkAll(col);
        return super.addAll(col);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> col) {
        linkAll(col);
        return super.addAll(index, col);
    }

    @Override
    public T set(int index, T obj) {
        link(obj);
        return super.set(index, obj);
    }

    /**
     * A copy with copied elements, owned by no value until setParent is called on it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        BoardObjectArray<T> copy = (BoardObjectArray<T>) super.clone();
        copy.parent = null;
        for (int ct = 0; ct < copy.size(); ct++) {
            copy.set(ct, (T) copy.get(ct).clone());
        }
        return copy;
    }
}
