/*
 * Holds an optional map of named extra values for a JSON-mapped object, creating the map only on
 * the first put so objects without extras keep the field null. Readers get an unmodifiable view or
 * an empty map, clearJsonExtra drops the map entirely, and clearPrefix removes every key that
 * starts with a given prefix.
 */
package net.alromex.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.ToString;

@ToString
public class JsonExtraBase {
    
    //
    // JSON extra objects
    //
    private HashMap<String,Object> extra;
    
    public JsonExtraBase() {
    }

    //
    // Extra objects
    //
    protected Map<String,Object> createJsonExtra() {
        if (extra == null) {
            extra = new HashMap<>();
        }
        return extra;
    }

    public void putJsonExtra(String name, Object obj) {
        createJsonExtra().put(name, obj);
    }

    public Map<String,Object> getJsonExtra() {
        if (extra == null) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(extra);
    }
    
    public void clearJsonExtra() {
        extra = null;
    }
    
    /**
     * Keys are collected first and removed afterwards, because removing from the map while
     * iterating its entry set would throw ConcurrentModificationException.
     */
    public void clearPrefix(String prefix) {
        if (extra != null) {
            Set<String> keys = new HashSet<>();
            for (Map.Entry<String,Object> ent : extra.entrySet()) {
                if (ent.getKey().startsWith(prefix)) {
                    keys.add( ent.getKey());
                }
            }
            for (String k : keys) {
                extra.remove(k);
            }
        }
    }
    
    public boolean acceptJsonExtra(String name) {
        return true;
    }
    

    
}
