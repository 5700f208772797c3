package net.alromex.engine.go.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;

class BestMoveSearchTest {

    /** Plays the stones of the rows (X black, O white) with passes between, as setup. */
    private static void place(GroupBoard b, String... rows) {
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                char c = rows[y].charAt(x);
                if (c != '.') b.makeMove(BoardPosition.getPosition(x, y), c == 'X' ? 1 : 2);
            }
        }
    }

    /** The move the search chooses for black. */
    private static BoardPosition searchBlack(double komi, BestMoveSearchResult res, String... rows) {
        GroupBoard gb = new GroupBoard(RuleSet.GO_CHINESE, rows[0].length(), rows.length);
        BestMoveSearch s = new BestMoveSearch(gb, komi);
        PlayoutBoard pos = s.createPlayout();
        place(pos, rows);
        if (pos.getNextToPlay() != 1) pos.makeMove(PlayoutBoard.PASS_POS);
        TreeNode best = s.search(null, s.createRoot(pos), 400, 0, res, new GamePolicy());
        return pos.getBoardPosition(best.getPos());
    }

    @Test
    void capturesTheGroupWhoseEscapeWouldDecideTheGame() {
        // White's four stones have their last liberty at E6; there they would join the F wall.
        // Capturing wins for black, the escape wins for white.
        BestMoveSearchResult res = new BestMoveSearchResult();
        BoardPosition best = searchBlack(15.5, res,
                "...XXO.",
                ".XXO.O.",
                "XOOOXO.",
                ".XXXXO.",
                "....XO.",
                "....XO.",
                "....XO.");
        assertEquals(BoardPosition.getPosition(4, 1), best);
        assertFalse(res.isResign());
    }

    @Test
    void passesRatherThanFillAnOwnEye() {
        BoardPosition best = searchBlack(0.5, new BestMoveSearchResult(),
                "XXXXX",
                "X.XXX",
                "XXXXX",
                "XXX.X",
                "XXXXX");
        assertTrue(best.isPass());
    }

    @Test
    void resignsWhenNoGameCanBeWon() {
        BestMoveSearchResult res = new BestMoveSearchResult();
        searchBlack(30.5, res,
                ".....",
                ".....",
                "OOOOO",
                ".....",
                ".....");
        assertTrue(res.isResign());
    }

    @Test
    void aFewGamesOnTheBestMoveAreNoReasonToResign() {
        // 50 games on the empty board spread over its 81 points; about one search in a hundred
        // has a most visited move that lost its three or four games.
        for (int i = 0; i < 400; i++) {
            BestMoveSearch s = new BestMoveSearch(new GroupBoard(RuleSet.GO_CHINESE, 9, 9), 7);
            BestMoveSearchResult res = new BestMoveSearchResult();
            s.search(null, s.createRoot(s.createPlayout()), 50, 0, res, new GamePolicy());
            assertFalse(res.isResign(), "search " + i);
        }
    }

    @Test
    void scoreEstimateGivesDeadStonesToTheSurroundingSide() {
        GroupBoard gb = new GroupBoard(RuleSet.GO_CHINESE, 7, 7);
        gb.setKomi2(13);
        place(gb,
                "...XO..",
                "...XO..",
                "...XO..",
                ".O.XO..",
                "...XO..",
                "...XO..",
                "...XO..");
        // The game has ended: the estimate must still settle the dead stone.
        gb.makeMove(GroupBoard.PASS_POS);
        gb.makeMove(GroupBoard.PASS_POS);
        BestMoveSearchResult res = new BestMoveSearch(gb).scoreEstimate(gb, 300, 0);
        Map<BoardPosition, Integer> owners = res.getScore().getOwnerMap();
        assertEquals(1, owners.get(BoardPosition.getPosition(1, 3)));
        assertEquals(1, owners.get(BoardPosition.getPosition(0, 0)));
        assertEquals(2, owners.get(BoardPosition.getPosition(6, 6)));
    }
}
