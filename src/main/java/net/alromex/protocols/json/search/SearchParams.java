package net.alromex.protocols.json.search;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.alromex.util.NoObfuscation;

/**
 * Wrapper class for search parameters that are global for all games participating in search.
 *
 * Search params are immutable and values have sane defaults.
 * Instances can be created with {@link Builder}.
 */
@EqualsAndHashCode
@ToString
public class SearchParams implements NoObfuscation {

    public static final String COLLECTION_PUBLIC = "DB-PUBLIC";

    public static final String SGF_SOURCE_LOCAL = "LOCAL";
    public static final String SGF_SOURCE_NET = "NET";
    public static final String SGF_TYPE_PRO = "PRO";
    public static final String SGF_TYPE_AMA_STRONG = "AMASTRONG";
    public static final String SGF_TYPE_AMA = "AMA";
    public static final String SGF_TYPE_TSUMEGO = "TSUMEGO";
    public static final String SGF_TYPE_MISC = "MISC";

    /**
     * Search result - positions.
     */
    public static final int SEARCH_RESULT_POSITIONS = 0;

    /**
     * Search result - games.
     */
    public static final int SEARCH_RESULT_GAMES = 1;

    /**
     * Search result type, one of the SEARCH_RESULT_* constants.
     */
    @Getter
    private final int resultType;

    /**
     * Look for continuation from position in searched game at given depth.
     */
    private final int contDepth;

    /**
     * Maximum continuation depth, never less than contDepth.
     */
    private final int contDepthMax;

    /**
     * Game Sorting {@link SearchGameSortOrder} to be applied to result, null for the default order.
     */
    private final SearchGameSortOrder sorting;

    /**
     * Set of SGF types to search.
     */
    public Set<String> getSgfType() {
        // Read-only view that is never null. It is empty when no types were given.
        return Collections.unmodifiableSet(sgfType);
    }

    private final Set<String> sgfType;

    /**
     * Access to DB collections.
     */
    public Set<String> getCollections() {
        return Collections.unmodifiableSet(coll);
    }
    private final Set<String> coll;

    public SearchParams() {
        // Defaults to position results, depth 0, no type or collection filter, and default
        // sorting.
        this(SEARCH_RESULT_POSITIONS, 0, 0, null, null, null);
    }

    public SearchParams(int type, int depth, int depthMax, Set<String> sgfTypes, Set<String> collections,
                        SearchGameSortOrder sort) {
        resultType = type;
        contDepth = depth;
        // The maximum is raised to the start depth when it is smaller. For example, depth 5 with
        // max 3 stores max 5.
        contDepthMax = Math.max(depthMax, depth);
        // A default sort order is stored as null, so equals and hashCode treat an explicit default
        // the same as none. getSorting maps null back to SORTING_DEFAULT.
        sorting = (sort != null && !sort.isDefault()) ? sort : null;
        if ( sgfTypes == null ) {
            sgfTypes = Collections.emptySet();
        }
        sgfType = new LinkedHashSet<>(sgfTypes);
        // Types and collections are copied into insertion-ordered sets. Later changes to the
        // caller's sets therefore do not reach this instance. Null gives an empty set.
        if ( collections == null ) {
            coll = Collections.emptySet();
        } else {
            coll = new LinkedHashSet<>(collections);
        }
    }

    public int getContinuationDepth() {
        return contDepth;
    }

    public int getContinuationDepthMax() {
        return contDepthMax;
    }

    public SearchGameSortOrder getSorting() {
        if ( sorting == null ) {
            return SearchGameSortOrder.SORTING_DEFAULT;
        } else {
            return sorting;
        }
    }

    /**
     * Mutable builder. create() may be called repeatedly. Unset sets pass null, which the
     * constructor turns into empty sets.
     */
    public static class Builder
    {
        private int resultType;
        private int contDepth;
        private int contDepthMax;
        private Set<String> sgfType;
        private Set<String> coll;
        private SearchGameSortOrder sorting;

        public SearchParams create() {
            return new SearchParams(resultType, contDepth, contDepthMax, sgfType, coll, sorting);
        }

        /**
         * Copies every value from params. A null argument leaves the builder unchanged.
         */
        public void setAll(SearchParams params)
        {
            if ( params == null ) {
                return;
            }
            resultType = params.getResultType();
            // These are read-only views taken from params. Pass new sets to change them.
            sgfType = params.getSgfType();
            coll = params.getCollections();
            contDepth = params.getContinuationDepth();
            contDepthMax = params.getContinuationDepthMax();
            // A default order comes back as SORTING_DEFAULT, which the constructor folds back to
            // null.
            sorting = params.getSorting();
        }

        public void setResultType(int type)
        {
            resultType = type;
        }

        public void setContinuationDepth(int depth) {
            contDepth = depth;
        }

        public void setContinuationDepthMax(int depthMax) {
            contDepthMax = depthMax;
        }

        public void setSgfType(Set<String> sgfTypes) {
            sgfType = sgfTypes;
        }

        public void setCollections(Set<String> collections) {
            coll = collections;
        }

        public void setSorting(SearchGameSortOrder sort) {
            this.sorting = sort;
        }
    }
}
