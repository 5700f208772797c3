package net.alromex.sgf.search.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;
import lombok.Value;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.search.MatchDiagramSource;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.util.GameIdentity;

/**
 * What a search found: every position where the pattern matched (a hit), and the counts of the
 * moves played next, in pattern coordinates and colours, as the followup counts of the pattern.
 * Search threads add to it concurrently.
 */
public class SearchResult extends MatchDiagramSource {

    @Getter
    private final SearchPatternBoard searchPattern;

    private final List<Hit> hits = new ArrayList<>();

    private final AtomicInteger searchedGames = new AtomicInteger();

    private volatile boolean done;

    public SearchResult(SearchPatternBoard pattern) {
        super(pattern);
        this.searchPattern = pattern;
    }

    /**
     * Adds a hit and counts its next move. Returns false, adding nothing, once the match limit
     * of the pattern is reached.
     */
    public synchronized boolean addHit(Hit hit) {
        int limit = searchPattern.getMatchLimit();
        if (limit > 0 && hits.size() >= limit) {
            return false;
        }
        hits.add(hit);
        if (hit.getNext() != null) {
            addContinuations(hit.getNextColor(), hit.getNext(), 1);
        }
        return true;
    }

    /**
     * Counts one more game searched and returns the count.
     */
    public int gameSearched() {
        return searchedGames.incrementAndGet();
    }

    public int getSearchedGames() {
        return searchedGames.get();
    }

    public void searchDone() {
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public synchronized List<Hit> getHits() {
        return new ArrayList<>(hits);
    }

    /**
     * The games with at least one hit, in the order of their first hit.
     */
    public synchronized Set<GameIdentity> getGames() {
        Set<GameIdentity> games = new LinkedHashSet<>();
        for (Hit h : hits) {
            games.add(h.getGame());
        }
        return games;
    }

    /**
     * Iterates over the hits found so far.
     */
    public synchronized ResultIterator getIterator() {
        return new ResultIterator(new ArrayList<>(hits));
    }

    /**
     * A position where the pattern matched: the game, the index of the node in its main line after
     * which it matched, the symmetry (a BoardTransform type) and colour swap of the match, and the
     * next move in pattern coordinates and colour (null when the game ends there or passes).
     */
    @Value
    public static class Hit {
        GameIdentity game;
        int nodeIndex;
        int symmetry;
        boolean colorSwapped;
        int nextColor;
        BoardPosition next;
    }

    public static class ResultIterator implements Iterator<Hit> {
        private final List<Hit> list;
        private int index;

        ResultIterator(List<Hit> hits) {
            list = hits;
        }

        public int getSize() {
            return list.size();
        }

        @Override
        public boolean hasNext() {
            return index < list.size();
        }

        @Override
        public Hit next() {
            return list.get(index++);
        }
    }
}
