package net.alromex.engine.go.basic;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.engine.mc.UCTBoard;
import net.alromex.engine.mc.UCTResult;
import net.alromex.sgf.BoardPosition;

/**
 * Monte-Carlo tree search with RAVE. Each iteration walks down the tree from the root by
 * {@link TreeNode#select}, expands a leaf that has been visited often enough, finishes the game
 * at random on a {@link PlayoutBoard}, and counts the result in every node of the path and, as
 * RAVE (all moves as first), in the siblings whose move the same colour played later.
 */
public class BestMoveSearch {
    private final RuleSet rules;
    private final int sizeX;
    private final int sizeY;
    private final int komi2;

    private PlayoutBoard startPos;
    private TreeNode root;

    public BestMoveSearch(GroupBoard board, double komi) {
        rules = board.getRuleSet();
        sizeX = board.getXSize();
        sizeY = board.getYSize();
        komi2 = (int) Math.round(komi * 2);
    }

    /** Komi from the board. */
    public BestMoveSearch(GroupBoard board) {
        this(board, board.getKomi2() / 2.0);
    }

    /** An empty board of the size, rules and komi of the search. */
    public PlayoutBoard createPlayout() {
        return new PlayoutBoard(rules, sizeX, sizeY, komi2);
    }

    /** Starts a tree whose root is the position pos; the search plays for its side to move. */
    public TreeNode createRoot(PlayoutBoard pos) {
        startPos = pos;
        root = new TreeNode(pos.moves > 0 ? pos.getHistoryAged(0) : 0, pos.getOpponentToPlay());
        return root;
    }

    PlayoutBoard getStartPos() {
        return startPos;
    }

    /**
     * Runs iterations until maxIterations or the deadline (epoch milliseconds, 0 for none).
     *
     * @param log where a summary goes, or null
     * @return the most visited move of the root; a pass instead when every possible move is on
     *         settled ground, or when nothing else is possible
     */
    public TreeNode search(PrintStream log, TreeNode root, int maxIterations, long deadlineMillis,
            BestMoveSearchResult out, GamePolicy policy) {
        long start = System.currentTimeMillis();
        int rootMoves = startPos.moves;
        PlayoutBoard work = startPos.getCopy();
        work.hMult = policy.mult;
        UCTResult result = new UCTResult();
        int[] first = new int[startPos.getArraySize()];
        List<TreeNode> path = new ArrayList<>();
        long playoutMoves = 0;
        if (root.children == null) root.expand(work);

        int it = 0;
        for (; it < maxIterations && (deadlineMillis <= 0 || System.currentTimeMillis() < deadlineMillis); it++) {
            work.copyBoard(startPos);
            path.clear();
            TreeNode node = root;
            path.add(node);
            // The game ends in the tree after two passes, which the root itself may follow.
            while (node == root || work.getPassCount() < 2) {
                if (node.children == null) {
                    if (node.visits < policy.expandVisits) break;
                    node.expand(work);
                }
                node = node.select(work.getHMult());
                work.makeGoalMove(node.pos, true);
                path.add(node);
            }
            work.playRandomGame(result);
            playoutMoves += work.getLastPlayoutLength();

            double blackValue = result.winner == 1 ? 1 : (result.winner == 2 ? 0 : 0.5);
            for (int d = 0; d < path.size(); d++) {
                TreeNode n = path.get(d);
                n.visits++;
                n.wins += n.color == 1 ? blackValue : 1 - blackValue;
                if (d <= 1) n.addOwner(result);
            }
            updateRave(path, work, rootMoves, first, blackValue);
        }

        TreeNode best = root.mostVisited();
        out.winrate = best.getWinrate();
        // The root counts the games for the side that moved last; a best move that lost its few
        // games while the side to move wins elsewhere is no reason to resign.
        out.resign = it >= policy.decisionVisits && best.getWinrate() < policy.resignWinrate
                && 1 - root.getWinrate() < policy.resignWinrate;
        out.score = createScore(root);
        // No move changes anything when the games nearly all give the point of every possible
        // move to the same side; the side that is ahead then passes.
        boolean settled = best.pos != UCTBoard.PASS_POS && best.getWinrate() >= 0.5
                && root.visits >= policy.decisionVisits;
        for (TreeNode c : root.children) {
            settled = settled && (c.pos == UCTBoard.PASS_POS || Math.max(root.ownBlack[c.pos],
                    root.ownWhite[c.pos]) >= policy.settledShare * root.visits);
        }
        if (settled) {
            if (log != null) log.println("settled: " + describe(best));
            best = new TreeNode(UCTBoard.PASS_POS, best.color);
        }
        if (log != null) {
            log.printf("%d iterations in %d ms, %.1f moves per random game, best %s%n", it,
                    System.currentTimeMillis() - start, it == 0 ? 0.0 : (double) playoutMoves / it,
                    describe(best));
        }
        return best;
    }

    /**
     * Walks the game back from its end: first[p] is then the earliest index from the current
     * one on where p was played. A child of the node at index i gains a RAVE visit when its
     * colour played its point first.
     */
    private void updateRave(List<TreeNode> path, PlayoutBoard work, int rootMoves, int[] first,
            double blackValue) {
        Arrays.fill(first, -1);
        for (int i = work.moves - 1; i >= rootMoves; i--) {
            first[work.getHistory(i)] = i;
            int d = i - rootMoves;
            if (d >= path.size() || path.get(d).children == null) continue;
            for (TreeNode c : path.get(d).children) {
                int f = c.pos > UCTBoard.PASS_POS ? first[c.pos] : -1;
                if (f >= i && GroupBoard.getHistoryColor(f) == c.color) {
                    c.amafVisits++;
                    c.amafWins += c.color == 1 ? blackValue : 1 - blackValue;
                }
            }
        }
    }

    private BestMoveSearchResult.Score createScore(TreeNode n) {
        Map<BoardPosition, Integer> owners = new HashMap<>();
        int games = Math.max(1, n.visits);
        if (n.ownBlack != null) {
            for (int p : startPos.getSizeInfo().indexList) {
                int o = 2 * n.ownBlack[p] > games ? 1 : (2 * n.ownWhite[p] > games ? 2 : 0);
                owners.put(startPos.getBoardPosition(p), o);
            }
        }
        return new BestMoveSearchResult.Score(owners, (int) Math.round((double) n.score2Sum / games));
    }

    /**
     * Estimates the owner of each point and the score from random games played from gb. Two
     * passes that end gb's game are left out, so the random games still settle dead stones.
     */
    public BestMoveSearchResult scoreEstimate(GroupBoard gb, int iterations, long deadlineMillis) {
        int end = gb.moves;
        while (end >= 2 && gb.getHistory(end - 1) == UCTBoard.PASS_POS && gb.getHistory(end - 2) == UCTBoard.PASS_POS) {
            end -= 2;
        }
        PlayoutBoard pos = createPlayout();
        for (int i = 0; i < end; i++) {
            pos.makeMove(gb.getHistory(i));
        }
        TreeNode r = createRoot(pos);
        PlayoutBoard work = pos.getCopy();
        UCTResult result = new UCTResult();
        for (int it = 0; it < iterations && (deadlineMillis <= 0 || System.currentTimeMillis() < deadlineMillis); it++) {
            work.copyBoard(pos);
            work.playRandomGame(result);
            r.visits++;
            r.addOwner(result);
        }
        BestMoveSearchResult res = new BestMoveSearchResult();
        res.score = createScore(r);
        return res;
    }

    String describe(TreeNode n) {
        String move = n.pos == 0 ? "root" : startPos.getBoardPosition(n.pos).toGtpPos(startPos);
        return String.format("%s visits %d winrate %.3f rave %d %.3f", move, n.visits, n.getWinrate(),
                n.amafVisits, n.getAmafWinrate());
    }

    /** The tree of the last search, nodes with at least minVisits, down to maxDepth moves. */
    public void printNodeTree(PrintStream out, int minVisits, int maxDepth) {
        printTree(out, root, "", minVisits, maxDepth);
    }

    private void printTree(PrintStream out, TreeNode n, String indent, int minVisits, int depth) {
        out.println(indent + describe(n));
        if (depth <= 0) return;
        for (TreeNode c : n.sortedChildren()) {
            if (c.visits < minVisits) break;
            printTree(out, c, indent + "  ", minVisits, depth - 1);
        }
    }

    /**
     * Who owned each point at the end of the random games through node (the root or one of its
     * children; root when node has no data): 9 always black ... 0 always white.
     */
    public void printOwnerMap(PrintStream out, String prefix, TreeNode root, TreeNode node) {
        TreeNode n = node.ownBlack != null ? node : root;
        if (n.ownBlack == null) return;
        float[] vals = new float[startPos.getArraySize()];
        for (int p : startPos.getSizeInfo().indexList) {
            vals[p] = n.visits == 0 ? 0 : (float) (n.ownBlack[p] - n.ownWhite[p]) / n.visits;
        }
        out.println(prefix + "owner map after " + describe(n) + ", score " + createScore(n).getScore2() / 2.0);
        out.print(startPos.printBoard(vals, -1, 1));
    }

    /**
     * How much owning each point decides the game: the share of games where the winner owned it,
     * less what that share would be if ownership and result were independent. 0 (blank) to 0.5.
     */
    public void printCriticalityMap(PrintStream out, String prefix, TreeNode root, TreeNode node) {
        TreeNode n = node.ownBlack != null ? node : root;
        if (n.ownBlack == null) return;
        float[] vals = new float[startPos.getArraySize()];
        double games = Math.max(1, n.visits);
        for (int p : startPos.getSizeInfo().indexList) {
            vals[p] = (float) (n.ownWinner[p] / games - (n.ownBlack[p] / games * n.blackWins / games
                    + n.ownWhite[p] / games * n.whiteWins / games));
        }
        out.println(prefix + "criticality after " + describe(n));
        out.print(startPos.printBoard(vals, 0, 0.5f));
    }
}
