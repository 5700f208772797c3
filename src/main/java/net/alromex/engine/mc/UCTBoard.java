/*
 * Base board for Monte Carlo playouts that keeps a pool of empty points, perm, for drawing random
 * moves. initPerm fills the pool from the board, and randomEmpty draws from it by random swaps.
 * removeStone and removeGroupStones push freed points back, and compactPerm drops stale or
 * repeated entries when the pool would overflow. lastDecision stores the move count at each
 * colour's last decision move.
 */
package net.alromex.engine.mc;

import java.util.Set;

import net.alromex.engine.board.BasicBoard;
import net.alromex.engine.board.Group;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;

public abstract class UCTBoard extends PatternBoard {

    public static final int MULT_BOARD_COUNT = 3;
    public static final int MULT_UCT_K = 0;
    public static final int MULT_RAVE_K1 = 1;
    public static final int MULT_RAVE_K2 = 2;
    /**
     * Indexed by nextToPlay; copyBoard copies only entries 1 and 2.
     */
    public int [] lastDecision = new int [MULT_BOARD_COUNT];
    private short[] perm;
    private int permPos = 0;
    public final BinomialRandom rand = new BinomialRandom();

    protected UCTBoard(RuleSet rules,int xs,int ys){
        super(rules,xs,ys);
    }

    public abstract boolean doWinLossOpt();
    public abstract boolean doPlayBest();
    public abstract UCTBoard getCopy();

    public abstract int makeGoalMove( int pos );
    public abstract  boolean[] getPossibleMoves();
    public abstract void playRandomGame(UCTResult result);
    public abstract boolean isGoodRandom(int pos);
    public abstract double[] getHMult();
    public abstract int getLastPlayoutLength();
    public abstract Set<BoardPosition> getInvalidPositions();

    public int makeGoalMove(int pos, boolean decision){
        if (decision) lastDecision[nextToPlay] = moves;
        return makeGoalMove(pos);
    }

    protected void createBoardArray(int arrayLen){
        super.createBoardArray(arrayLen);
    }

    @Override
    public void copyBoard(BasicBoard bb){
        super.copyBoard(bb);
        UCTBoard uct = (UCTBoard)bb;
        lastDecision[1] =uct.lastDecision[1];
        lastDecision[2] =uct.lastDecision[2];
    }

    /**
     * Clearing perm makes the next initPerm allocate a pool for the new size.
     */
    protected int initSize(int xs,int ys){
        int res = super.initSize(xs,ys);
        perm = null;
        return res;
    }

    protected int getEmptyCount() {
        int cnt = 0;
        int inc = getIndexXIncrement();
        for (int cy = 0; cy < sizeY; cy++) {
            int pos = getIndex(0,cy);
            for (int cx = 0; cx < sizeX; cx++) {
                if (state[pos] == 0) cnt++;
                pos += inc;
            }
        }
        return cnt;
    }

    protected void initPerm() {
        permPos = 0;
        if (perm == null || perm.length != sizeX*sizeY) perm = new short[sizeX*sizeY];
        int arraySize = getArraySize();
        for (int i=0; i<arraySize; i++) {
            if (state[i] == 0) perm[permPos++] = (short) i;
        }
    }

    /**
     * With alter 0, it first pops occupied entries off the top so that permPos indexes an empty
     * point. Each loop step moves a random entry from 0..i into slot permPos and returns it if
     * that point is empty. -1 means no empty point was found.
     */
    protected int randomEmpty(int alter) {
        assert permPos > 0;
        if (alter==0) {
            do {
                permPos --;
            } while (state[perm[permPos]] != 0);
        }
        for (int i = permPos-alter; i >= 0; i--) {
            int swp = rand.nextInt(i+1);
            short pos = perm[swp];
            perm[swp] = perm[i];
            perm[i] = perm[permPos];
            perm[permPos] = pos;
            if (state[pos] == 0) return pos;
        }
        return -1;
    }

    /**
     * Undoes a draw by taking the entry parked at permPos back into the pool.
     */
    protected void unuseRandomEmpty() {
        permPos ++;
    }

    /**
     * Works from the top down, marking kept points with a fresh iBase. An occupied or
     * already-marked entry is overwritten by the last entry, which has already been checked.
     */
    private void compactPerm() { //remove duplicate entries and occupied fields
        initIBase();
        iBase++;
        for (int cc = permPos - 1; cc>=0; --cc) {
            int pos = perm[cc];
            if (state[pos] != 0 || iterated[pos] == iBase) {
                --permPos;
                perm[cc] = perm[permPos];
                continue;
            }
            iterated[pos] = iBase;
        }
    }

    @Override
    protected void removeStone(int pos) {
        if (perm != null) {
            // Compacting first keeps the push inside the sizeX*sizeY array.
            if (permPos+1 > perm.length) compactPerm();
            perm[permPos++] = (short) pos;
        }
        super.removeStone(pos);
    }

    @Override
    protected void removeGroupStones(Group group) {
        if (perm != null) {
            if(permPos + group.stoneCount> perm.length) compactPerm();
            for(int i=0;i<group.stoneCount;i++) perm[permPos++] = group.stones[i];
        }
        super.removeGroupStones(group);
    }

}
