package alromex.gui.analysis;

import alromex.gui.GuiSettings;
import alromex.gui.editor.EditUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.java.Log;

import net.alromex.analysis.Scoring;
import net.alromex.analysis.SearchAnalysis;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.go.basic.BestMoveSearch;
import net.alromex.engine.go.basic.BestMoveSearchResult;
import net.alromex.katago.KataProcess;
import net.alromex.katago.KataUtils;
import net.alromex.protocols.json.analysis.KatagoRequest;
import net.alromex.protocols.json.analysis.KatagoResponse;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueInfo;

/**
 * Used to start and stop a KataGo subprocess, and post evaluation requests to
 * it.
 */
@Log
public class AnalysisState {

    /**
     * Only PRIORITY_AREA and PRIORITY_NODE searches are cancelled automatically by a later
     * evaluate call; PRIORITY_BACKGROUND searches are never closed there.
     */
    public static final int PRIORITY_BACKGROUND = 0;
    public static final int PRIORITY_AREA = 1;
    public static final int PRIORITY_NODE = 2;

    static KataProcess process;
    static Observable<String> errors;
    static String testId;
    static Object startLock = new Object();
    static ConcurrentHashMap<String, SearchRequest> searches = new ConcurrentHashMap<>();
    static Random rng = new Random();

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class SearchRequest {

        private String id;
        private Node node;

        private List<KatagoRequest> requests;
        private int priority;
    }

    /**
     * Adds an ongoing search. This method is only for internal use to maintain
     * ongoing search tally.
     */
    public static SearchRequest addSearch(String id, Node n, KatagoRequest request, int priority) {
        return addSearch(id, n, Collections.singletonList(request), priority);
    }

    public static SearchRequest addSearch(String id, Node n, List<KatagoRequest> requests, int priority) {
        SearchRequest req = new SearchRequest(id, n, requests, priority);
        // A search with an id already in the tally replaces the earlier entry.
        searches.put(req.getId(), req);
        return req;
    }

    /**
     * Removes an ongoing search. This method is only for internal use to
     * maintain ongoing search tally.
     */
    public static void removeSearch(SearchRequest r) {
        searches.remove(r.getId());
    }

    /**
     * Returns number of ongoing search requests.
     */
    public static int ongoingCount() {
        return searches.size();
    }

    /**
     * Builds parameters for Kata process. Does not check whether any files
     * exist.
     *
     * @param command the Kata executable
     * @param config the config file
     * @param network the network file
     * @return a list of parameters
     */
    public static List<String> buildKataCommand(File command, File config, File network) {
        List<String> args = new ArrayList<>();
        // Example: ("kata", null, "net.bin") gives [absolute kata path, analysis, -model, absolute
        // net.bin path].
        args.add(command.getAbsolutePath());
        args.add("analysis");
        if (config != null) {
            args.add("-config");
            args.add(config.getAbsolutePath());
        }
        if (network != null) {
            args.add("-model");
            args.add(network.getAbsolutePath());
        }
        return args;
    }

    static File toFile(String s) {
        // Blank or whitespace-only settings count as absent, so the matching option is left out of
        // the command line.
        if ((s == null) || (s.trim().length() == 0)) {
            return null;
        }
        return new File(s);
    }

    /**
     * Builds parameters for Kata process. Does not check whether any files
     * exist.
     *
     * @param command the Kata executable
     * @param config the config file
     * @param network the network file
     * @return a list of parameters
     */
    public static List<String> buildKataCommand(String command, String config, String network) {
        // The executable is always used, even when blank. Only the config and the network may be
        // dropped.
        return buildKataCommand(new File(command), toFile(config), toFile(network));
    }

    /**
     * Attemptes to start the engine, based on settings First checks if engine
     * is already running before running another instance.
     *
     * @return returns true if started, or was already running.
     * @throws IOException error executing the process.
     */
    public static boolean start() throws IOException {
        // With analysis disabled in the settings, this returns false even if a process is already
        // running.
        if (!useEngine()) {
            return false;
        }
        // Unlocked fast path. The check is repeated inside the lock so that two callers passing
        // this line together cannot both create a process.
        if (process != null) {
            return true;
        }
        synchronized (startLock) {
            if (process != null) {
                return true;
            }

            GuiSettings set = GuiSettings.getGuiSettings();
            List<String> args = buildKataCommand(set.getAnalysisPath(), set.getAnalysisConfig(), set.getAnalysisNetwork());

            // Kept only once started, so that a failed start is tried again by the next call.
            KataProcess started = new KataProcess(args);
            errors = started.getErrorObservable();
            started.start();
            process = started;
            return true;
        }
    }

    /**
     * Returns true if engine is enabled for use.
     *
     * @return true if engine is enabled.
     */
    public static boolean useEngine() {
        return GuiSettings.getGuiSettings().isEnableAnalysis();
    }

    /**
     * Queries engine configuration.
     *
     * @return Katago's response about its version. The Error Observable is
     * merged into this, to look for start issues.
     * @throws IOException error starting the process, or analysis not enabled.
     */
    public static Observable<String> test() throws IOException {
        if (!start()) {
            throw new IOException(EditUtil.getString("ENGINETEST_DISABLED"));
        }
        KatagoRequest request = KatagoRequest.builder()
                .id(Long.toHexString(rng.nextLong()))
                .action("query_version")
                .build();
        // Remembered so that cancelTest can close this request. A later test call overwrites it.
        testId = request.getId();
        Observable<String> version = process.doKatagoAnalysis(request).map(t -> "katago version " + t.getVersion());
        // Merging the error stream lets start-up failures reach the caller along with the version
        // reply.
        return Observable.merge(version, process.getErrorObservable());
    }

    /**
     * Issues a cancellation for the test request with id testId.
     */
    public static void cancelTest() {
        process.closeRequest(testId);
    }

    /**
     * Terminates this instance of Kata process. Note that the process is
     * terminated completely not necessarily the request that was last canceled.
     * One way to use this is to follow up a cancel request after an arbitrary
     * duration, giving time for Kata to cancel the request and shutdown
     * gracefully.
     */
    public static void stop() {
        if (process == null) {
            return;
        }
        process.terminate();
        // Cleared so that the next start launches a new process.
        process = null;
    }

    /**
     * Similar to start, but no exceptions thrown, or config messages.
     *
     * @return true if started.
     */
    public static boolean autoStart() {
        try {
            return start();
        } catch (IOException ex) {
            // Launch failures are swallowed and reported as false.
            return false;
        }
    }

    /**
     * Estimates the score of a full board position with the built-in search.
     *
     * @param gb a full board.
     * @return the search result holding the score estimate
     */
    public static BestMoveSearchResult doScoring(GroupBoard gb) {
        BestMoveSearch s = new BestMoveSearch(gb);
        // The built-in search gets 2000 and a deadline 700 ms from now.
        return s.scoreEstimate(gb, 2000, System.currentTimeMillis() + 700);
    }

    public static Scoring score(GroupBoard gb) {
        // With the engine available, KataGo is asked for ownership along with the search.
        // Otherwise the built-in search estimates the territory.
        if (autoStart()) {
            KatagoRequest.KatagoRequestBuilder builder = KatagoRequest.createSearchRequest(gb, 100);
            builder.includeOwnership(true);
            // blockingLast waits on the calling thread until the response stream completes.
            KatagoResponse response = process.doKatagoAnalysis(builder.build()).blockingLast();
            return response.getScoring(gb).getTerritoryEstimate(gb);
        }
        BestMoveSearchResult sres = doScoring(gb);
        return Scoring.getTerritoryEstimate(gb, sres.getScore().getOwnerMap());
    }

    /**
     * Search for the best move for the given position. Handles creating search
     * requests.
     *
     * @param gb the groupboard to search.
     * @param n the node being searched. Must exist in a Tree.
     * @param iters number of iterations
     * @param priority search priority, which is either PRIORITY_BACKGROUND,
     * PRIORITY_AREA, or PRIORITY_NODE
     * @param itersExtra number of iterations allowed extra for windows
     * @param permittedFirst permitted positions for the first move. Useful to
     * restrict search to a single territory on the board.
     * @param results is a consumer of results.
     * @return the search request started.
     */
    public static SearchRequest evaluate(GroupBoard gb, Node n, int iters, int priority,
            int itersExtra, Set<BoardPosition> permittedFirst, Consumer<SearchAnalysis> results) {
        // The node must belong to a variation of a game. This is read before the engine check, so
        // it applies even when analysis is disabled.
        Game g = n.getParentVariation().getGame();
        if (!autoStart()) {
            return null;
        }

        // AutoCancel via priority...
        // if priority is > PRIORITY_BACKGROUND, we cancel all searches of this priority or lower
        if (priority > AnalysisState.PRIORITY_BACKGROUND) {
            for (SearchRequest sr : searches.values()) {
                // Only foreground searches at or below the new priority are closed. A node search
                // (2) closes area and node searches, an area search (1) closes only area searches,
                // and background searches (0) are left running.
                if ((sr.getPriority() > AnalysisState.PRIORITY_BACKGROUND) && (sr.getPriority() <= priority)) {
                    for (KatagoRequest r : sr.getRequests()) {
                        process.closeRequest(r.getId());
                    }
                }
            }
        }

        ValueInfo info = g.getFirstGameinfo();
        // A game without game info passes null rules to createAnalysisSearchPair.
        GameRule rule = (info != null) ? info.getRules() : null;
        List<KatagoRequest> requests = KataUtils.createAnalysisSearchPair(gb, rule, iters, permittedFirst, itersExtra, 1.0f, null, false);

        // The tally key is a new random number. Cancellation above uses the ids of the contained
        // KatagoRequests, not this key.
        SearchRequest searchRequest = addSearch(Long.toString(rng.nextLong()), n, requests, priority);

        Observable<SearchAnalysis> obsa = KataUtils.searchBoard(process, requests, gb);
        // Results reach the consumer on the Swing event thread, and an exception thrown by the
        // consumer is logged without ending the subscription. An error of the search is logged.
        // Both error and completion drop the entry from the ongoing-search tally.
        obsa.subscribe(
                sa -> SwingUtilities.invokeLater(
                        () -> {
                            try {
                                results.accept(sa);
                            } catch (Throwable ex) {
                                log.log(Level.WARNING, "", ex);
                            }
                        }),
                t -> {
                    log.log(Level.WARNING, "analysis search failed", t);
                    removeSearch(searchRequest);
                }, () -> removeSearch(searchRequest));

        return searchRequest;
    }
}
