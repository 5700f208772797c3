package net.alromex.protocols.json.search;

import lombok.Getter;

import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.util.NoObfuscation;

/**
 * Board pattern of a {@link SearchStartRequest}.
 */
public class SearchPattern implements NoObfuscation {

    @Getter
    private SearchPatternBoard searchPattern;
}
