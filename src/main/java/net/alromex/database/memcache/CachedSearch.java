/*
 * Runs a pattern search over a MemCacheSource using the multi-threaded search base with four
 * search tasks. doSearch turns any failure into a warning log rather than an exception, always
 * marks the shared SearchResult as done, and then logs elapsed time, match limit and result size.
 * Worker threads log exceptions at INFO level and rethrow them, so the base search still sees the
 * failure.
 */
package net.alromex.database.memcache;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import lombok.extern.java.Log;

import net.alromex.database.GameDatabaseError;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.LocalSearchThread;
import net.alromex.sgf.search.engine.MultiThreadSearch;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.search.engine.SearchResult;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

@Log
public class CachedSearch<D extends GameData, R extends GameIdentity> extends MultiThreadSearch<R> {

    private final MemCacheSource<D, R> source;

    public CachedSearch(SearchResult result, MemCacheSource<D, R> gameSource) {
        super(result);
        this.source = gameSource;
    }

    @Override
    protected int getSearchTasks() {
        return 4;
    }

    @Override
    public void doSearch(CancelStatus cancel) {
        long start = System.currentTimeMillis();
        try {
            searchDatabase(cancel, source);
        } catch (InterruptedException ex) {
            log.log(Level.WARNING, "Search interrupted.", ex);
        } catch (GameDatabaseError ex) {
            log.log(Level.WARNING, "Search failed", ex);
        } catch (ExecutionException ex) {
            // The cause is logged because the wrapping ExecutionException only carries the failure
            // from a worker task.
            log.log(Level.WARNING, "Search failed", ex.getCause());
        } catch (Exception ex) {
            log.log(Level.WARNING, "Search failed", ex);
        } finally {
            // In finally so the result is marked done even after a failure, leaving no reader
            // waiting on it.
            getSearchResult().searchDone();

        }
        SearchPatternBoard target = getSearchPattern();
        int size = getSearchResult().getIterator().getSize();
        log.log(Level.INFO, "Search time {0} match limit={1} size={2}", new Object[]{
            System.currentTimeMillis() - start,
            target != null ? target.getMatchLimit() : "<none>",
            size});
    }

    @Override
    protected LocalSearchThread<R> createThread(CancelStatus cancel, SearchGameSource<R> gameSource) {
        return new LocalSearchThread<R>(cancel, gameSource, createSearchTask(), getSearchResult()) {
            @Override
            public Object call() throws Exception {
                try {
                    return super.call();
                } catch (Exception e) {
                    CachedSearch.log.log(Level.INFO, "Search exception", e);
                    throw e;
                }
            }
        };
    }
}
