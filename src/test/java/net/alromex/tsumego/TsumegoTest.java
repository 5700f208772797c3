/*
 * Tests the tsumego logic. createTsumego picks the problem kind from the root comment, and a
 * TsumegoState tracks the current node, the phase and the solved and refuted counters as moves are
 * entered. The helpers build a cursor, create and start a state, enter one move and apply the
 * automatic reply. The tests cover a classic tree, guess-order and select-correct problems, the
 * recorded colour to play, a state saved mid-problem and a problem rotated before the start.
 */
package net.alromex.tsumego;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.GameCursor;

class TsumegoTest {

    /** Black to play: ca, da answered by the reply; ab is marked bad and refuted by ac. */
    static final String CLASSIC = "(;SZ[9]AB[cc][dc][cd]AW[bb][cb][bc]PL[B]"
            + "(;B[ca];W[da];B[ba])(;B[ab]BM[1];W[ac]))";

    static Game read(String sgf) throws Exception {
        return SGFReader.readGames(new StringReader(sgf), new GameIOConfig()).get(0);
    }

    static BoardPosition pos(String sgf) {
        return BoardPosition.getSGFPositionNew(sgf);
    }

    /**
     * createState needs a cursor on the game, and startTsumego must run before any move is
     * entered.
     */
    static TsumegoState start(TsumegoLogic logic, Game g) {
        GameCursor c = new GameCursor();
        c.setGame(g);
        TsumegoState st = logic.createState(c);
        logic.startTsumego(st);
        return st;
    }

    /** Enters the human move and the automatic reply, if any. */
    static void play(TsumegoLogic logic, TsumegoState st, String p) {
        // The entered move is a pending change: executeChange applies it, and nextState returns
        // the reply, or null when none follows. Both changes must report success.
        TsumegoLogic.NewTsumegoState ns = logic.createEnterContinuation(st, pos(p));
        assertTrue(ns.executeChange(st));
        TsumegoLogic.NewTsumegoState reply = ns.nextState(st);
        if ( reply != null ) {
            assertTrue(reply.executeChange(st));
        }
    }

    /**
     * Reads the move of the current node, so the node must hold a move.
     */
    static BoardPosition at(TsumegoState st) {
        return st.currentNode().getBoardMove().getPosition();
    }

    @Test
    void classicProblem() throws Exception {
        Game g = read(CLASSIC);
        // The key lookup returns no text, and the root has no type marker, so the classic kind is
        // chosen.
        TsumegoLogic logic = TsumegoLogic.createTsumego(key -> null, g, null);
        assertInstanceOf(TraditionalTsumego.class, logic);
        TsumegoState st = start(logic, g);
        Node top = st.currentNode();
        assertTrue(st.isOngoing());

        // ca gets the reply da, and ba then ends the solution, counting one solve.
        play(logic, st, "ca");
        assertEquals(pos("da"), at(st)); // the automatic reply
        play(logic, st, "ba");
        assertTrue(st.isPhaseSolved());
        assertEquals(1, st.getSolvedCounter());

        // Back from the solution to the reply, then to the start.
        assertTrue(logic.goBack(st));
        // Going back from the solution stops at the reply, not at the top.
        assertEquals(pos("da"), at(st));
        assertTrue(st.isOngoing());
        // Restart returns to the first node, where there is nothing to go back to.
        assertTrue(logic.restartProblem(st));
        assertSame(top, st.currentNode());
        assertFalse(logic.canGoBack(st));

        // ab is marked BM, so it is judged wrong, and the refutation ac is played automatically.
        play(logic, st, "ab");
        assertTrue(st.isWrong());
        assertEquals(pos("ac"), at(st)); // the refutation
        assertEquals(1, st.getRefutedCounter());
        // One goBack skips both the refutation and the wrong move.
        assertTrue(logic.goBack(st)); // over the refutation and the wrong move
        assertSame(top, st.currentNode());
        assertTrue(st.isOngoing());

        // With the solution shown, only the correct first move ca gets a symbol; hiding it makes
        // findSymbols return null.
        assertTrue(logic.showSolution(st, true));
        assertTrue(st.isShowingCorrect());
        assertEquals(Set.of(pos("ca")), logic.findSymbols(st).keySet());
        assertTrue(logic.showSolution(st, false));
        assertFalse(st.isShowingCorrect());
        assertNull(logic.findSymbols(st));

        // Free browse: a move outside the tree gets no reply; leaving judges it.
        assertTrue(logic.startFreeBrowse(st, true));
        // ee is outside the tree, so no reply comes; leaving free browse judges it wrong, and this
        // is the second refutation.
        play(logic, st, "ee");
        assertEquals(pos("ee"), at(st));
        assertTrue(st.isFreeBrowse());
        assertTrue(logic.startFreeBrowse(st, false));
        assertTrue(st.isWrong());
        assertEquals(2, st.getRefutedCounter());
    }

    @Test
    void guessOrderAndSelectCorrect() throws Exception {
        // Here the player enters every move of the main line, both colours, in order, and no
        // replies are played.
        Game g = read("(;SZ[9]C[GUESS_ORDER]AB[cc]AW[dc];B[dd];W[ed];B[ee])");
        TsumegoLogic logic = TsumegoLogic.createTsumego(key -> key, g, null);
        assertInstanceOf(GuessOrderTsumego.class, logic);
        TsumegoState st = start(logic, g);
        assertEquals(TsumegoLogic.Task.SHOW_MOVE_ORDER_BLACK, logic.getTask(st));
        play(logic, st, "dd");
        play(logic, st, "ed");
        assertTrue(st.isOngoing());
        play(logic, st, "ee");
        assertTrue(st.isPhaseSolved());
        assertTrue(logic.restartProblem(st));
        // Playing the last move first is wrong, and after that createEnterContinuation returns
        // null, so further input is refused.
        play(logic, st, "ee"); // right moves, wrong order
        assertTrue(st.isWrong());
        assertNull(logic.createEnterContinuation(st, pos("dd")));

        // The first variation, dd, solves the problem; cb is judged wrong.
        g = read("(;SZ[9]C[SELECT_CORRECT]AB[cc]AW[dc](;B[dd])(;B[cb]))");
        logic = TsumegoLogic.createTsumego(key -> key, g, null);
        assertInstanceOf(SelectCorrectTsumego.class, logic);
        st = start(logic, g);
        Node top = st.currentNode();
        play(logic, st, "dd");
        assertTrue(st.isPhaseSolved());
        assertEquals(1, st.getSolvedCounter());
        assertTrue(logic.restartProblem(st));
        play(logic, st, "cb");
        assertTrue(st.isWrong());
        assertEquals(1, st.getRefutedCounter());

        // From the solution shown, Restart and hiding it go back to the start, and hiding judges no solve.
        assertTrue(logic.showSolution(st, true));
        // Restart and show-then-hide both return to the first node; hiding does not count a solve,
        // so the counter stays at 1.
        assertTrue(logic.restartProblem(st));
        assertSame(top, st.currentNode());
        assertTrue(logic.showSolution(st, true));
        assertTrue(logic.showSolution(st, false));
        assertSame(top, st.currentNode());
        assertEquals(1, st.getSolvedCounter());
    }

    @Test
    void recordedPlayerToMove() throws Exception {
        // PL[W] makes White the start colour. createTsumego leaves two labels on the root, as many
        // as there are variations.
        Game g = read("(;SZ[9]C[SELECT_CORRECT]PL[W]AB[cc]AW[dc](;W[dd])(;W[cb]))");
        TsumegoLogic logic = TsumegoLogic.createTsumego(key -> key, g, null);
        assertEquals(2, logic.getStartColor());
        assertEquals(2, g.getRootNode().getValueMark().getLabel().size());
        assertEquals(TsumegoLogic.Task.SELECT_CONTINUATION_WHITE, logic.getTask(start(logic, g)));

        g = read("(;SZ[9]C[GUESS_ORDER]PL[W]AB[cc]AW[dc];W[dd];B[ed])");
        assertEquals(2, TsumegoLogic.createTsumego(key -> key, g, null).getStartColor());
    }

    @Test
    void definitionWithoutTypeIsClassical() throws Exception {
        // A definition block with no type falls back to the classic problem.
        Game g = read("(;SZ[9]C[$GOP{}]AB[cc]AW[dc];B[dd])");
        assertInstanceOf(TraditionalTsumego.class, TsumegoLogic.createTsumego(key -> null, g, null));
    }

    @Test
    void stateSavedMidProblem() throws Exception {
        Game g = read(CLASSIC);
        TsumegoLogic logic = TsumegoLogic.createTsumego(key -> null, g, null);
        TsumegoState st = start(logic, g);
        play(logic, st, "ca");
        // The saved text is restored on a new cursor. refreshLocation and startTsumego must run
        // before play continues; the visit stack then holds the first node, ca and da.
        String saved = logic.serializeState(st);

        GameCursor c = new GameCursor();
        c.setGame(g);
        TsumegoState back = logic.deserializeState(c, saved);
        back.refreshLocation();
        logic.startTsumego(back);
        assertSame(st.currentNode(), back.currentNode());
        assertEquals(3, back.getVisitStack().size());
        play(logic, back, "ba");
        assertTrue(back.isPhaseSolved());
        assertEquals(1, back.getSolvedCounter());
        // The counters survive a second save and load.
        assertEquals(1, logic.deserializeState(c, logic.serializeState(back)).getSolvedCounter());
        assertTrue(logic.goBack(back));
        assertEquals(pos("da"), at(back));
    }

    @Test
    void problemRotated() throws Exception {
        Game g = read(CLASSIC);
        // Worked example: a 180-degree turn on 9x9 maps (x,y) to (8-x, 8-y), so ca (2,0) becomes
        // gi (6,8) and da (3,0) becomes fi (5,8).
        TsumegoLogic.prepareProblem(g, true, false, false, BoardTransform.ROTATE_180);
        TsumegoLogic logic = TsumegoLogic.createTsumego(key -> null, g, null);
        TsumegoState st = start(logic, g);
        play(logic, st, "gi"); // ca turned by 180 degrees on 9x9
        assertEquals(pos("fi"), at(st)); // da turned the same way
        assertEquals(TsumegoLogic.Task.BLACK_TO_PLAY, logic.getTask(st));
    }
}
