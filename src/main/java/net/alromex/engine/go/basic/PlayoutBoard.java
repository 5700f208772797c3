package net.alromex.engine.go.basic;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.alromex.engine.board.AtariCheckParams;
import net.alromex.engine.board.PositionList;
import net.alromex.engine.board.RuleSet;
import net.alromex.engine.mc.UCTBoard;
import net.alromex.engine.mc.UCTResult;
import net.alromex.sgf.BoardPosition;

/**
 * Board for the tree search and its random games. A random game first answers ataris (capture,
 * or save an own group when that gives it liberties and is no ladder), otherwise plays a random
 * empty point that is valid and does not fill an own eye, and passes when there is none. It ends
 * with two passes and is scored by area, every stone alive.
 */
public class PlayoutBoard extends UCTBoard {

    double[] hMult = new GamePolicy().mult;

    private final AtariCheckParams atariParams = new AtariCheckParams(false, false, false);
    private final PositionList atariMoves = new PositionList(8);
    private final int[] atariGroups = new int[8];
    private final int[] candidates = new int[16];
    private int lastPlayoutLength;

    public PlayoutBoard(RuleSet rules, int xs, int ys, int komi2) {
        super(rules, xs, ys);
        setKomi2(komi2);
    }

    /** The search counts games as won or lost; the margin does not matter. */
    @Override
    public boolean doWinLossOpt() {
        return true;
    }

    /** Random games answer ataris before playing at random. */
    @Override
    public boolean doPlayBest() {
        return true;
    }

    @Override
    public PlayoutBoard getCopy() {
        PlayoutBoard copy = new PlayoutBoard(rules, sizeX, sizeY, komi2);
        copy.hMult = hMult;
        copy.copyBoard(this);
        return copy;
    }

    /**
     * Plays pos for the side to move.
     *
     * @return the move made, PASS_POS when pos was occupied
     */
    @Override
    public int makeGoalMove(int pos) {
        makeMove(pos);
        return history[moves - 1];
    }

    /** Legal moves of the side to move that are neither suicide nor inside an own eye. */
    @Override
    public boolean[] getPossibleMoves() {
        boolean[] res = new boolean[getArraySize()];
        for (int pos : sizeInfo.indexList) {
            res[pos] = isLegalMove(pos) && !eyeFull(nextToPlay, pos) && !isSuicideMove(nextToPlay, pos);
        }
        return res;
    }

    /** Simple ko and suicide are tested, earlier positions are not. */
    @Override
    public boolean isGoodRandom(int pos) {
        return isValidMove(pos) && !eyeFull(nextToPlay, pos) && !isSuicideMove(nextToPlay, pos);
    }

    @Override
    public double[] getHMult() {
        return hMult;
    }

    /** Length of the last random game in moves. */
    @Override
    public int getLastPlayoutLength() {
        return lastPlayoutLength;
    }

    /** Empty points the side to move may not play. */
    @Override
    public Set<BoardPosition> getInvalidPositions() {
        Set<BoardPosition> res = new HashSet<>();
        for (int pos : sizeInfo.indexList) {
            if (state[pos] == 0 && !isLegalMove(pos)) {
                res.add(getBoardPosition(pos));
            }
        }
        return res;
    }

    @Override
    public void playRandomGame(UCTResult result) {
        int start = moves;
        // Simple ko only: a long cycle is cut off.
        int limit = moves + 3 * sizeX * sizeY;
        initPerm();
        while (getPassCount() < 2 && moves < limit) {
            makeMove(playoutMove());
        }
        lastPlayoutLength = moves - start;
        if (result.owner == null || result.owner.length != getArraySize()) {
            result.owner = new int[getArraySize()];
        } else {
            Arrays.fill(result.owner, 0);
        }
        result.score2 = score(result.owner, null, komi2);
        result.winner = result.score2 > 0 ? 1 : (result.score2 < 0 ? 2 : 0);
    }

    private int playoutMove() {
        if (doPlayBest()) {
            int pos = atariMove();
            if (pos > 0) return pos;
        }
        int pos = randomEmpty(0);
        for (int rejected = 1; pos > 0 && !isGoodRandom(pos); rejected++) {
            pos = randomEmpty(rejected);
        }
        if (pos > 0) return pos;
        unuseRandomEmpty();
        return PASS_POS;
    }

    /**
     * A random one of the moves that capture a group in atari, or save an own group in atari
     * when that gives it liberties and is no ladder; 0 if there is none.
     */
    private int atariMove() {
        // fixAtari plays and undoes moves, which reorders allGroups: the groups are noted first.
        int groups = Math.min(lib1Count, atariGroups.length);
        for (int i = 0; i < groups; i++) {
            atariGroups[i] = allGroups[i].stones[0];
        }
        int found = 0;
        for (int i = 0; i < groups; i++) {
            if (fixAtari(nextToPlay, atariGroups[i], atariParams, atariMoves)) {
                for (int m = 0; m < atariMoves.size() && found < candidates.length; m++) {
                    if (isGoodRandom(atariMoves.get(m))) candidates[found++] = atariMoves.get(m);
                }
            }
        }
        return found == 0 ? 0 : candidates[rand.nextInt(found)];
    }
}
