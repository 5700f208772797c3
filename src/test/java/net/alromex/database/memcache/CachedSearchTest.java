/*
 * Writes three small games to a temporary folder, loads them through MemCacheSource.readFolder and
 * runs CachedSearch for the corner shape of game A after move 2. The result must hold A and the
 * turned game B, but not the centre game C, and must count both follow-up moves at the same point
 * once B's answer is turned back. A second test searches 300 copies of one game with a Status that
 * cancels itself after the first searched game and checks that the search stopped early.
 */
package net.alromex.database.memcache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.SearchResult;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;
import net.alromex.sgf.view.BoardTransform;

class CachedSearchTest {

    /** The corner shape black bb, white cc arises after move 2; black answers at cb. */
    static final String A = "(;SZ[9];B[bb];W[cc];B[cb];W[ee])";
    /** The same shape turned by 180 degrees, answered at the turned point gh. */
    static final String B = "(;SZ[9];B[hh];W[gg];B[gh])";
    /** Centre moves only. */
    static final String C = "(;SZ[9];B[ee];W[de];B[ed])";

    @TempDir
    Path dir;

    /**
     * Writes the three files into this test's temporary folder on each call, then reads them as
     * one source.
     */
    MemCacheSource<MemCacheSource.CachedGame, MemCacheSource.CachedGame> folder() throws Exception {
        Files.writeString(dir.resolve("a.sgf"), A);
        Files.writeString(dir.resolve("b.sgf"), B);
        Files.writeString(dir.resolve("c.sgf"), C);
        return MemCacheSource.readFolder(dir.toFile());
    }

    static SearchPatternBoard cornerPattern() throws Exception {
        Game g = SGFReader.readGames(new StringReader(A), new GameIOConfig()).get(0);
        // Node 2 is the position after B[bb] and W[cc]; the pattern is limited to the area given
        // by 0, 0, 2, 2.
        return SearchPatternBoard.fromNode(g, g.getRoot().getNodeAt(2), BoardArea.getArea(0, 0, 2, 2));
    }

    static <D extends GameData, R extends GameIdentity> SearchResult search(
            SearchPatternBoard pattern, MemCacheSource<D, R> source, CancelStatus cancel) {
        SearchResult result = new SearchResult(pattern);
        // The search runs in this call, and isDone is checked as soon as it returns.
        new CachedSearch<>(result, source).doSearch(cancel);
        assertTrue(result.isDone());
        return result;
    }

    static Set<String> names(SearchResult r) {
        // A set of game names, so several hits in one game count once.
        return r.getGames().stream().map(GameIdentity::getGameName).collect(Collectors.toSet());
    }

    @Test
    void patternFoundInFolder() throws Exception {
        MemCacheSource<MemCacheSource.CachedGame, MemCacheSource.CachedGame> source = folder();
        // All three files are loaded, including C, which holds no match.
        assertEquals(3, source.getGameCount());
        SearchResult r = search(cornerPattern(), source, new Status());
        assertEquals(Set.of("a.sgf", "b.sgf"), names(r));
        assertEquals(2, r.getIterator().getSize());
        BoardPosition cb = BoardPosition.getPosition(2, 1);
        // A answers at cb directly, and B's answer gh turned back by 180 degrees is cb as well, so
        // the count is 2.
        assertEquals(Integer.valueOf(2), r.getFollowupCounts(1).get(cb));
        assertNull(r.getFollowupCounts(2));
        for (SearchResult.Hit h : r.getHits()) {
            // Every hit lies at node index 2, after the second move.
            assertEquals(2, h.getNodeIndex());
            if ( h.getGame().getGameName().equals("b.sgf") ) {
                assertEquals(BoardTransform.ROTATE_180, h.getSymmetry());
            }
        }
    }

    @Test
    void runningSearchCancelled() throws Exception {
        List<MemCacheSource.CachedGame> games = folder().getGames();
        MemCacheSource<MemCacheSource.CachedGame, MemCacheSource.CachedGame> many =
                new MemCacheSource<>(Collections.nCopies(300, games.get(0)), g -> g);
        Status status = new Status();
        // Progress 1 is reached after the first searched game, so cancel comes early.
        status.cancelAt = 1;
        SearchResult r = search(cornerPattern(), many, status);
        assertTrue(status.isCancelled());
        // Cancelled before the end, so fewer than 300 games were searched and found.
        assertTrue(r.getSearchedGames() < 300);
        assertTrue(r.getIterator().getSize() < 300);
    }

    /** Cancels itself once cancelAt games were searched, when cancelAt is above 0. */
    static class Status extends CancelStatus {
        volatile boolean cancelled;
        volatile int progress;
        volatile int max;
        volatile int cancelAt;
        String phase;

        @Override public boolean isCancelled() { return cancelled; }
        /**
         * The flag is set before listeners are told, so any of them that asks sees it cancelled.
         */
        @Override public void cancel() { cancelled = true; fireCancel(); }
        @Override public String getPhase() { return phase; }
        @Override public void setPhase(String p) { phase = p; }
        @Override public int getProgress() { return progress; }
        @Override public int getProgressMax() { return max; }
        @Override public void setProgressMax(int m) { max = m; }
        @Override public void onProgress(CancelStatus src, String p, int prog, int m) { }
        @Override public void cancelled() { }

        @Override
        public void setProgress(int p) {
            progress = p;
            // Uses >= so a progress step that jumps past cancelAt still cancels; a cancelAt of 0
            // never does.
            if ( cancelAt > 0 && p >= cancelAt ) {
                cancel();
            }
        }
    }
}
