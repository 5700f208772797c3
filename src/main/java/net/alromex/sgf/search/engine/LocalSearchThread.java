/*
 * Each worker runs as a Callable in a thread pool. call() takes one game at a time from the shared
 * source, replays that game's main line node by node on a Japanese-rules board, and asks the
 * matcher after each node. Every match becomes a hit that carries the following move, mapped back
 * into pattern coordinates and colour. The shared result decides when the match limit ends the
 * loop.
 */
package net.alromex.sgf.search.engine;

import java.util.concurrent.Callable;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameIdentity;

/**
 * One search worker: takes games from the source until none is left, the search is cancelled or
 * the match limit is reached, replays the main line of each and adds a hit for every position
 * where the pattern matches.
 */
public class LocalSearchThread<R extends GameIdentity> implements Callable<Object> {

    private final CancelStatus cancel;
    private final SearchGameSource<R> source;
    private final SearchPatternBoard.Matcher matcher;
    private final SearchResult result;

    public LocalSearchThread(CancelStatus cancel, SearchGameSource<R> source,
                             SearchPatternBoard.Matcher matcher, SearchResult result) {
        this.cancel = cancel;
        this.source = source;
        this.matcher = matcher;
        this.result = result;
    }

    @Override
    public Object call() throws Exception {
        // Cancellation is checked only between games, so a game being replayed runs to its end or
        // to the limit.
        while (!cancel.isCancelled()) {
            SearchGameSource.SourceGame<R> game = source.nextGame();
            if (game == null) {
                break;
            }
            boolean more = searchGame(game.getIdentity(), game.getGame());
            // Progress also counts the game that hit the limit, before the loop exits.
            cancel.setProgress(result.gameSearched());
            if (!more) {
                break;
            }
        }
        return null;
    }

    /**
     * Returns false when the match limit stopped the search.
     */
    protected boolean searchGame(R id, Game g) {
        // A fresh board for each game, so no stones carry over from the previous game.
        GroupBoard board = new GroupBoard(RuleSet.GO_JAPANESE, g);
        Variation line = g.getRoot();
        // The board is tested after every node, so i names the node that the matched position
        // follows.
        for (int i = 0; i < line.getChildCount(); i++) {
            board.replayNode(line.getNodeAt(i));
            int form = matcher.find(board);
            if (form < 0) {
                continue;
            }
            // The next move is that of node i+1; the last node has none.
            BoardMove move = i + 1 < line.getChildCount() ? line.getNodeAt(i + 1).getBoardMove() : null;
            BoardPosition next = null;
            int color = 0;
            // A pass or a node without a move gives no next point and colour 0, so the hit adds no
            // followup count.
            if (move != null && move.getPosition().isBoard()) {
                next = matcher.toPattern(form, move.getPosition());
                color = matcher.toPatternColor(form, move.getColor());
            }
            SearchResult.Hit hit = new SearchResult.Hit(id, i, matcher.getSymmetry(form),
                    matcher.isSwapped(form), color, next);
            // addHit refuses once the limit is reached; returning false makes call() stop taking
            // games.
            if (!result.addHit(hit)) {
                return false;
            }
        }
        return true;
    }
}
