/*
 * Holds a property's text values keyed by string in a sorted map, plus an optional second sorted
 * map for long values that exists only when the constructor asks for it. Subclasses read and write
 * entries through the get/set methods, where a null value removes the key instead of storing it.
 * Merging another value of this type folds its maps into this one key by key, joining clashing
 * non-empty strings with a space for text values and a newline for long values. Cloning gives the
 * copy maps built by cloneMap.
 */
package net.alromex.sgf.property;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import lombok.ToString;

import net.alromex.sgf.FamilyValue;

/**
 * basic implementation of "collection of text values indexed by strings".
 */
@ToString
public abstract class ValueTextBase extends FamilyValue {
    private TreeMap<String, String> fieldTextValues = new TreeMap<>(sorter);
    /**
     * Stays null unless the constructor is passed true, and merge skips it while it is null.
     */
    private TreeMap<String, String> fieldLongValues;

    public ValueTextBase(boolean createLong) {
        if (createLong) {
            fieldLongValues = new TreeMap<>(sorter);
        }
    }

    @Override
    public Object clone() {
        ValueTextBase val = (ValueTextBase) super.clone();
        val.fieldTextValues = cloneMap(fieldTextValues);
        val.fieldLongValues = cloneMap(fieldLongValues);
        return val;
    }

    @Override
    public SortedMap<String, String> getTextValues() {
        return fieldTextValues;
    }

    @Override
    public SortedMap<String, String> getLongValues() {
        return fieldLongValues;
    }

    /**
     * Folds source into target: absent keys are added, an empty existing value is replaced, and
     * two non-empty values are joined with delim; an empty incoming value never overwrites a
     * non-empty one. Example: target a="x" and source a="y" with delim " " gives a="x y".
     */
    private void mergeStringMap(TreeMap<String, String> target, TreeMap<String, String> source,
            String delim) {
        for (Map.Entry<String, String> ent : source.entrySet()) {
            String key = ent.getKey();
            String value = ent.getValue();
            if (!target.containsKey(key)) {
                target.put(key, value);
            } else {
                String old = target.get(key);
                if (old.length() == 0) {
                    target.put(key, value);
                } else {
                    if (value.length() > 0) {
                        target.put(key, old + delim + value);
                    }
                }
            }

        }
    }

    @Override
    public void merge(FamilyValue val) {
        super.merge(val);
        ValueTextBase tval = (ValueTextBase) val;
        if (fieldLongValues != null) {
            mergeStringMap(fieldLongValues, tval.fieldLongValues, "\n");
        }
        mergeStringMap(fieldTextValues, tval.fieldTextValues, " ");
    }

    public void setLongValue(String key, String val) {
        if (val == null) {
            getLongValues().remove(key);
        } else {
            getLongValues().put(key, val);
        }
    }

    public String getTextValue(String id) {
        if (fieldTextValues == null) {
            return null;
        }
        return fieldTextValues.get(id);
    }

    public void setTextValue(String key, String val) {
        if (val == null) {
            getTextValues().remove(key);
        } else {
            getTextValues().put(key, val);
        }
    }

}
