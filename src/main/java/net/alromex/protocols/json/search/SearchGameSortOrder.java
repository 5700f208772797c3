package net.alromex.protocols.json.search;

/**
 * Order of the games in a search result.
 */
public enum SearchGameSortOrder {

    SORTING_DEFAULT;

    public boolean isDefault() {
        return this == SORTING_DEFAULT;
    }
}
