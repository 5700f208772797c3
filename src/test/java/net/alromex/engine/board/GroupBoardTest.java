package net.alromex.engine.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardPosition;

class GroupBoardTest {

    private static BoardPosition pos(int x, int y) {
        return BoardPosition.getPosition(x, y);
    }

    /**
     * Black (1,0), (0,1), (1,2) and White (2,0), (3,1), (2,2) around the ko points (1,1) and
     * (2,1), played alternately; Black is to play.
     */
    private static GroupBoard koShape(RuleSet rules) {
        GroupBoard gb = new GroupBoard(rules, 9, 9);
        int[][] moves = { { 1, 0 }, { 2, 0 }, { 0, 1 }, { 3, 1 }, { 1, 2 }, { 2, 2 } };
        for (int[] m : moves) gb.makeMove(pos(m[0], m[1]));
        return gb;
    }

    @Test
    void goRules() {
        GroupBoard gb = koShape(RuleSet.GO_JAPANESE);
        long start = gb.getTurnHash();
        assertFalse(gb.isLegalMove(pos(1, 0)), "occupied");

        // White plays into the ko, Black takes it: one prisoner and the retake is barred.
        gb.makeMove(pos(5, 5));
        gb.makeMove(pos(1, 1));
        gb.makeMove(pos(2, 1));
        assertEquals(0, gb.getMoveColor(1, 1));
        assertEquals(1, gb.getCaptured(2));
        assertEquals(pos(1, 1), gb.getKoRestriction());
        assertFalse(gb.isLegalMove(pos(1, 1)), "simple ko");
        // After an exchange elsewhere the ko may be taken back.
        gb.makeMove(pos(7, 7));
        gb.makeMove(pos(7, 6));
        assertTrue(gb.isLegalMove(pos(1, 1)));
        gb.makeMove(pos(1, 1));
        assertEquals(0, gb.getMoveColor(2, 1));
        assertEquals(1, gb.getCaptured(1));

        // Undo restores stones, prisoners and the hash.
        gb.undoMove();
        assertEquals(1, gb.getMoveColor(2, 1));
        assertEquals(0, gb.getMoveColor(1, 1));
        assertEquals(0, gb.getCaptured(1));
        assertEquals(1, gb.getCaptured(2));
        gb.undoMoveTo(6);
        assertEquals(1, gb.getMoveColor(1, 0));
        assertEquals(0, gb.getMoveColor(1, 1));
        assertEquals(0, gb.getCaptured(1));
        assertEquals(0, gb.getCaptured(2));
        assertEquals(start, gb.getTurnHash());
        gb.validateAll();

        // Suicide: forbidden in Japanese rules, allowed (and removes the stones) in NZ rules.
        GroupBoard corner = new GroupBoard(RuleSet.GO_JAPANESE, 9, 9);
        corner.makeMove(pos(0, 0), 1);
        corner.makeMove(pos(2, 0), 2);
        corner.makeMove(pos(1, 1), 2);
        corner.makeMove(pos(0, 1), 2);
        assertFalse(corner.isLegalMove(pos(1, 0)));
        corner.setRules(RuleSet.GO_NZ);
        assertTrue(corner.isLegalMove(pos(1, 0)));
        corner.makeMove(pos(1, 0));
        assertEquals(0, corner.getMoveColor(0, 0));
        assertEquals(2, corner.getCaptured(1));
    }

    @Test
    void superko() {
        // Take the ko, both pass, retake: simple ko allows it, positional superko does not,
        // since the retake repeats the position after White's move into the ko.
        for (RuleSet rules : new RuleSet[] { RuleSet.GO_JAPANESE, RuleSet.GO_TT }) {
            GroupBoard gb = koShape(rules);
            gb.makeMove(pos(5, 5));
            gb.makeMove(pos(1, 1));
            gb.makeMove(pos(2, 1));
            gb.makeMove(BoardPosition.PASS);
            gb.makeMove(BoardPosition.PASS);
            assertEquals(rules == RuleSet.GO_JAPANESE, gb.isLegalMove(pos(1, 1)), rules.getName());
        }
    }

    @Test
    void singleStoneSuicideRepeatsThePosition() {
        // A single-stone suicide leaves the board as it is: illegal without suicide and under
        // positional superko, also after the side not to move is asked through a pass and its
        // undo.
        for (RuleSet rules : new RuleSet[] { RuleSet.GO_JAPANESE, RuleSet.GO_CHINESE, RuleSet.GO_AGA,
                RuleSet.GO_NZ, RuleSet.GO_TT }) {
            GroupBoard gb = new GroupBoard(rules, 5, 5);
            gb.makeMove(pos(1, 0), 2);
            gb.makeMove(pos(0, 1), 2);
            assertFalse(gb.isLegalMove(pos(0, 0)), rules.getName());
            assertTrue(gb.isOpponentLegalMove(pos(2, 2)));
            assertFalse(gb.isLegalMove(pos(0, 0)), rules.getName());
        }
    }

    @Test
    void handicapAndScore() {
        GroupBoard hc = new GroupBoard(RuleSet.GO_JAPANESE, 19, 19);
        hc.addHandicap(4);
        for (BoardPosition p : new BoardPosition[] { pos(3, 3), pos(15, 15), pos(3, 15), pos(15, 3) }) {
            assertEquals(1, hc.getMoveColor(p));
        }
        assertEquals(4, hc.guessHandicapCount());
        assertEquals(2, hc.getNextToPlay());

        // Black wall on column 1, White wall on column 4: Black 10 points, White 5, 10 neutral.
        GroupBoard gb = new GroupBoard(RuleSet.GO_CHINESE, 5, 5);
        for (int y = 0; y < 5; y++) {
            gb.makeMove(pos(1, y));
            gb.makeMove(pos(4, y));
        }
        float[] owner = new float[gb.getArraySize()];
        assertEquals(10 - 13, gb.score(owner, 13));
        assertEquals(1f, owner[gb.getIndex(0, 0)]);
        assertEquals(1f, owner[gb.getIndex(1, 3)]);
        assertEquals(0f, owner[gb.getIndex(2, 2)]);
        assertEquals(-1f, owner[gb.getIndex(4, 0)]);
        assertEquals(10, gb.scoreSimple(0));
    }

    @Test
    void groupGrowsAfterFillingAddStones() {
        Group g = new Group();
        short[] stones = new short[19];
        for (int ct = 0; ct < stones.length; ct++) stones[ct] = (short) (ct + 1);
        g.addStones(stones, 19);
        g.addStone(20);
        assertEquals(20, g.stoneCount);
        assertEquals(20, g.stones[19]);
    }

    @Test
    void patternWindowsOfAnEmptyBoard() {
        // Every point of the 5x5 window around the centre of an empty 9x9 board is on the board
        // and empty.
        GroupBoard gb = new GroupBoard(RuleSet.GO_JAPANESE, 9, 9);
        assertEquals(0L, gb.get5x5(gb.getIndex(4, 4)));
    }

    @Test
    void activeLineWithoutActivityData() {
        // Without activity data every board point is active; the buffer's own length bounds the
        // line, as in getMoveLine.
        GroupBoard gb = new GroupBoard(RuleSet.GO_JAPANESE, 9, 9);
        byte[] shortLine = new byte[5];
        gb.getActiveLine(shortLine, true, 0, false, 0);
        assertEquals("[1, 1, 1, 1, 1]", Arrays.toString(shortLine));
        byte[] longLine = new byte[11];
        Arrays.fill(longLine, (byte) 7);
        gb.getActiveLine(longLine, false, 0, false, 2);
        assertEquals("[1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0]", Arrays.toString(longLine));
    }
}
