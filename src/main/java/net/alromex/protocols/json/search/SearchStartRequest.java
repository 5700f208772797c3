/*
 * Carries the fields of a start-search request as a mutable bean with Lombok accessors, value
 * equality and string form; getSearchPatternBoard unwraps the board from the optional pattern.
 */
package net.alromex.protocols.json.search;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.util.NoObfuscation;

/**
 * Start search request.
 */
@EqualsAndHashCode
@ToString
public class SearchStartRequest implements NoObfuscation {

    @Getter @Setter
    private String searchId;

    @Getter @Setter
    private SearchParams params;

    @Getter @Setter
    private SearchPattern pattern;

    @Getter @Setter
    private TextSearchCondition textConditions;

    @Getter @Setter
    private SearchGameSortOrder sorting;

    public SearchStartRequest() { }

    /**
     * Returns null when no pattern is set, rather than failing on the missing wrapper.
     */
    public SearchPatternBoard getSearchPatternBoard() {
        if ( pattern == null ) {
            return null;
        }
        return pattern.getSearchPattern();
    }

}
