package net.alromex.engine.go.basic;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Comparator;

import net.alromex.engine.mc.UCTBoard;
import net.alromex.engine.mc.UCTResult;

/**
 * A position in the search tree, reached by one move. Wins count for the colour that made the
 * move. The root and its children also keep how often each point was owned.
 */
public class TreeNode {
    /** Board index of the move, 1 for a pass, 0 for a root before any move. */
    final int pos;
    /** Colour that made the move. */
    final int color;
    int visits;
    double wins;
    int amafVisits;
    double amafWins;
    TreeNode[] children;

    // Ownership per board index: black, white, owned by the winner; and the game results.
    int[] ownBlack;
    int[] ownWhite;
    int[] ownWinner;
    int blackWins;
    int whiteWins;
    long score2Sum;

    TreeNode(int pos, int color) {
        this.pos = pos;
        this.color = color;
    }

    public int getPos() {
        return pos;
    }

    double getWinrate() {
        return visits == 0 ? 0 : wins / visits;
    }

    double getAmafWinrate() {
        return amafVisits == 0 ? 0 : amafWins / amafVisits;
    }

    /**
     * One child per possible move of the board. A pass is a child only after the opponent's
     * pass, where it ends the game, or when nothing else is possible.
     */
    void expand(PlayoutBoard board) {
        boolean[] possible = board.getPossibleMoves();
        int count = 0;
        for (boolean b : possible) if (b) count++;
        boolean pass = count == 0 || board.getHistoryAged(0) == UCTBoard.PASS_POS;
        children = new TreeNode[pass ? count + 1 : count];
        int toPlay = board.getNextToPlay();
        int c = 0;
        for (int p = 0; p < possible.length; p++) {
            if (possible[p]) children[c++] = new TreeNode(p, toPlay);
        }
        if (pass) children[c] = new TreeNode(UCTBoard.PASS_POS, toPlay);
    }

    /** The child with the best RAVE-blended winrate plus exploration bonus. */
    TreeNode select(double[] mult) {
        double logN = Math.log(visits + 1);
        TreeNode best = null;
        double bestValue = Double.NEGATIVE_INFINITY;
        for (TreeNode c : children) {
            double q = c.visits > 0 ? c.wins / c.visits : mult[UCTBoard.MULT_RAVE_K2];
            if (c.amafVisits > 0) {
                double k = mult[UCTBoard.MULT_RAVE_K1];
                double beta = Math.sqrt(k / (3.0 * c.visits + k));
                q = (1 - beta) * q + beta * c.amafWins / c.amafVisits;
            }
            double value = q + mult[UCTBoard.MULT_UCT_K] * Math.sqrt(logN / (c.visits + 1));
            if (value > bestValue) {
                bestValue = value;
                best = c;
            }
        }
        return best;
    }

    /** The most visited child, the better winrate on a tie. */
    TreeNode mostVisited() {
        TreeNode best = null;
        for (TreeNode c : children) {
            if (best == null || c.visits > best.visits
                    || (c.visits == best.visits && c.getWinrate() > best.getWinrate())) {
                best = c;
            }
        }
        return best;
    }

    void addOwner(UCTResult r) {
        if (ownBlack == null) {
            ownBlack = new int[r.owner.length];
            ownWhite = new int[r.owner.length];
            ownWinner = new int[r.owner.length];
        }
        for (int p = 0; p < r.owner.length; p++) {
            int o = r.owner[p];
            if (o == 1) ownBlack[p]++;
            else if (o == 2) ownWhite[p]++;
            if (o != 0 && o == r.winner) ownWinner[p]++;
        }
        if (r.winner == 1) blackWins++;
        else if (r.winner == 2) whiteWins++;
        score2Sum += r.score2;
    }

    TreeNode[] sortedChildren() {
        if (children == null) return new TreeNode[0];
        TreeNode[] res = children.clone();
        Arrays.sort(res, Comparator.comparingInt((TreeNode n) -> n.visits).reversed());
        return res;
    }

    /**
     * Prints statistics of this node: mode 0 the node and its ten most visited children, 1 the
     * children's share of visits on the board, 2 their winrates, 3 their RAVE winrates.
     */
    public void printNode(BestMoveSearch s, PrintStream out, String prefix, int mode) {
        if (mode == 0) {
            out.println(prefix + s.describe(this));
            TreeNode[] sorted = sortedChildren();
            for (int i = 0; i < sorted.length && i < 10 && sorted[i].visits > 0; i++) {
                out.println(prefix + "  " + s.describe(sorted[i]));
            }
            return;
        }
        float[] vals = new float[s.getStartPos().getArraySize()];
        Arrays.fill(vals, -1);
        if (children != null) {
            for (TreeNode c : children) {
                if (c.pos > UCTBoard.PASS_POS && c.visits > 0) {
                    vals[c.pos] = (float) (mode == 1 ? (double) c.visits / Math.max(1, visits)
                            : mode == 2 ? c.getWinrate() : c.getAmafWinrate());
                }
            }
        }
        String[] titles = {"", "visit share", "winrate", "RAVE winrate"};
        out.println(prefix + titles[mode] + " of the moves after " + s.describe(this));
        out.print(s.getStartPos().printBoard(vals, 0, 1));
    }
}
