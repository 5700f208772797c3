/*
 * Describes a set of levels whose kind, group and capture count are read from the id string. It
 * hands out one cached LevelSpec per level number and works out which levels unlock after a given
 * one. Subclasses look up other collections by name and give per-level unlock lists. Equality,
 * hashing and ordering use only the id.
 */
package net.alromex.engine.levels;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.SGFUtil;

public abstract class LevelCollection implements Serializable, Comparable<LevelCollection> {

    public static final String SPECGROUP_ATARI       = "cg1-0";
    public static final String SPECGROUP_ATARI_3     = "cg3-0";
    public static final String SPECGROUP_ATARI_5     = "cg5-0";
    public static final String SPECGROUP_ATARI_EXPERT= "cg1-1";
    public static final String SPECGROUP_GO          = "GO0-09";

    @Getter
    private final String id;
    
    @Getter
    @Setter
    private int size;
    
    @Getter
    @Setter    
    private int group;
    
    @Getter
    private boolean atariGo;
    
    @Getter
    private int atariCapture = 0;
    
    private final ConcurrentHashMap<Integer, LevelSpec> specs = new ConcurrentHashMap<>();

    @Override
    public int compareTo(LevelCollection o) {
        return id.compareTo(o.id);
    }

    protected LevelCollection() {
        this.id = null;
    }

    /**
     * Parses the id. A first letter 'c' or 'C' marks atari-go, and the number starts at index 2
     * and runs until the first non-digit from index 3 on. For "cg3-0" this gives 3, which becomes
     * the capture count with group 1; only "cg1-0" gets group 0. For "GO0-09" the 0 becomes the
     * group.
     */
    protected LevelCollection(String name, int count) {
        id = name;
        size = count;
        atariGo = name.charAt(0)=='c' || name.charAt(0)=='C';
        int pos;
        for (pos = 3; pos < name.length() && name.charAt(pos) >= '0' && name.charAt(pos) <= '9'; ++ pos);
        int par1 = Integer.parseInt(name.substring(2, pos));
        if (atariGo) {
            atariCapture = par1;
            setGroup( name.equals(SPECGROUP_ATARI) ? 0 : 1);
        } else {
            setGroup( par1 );
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LevelCollection)) {
            return false;
        }
        LevelCollection lc = (LevelCollection) obj;
        return id.equals(lc.id);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + (this.id != null ? this.id.hashCode() : 0);
        return hash;
    }

    public abstract LevelCollection getCollectionOld(String name);
    public abstract int getHumanColor(GameLevel lvl);
    public abstract List<String> getEnableAfter(int levelNro);

    /**
     * Example: "cg1-0" counts as client-local, "GO0-09" does not.
     */
    public boolean isClientLocal() { return Character.isLowerCase(getId().charAt(0)); }

    public int getEngineColor(GameLevel lvl) { return SGFUtil.getAlternateColor(getHumanColor(lvl)); }

    @Override
    public String toString() {
         return "LevelCollection[id=" + getId() + "]";
    }

    /**
     * With the default getLevelGames of 1, a single win passes the level.
     */
    public boolean isPassed(LevelState ls) {
        return ls.getWins() >= getLevelGames(ls.getLevelNro());
    }

    // how many games need to win - 1 for most collections
    public int getLevelGames(int level) { return 1; }

    public LevelSpec getDefaultLevel() {
        return getLevelSpec(0);
    }

    public int getLevelCount() {
        return size;
    }

    /**
     * Builds specs lazily and caches them per level number. The get and the put are separate
     * steps, so concurrent first calls may each build a spec, and the last put stays cached.
     */
    public LevelSpec getLevelSpec(int level) {
        LevelSpec ls = specs.get(level);
        if (ls == null) {
            ls = new LevelSpec(getId(), level);
            specs.put(level, ls);
        }
        return ls;
    }

    public Set<LevelSpec> enableAfter(LevelState ls) {
        return enableAfter(ls.getLevelNro());
    }

    /**
     * Adds the next level of this collection if it exists. It also adds level 0 of each collection
     * named in getEnableAfter for this level and every lower one; level 2, for example, scans the
     * lists of levels 0, 1 and 2. Null lists, null or empty names and names that getCollectionOld
     * cannot resolve are skipped.
     */
    public Set<LevelSpec> enableAfter(int level) {
        HashSet<LevelSpec> enableAfterSet = new HashSet<>();
        int max = getLevelCount();
        if (level + 1 < max) {
            enableAfterSet.add( getLevelSpec(level +1) );
        }
        for (int levelIdx = 0; levelIdx <= level; levelIdx++) {
            List<String> names = getEnableAfter(levelIdx);
            if (names != null) {
                for (String name : names) {
                    if (name != null && name.length() > 0) {
                        LevelCollection coll = getCollectionOld(name);
                        if (coll != null) {
                            enableAfterSet.add(coll.getLevelSpec(0));
                        }
                    }
                }
            }
        }
        return enableAfterSet;
    }

}
