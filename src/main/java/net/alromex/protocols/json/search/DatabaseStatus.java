/*
 * Holds a database status report as an insertion-ordered map from SGF type key to a per-type
 * record with a game count. The map is created once and returned directly, so callers fill it in
 * place.
 */
package net.alromex.protocols.json.search;

import java.util.LinkedHashMap;

import net.alromex.util.NoObfuscation;

public class DatabaseStatus implements NoObfuscation {

    public static class DatabaseTypeStatus implements NoObfuscation {

        /**
         * Number of games available.
         */
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Status per SGF type.
     */
    private final LinkedHashMap<String, DatabaseTypeStatus> sgfStatus;

    public DatabaseStatus() {
        sgfStatus = new LinkedHashMap<>();
    }

    public LinkedHashMap<String, DatabaseTypeStatus> getSgfStatus() {
        return sgfStatus;
    }
}
