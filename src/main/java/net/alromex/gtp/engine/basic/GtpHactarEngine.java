/*
 * Answers GTP genmove with a tree search. The game's moves are replayed onto a fresh playout
 * board, which is then searched until the iteration count or time limit is reached. Trees and maps
 * are printed to standard error, and the best node's point is returned, or null when the search
 * result says to resign.
 */
package net.alromex.gtp.engine.basic;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.engine.go.basic.BestMoveSearch;
import net.alromex.engine.go.basic.BestMoveSearchResult;
import net.alromex.engine.go.basic.GamePolicy;
import net.alromex.engine.go.basic.PlayoutBoard;
import net.alromex.engine.go.basic.TreeNode;
import net.alromex.gtp.engine.GtpDefaultProcessor;
import net.alromex.sgf.BoardPosition;

public class GtpHactarEngine extends GtpDefaultProcessor {

    private int maxIterations;
    private int maxMoveTime;

    protected GamePolicy policy = new GamePolicy();

    private static final Logger log = Logger.getLogger(GtpHactarEngine.class.getName());

    public GtpHactarEngine(int iterations, int maxTime) {
        super("HactarBot", "1");
        maxIterations = iterations;
        maxMoveTime = maxTime;
    }

    @Override
    protected BoardPosition genmove(int color, StringBuilder out, boolean captureDead) {
        BestMoveSearch search = new BestMoveSearch(board, komi);
        PlayoutBoard startPos = search.createPlayout();
        // Replays the history in order so the playout board matches the current position.
        for (int ct = 0; ct < board.moves; ct++)
            startPos.makeMove(board.getHistory(ct));

        System.err.print(startPos.printBoard());

        TreeNode root = search.createRoot(startPos);
        BestMoveSearchResult searchResult = new BestMoveSearchResult();
        // maxMoveTime is added to the current time in milliseconds; a value of zero or below
        // passes deadline 0 instead.
        long deadline = maxMoveTime <= 0 ? 0 : System.currentTimeMillis() + maxMoveTime;
        TreeNode best = search.search(System.err, root, maxIterations, deadline, searchResult, policy);
        // Output goes to standard error because RunGtp keeps standard output for GTP replies. The
        // second argument is maxIterations/20, so 10000 iterations give 500.
        search.printNodeTree(System.err, maxIterations/20, 4);
        search.printOwnerMap(System.err, "", root, root);
        search.printCriticalityMap(System.err, "", root, root);

        root.printNode(search, System.err, "", 0);
        root.printNode(search, System.err, "", 3);
        root.printNode(search, System.err, "", 1);
        root.printNode(search, System.err, "", 2);

        BoardPosition pos = startPos.getBoardPosition(best.getPos());
        String posTxt = pos.toGtpPos(startPos);
        if (searchResult.isResign()) {
            log.log(Level.FINE, "Resigned, best attempt {0}", posTxt);
            return null;
        }

        log.log(Level.FINE, "played {0}", posTxt);

        return pos;
    }

}
