package net.alromex.gtp;

import java.util.ArrayList;
import java.util.List;

import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.property.GameRule;

/**
 * A named engine preset and how it is reached. Subclasses add start arguments and config lines.
 */
public class EngineConfig {
    public final EngineType type;
    public final String name;

    public EngineConfig(EngineType type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Start arguments after the engine path; a new list on each call, for subclasses to extend.
     */
    public List<String> getCommandArgs() {
        return new ArrayList<>();
    }

    /**
     * Config strings sent to the engine after start.
     */
    public List<String> getConfigArgs() {
        return new ArrayList<>();
    }

    /**
     * Rule name for the start and config strings (%2$s), e.g. "japanese".
     */
    public String formatRules(GameRule rule) {
        return RuleSet.getRuleSet(rule).getName().toLowerCase();
    }
}
