/*
 * Identifies a level by a collection name plus a GameLevel, and builds that pair by copying, from
 * parts, or by parsing text. The single-string constructor reads "name@number", which may be
 * followed by a JSON parameter object or by a "+" suffix. The other constructors reject a name
 * containing "@", so the name can always be split off at the first "@".
 */
package net.alromex.engine.levels;

import java.io.Serializable;

import lombok.Getter;

import net.alromex.protocols.json.play.GameParameters;
import net.alromex.util.GsonHelpers;

public class LevelBase implements Serializable {

    @Getter protected final String    collectionName;
    @Getter protected final GameLevel level;

    public LevelBase(LevelBase spec) {
        this.collectionName = spec.collectionName;
        this.level = spec.level;
    }
    
    public LevelBase(String name, int levelNro) {
        this(name, GameLevel.builder().level(levelNro).build());
    }

    public LevelBase(String name, GameLevel gameLevel) {
        if (name.contains("@")) {
            throw new RuntimeException("@  in collection name");
        }
        this.collectionName = name;
        this.level = gameLevel;
    }

    /**
     * Example: "abc@12{...}" gives collection "abc", level 12 and params decoded from the brace
     * onward; "abc@7+x" gives level 7 and null params.
     */
    public LevelBase(String name) {
        int atIndex = name.indexOf("@");
        this.collectionName = name.substring(0, atIndex);
        GameParameters params = null;
        name = name.substring(atIndex + 1);
        int braceIndex = name.indexOf("{");
        int levelNro = 0;
        if (braceIndex >= 0) {
            // level number followed by JSON game parameters
            levelNro = Integer.parseInt(name.substring(0, braceIndex));
            params = GsonHelpers.fromJson(name.substring(braceIndex), GameParameters.class);
        } else {
            // level number, optionally followed by a "+" suffix that is ignored
            int plusIndex = name.indexOf("+");
            if (plusIndex > 0) {
                name = name.substring(0, plusIndex);
            }
            levelNro = Integer.parseInt(name);
        }

        level = GameLevel.builder().level(levelNro).params(params).build();
    }

    public int getLevelNro() { return level.getLevel(); }
    
    public LevelSpec getSpecCopy() { return new LevelSpec(this); }

}
