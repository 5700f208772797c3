/*
 * Level key whose text is "name@number", with the level's parameters appended as JSON when
 * present; LevelBase's string constructor reads this same form. Equality and hashing combine the
 * collection name with the whole GameLevel, so the same number with different parameters gives a
 * different key.
 */
package net.alromex.engine.levels;

import java.io.Serializable;

import net.alromex.protocols.json.play.GameParameters;
import net.alromex.util.GsonHelpers;

public class LevelSpec extends LevelBase implements Serializable {
    public LevelSpec(LevelBase spec) {
        super(spec);
    }

    public LevelSpec(String name, int levelNro) {
        super(name, levelNro);
    }

    public LevelSpec(String name, GameLevel gameLevel) {
        super(name, gameLevel);
    }

    public LevelSpec(String name) {
        super(name);
    }

    /**
     * Drops the parameters, so specs that differ only in parameters print the same.
     */
    public String toStringCompat() {
        return getCollectionName() + "@" + Integer.toString(level.getLevel());
    }

    @Override
    public String toString() {
        String val = toStringCompat();
        GameParameters pars = level.getParams();
        if (pars != null) {
            val += GsonHelpers.toJson(pars);
        }
        return val;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LevelSpec)) {
            return false;
        }
        LevelSpec other = (LevelSpec) obj;
        return other.level.equals(level) && other.collectionName.equals(this.getCollectionName());
    }

    @Override
    public int hashCode() {
        return collectionName.hashCode() + 101 * level.hashCode();
    }
}
