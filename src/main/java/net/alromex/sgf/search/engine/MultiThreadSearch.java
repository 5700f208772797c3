package net.alromex.sgf.search.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.Getter;

import net.alromex.database.GameDatabaseError;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameIdentity;

/**
 * A pattern search run by several worker threads over one game source; the pattern is the one of
 * the search result.
 */
public abstract class MultiThreadSearch<R extends GameIdentity> {

    @Getter
    private final SearchResult searchResult;

    public MultiThreadSearch(SearchResult result) {
        this.searchResult = result;
    }

    protected abstract int getSearchTasks();

    public abstract void doSearch(CancelStatus cancel);

    public SearchPatternBoard getSearchPattern() {
        return searchResult.getSearchPattern();
    }

    /**
     * What one worker tests positions with.
     */
    protected SearchPatternBoard.Matcher createSearchTask() {
        return getSearchPattern().createMatcher();
    }

    protected LocalSearchThread<R> createThread(CancelStatus cancel, SearchGameSource<R> gameSource) {
        return new LocalSearchThread<>(cancel, gameSource, createSearchTask(), searchResult);
    }

    /**
     * Runs getSearchTasks() workers over the source and waits for them all. The progress of
     * cancel counts the games searched. A worker's failure comes out as an ExecutionException.
     */
    protected void searchDatabase(CancelStatus cancel, SearchGameSource<R> gameSource)
            throws InterruptedException, ExecutionException, GameDatabaseError {
        gameSource.startSearch();
        cancel.setProgressMax(gameSource.getGameCount());
        cancel.setProgress(0);
        int tasks = getSearchTasks();
        ExecutorService exec = Executors.newFixedThreadPool(tasks);
        try {
            List<Future<Object>> running = new ArrayList<>();
            for (int i = 0; i < tasks; i++) {
                running.add(exec.submit(createThread(cancel, gameSource)));
            }
            for (Future<Object> f : running) {
                f.get();
            }
        } finally {
            exec.shutdownNow();
        }
    }
}
