package net.alromex.tsumego;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.GameCursor;

/**
 * Shared implementation of the problem kinds: phase changes, the visit stack (go back, restart),
 * showing the solution, free browse, continuations, the visible area and the random symmetry and
 * colour swap of a problem.
 */
public abstract class AbstractTsumego extends TsumegoLogic {

    private static final Random random = new Random();

    protected TsumegoMessageConvert msgConverter;

    protected Random rnd = new Random();

    protected abstract void initProblem();

    protected abstract void initProblem(Node setupNode);

    /**
     * Sets the phase the problem has at node n.
     */
    protected abstract void updatePhase(TsumegoState state, Node n);

    /**
     * Entering SOLVED raises the solved counter of the state, and entering WRONG the refuted one.
     */
    protected void setPhase(TsumegoState state, TsumegoPhase phase) {
        if ( state.getPhase() != phase ) {
            if ( phase == TsumegoPhase.SOLVED ) {
                state.setSolvedCounter(state.getSolvedCounter() + 1);
            } else if ( phase == TsumegoPhase.WRONG ) {
                state.setRefutedCounter(state.getRefutedCounter() + 1);
            }
        }
        state.setPhase(phase);
    }

    @Override
    public boolean canGoBack(TsumegoState state) {
        return state.getVisitStack().size() > 1;
    }

    @Override
    public boolean canRestart(TsumegoState state) {
        return state.getVisitStack().size() > 1;
    }

    @Override
    public boolean canFreeBrowse(TsumegoState state) {
        return false;
    }

    @Override
    public boolean onlyValidMoves(TsumegoState state) {
        return true;
    }

    @Override
    public void startTsumego(TsumegoState state) {
        setPhase(state, TsumegoPhase.ONGOING);
    }

    /**
     * Leaving free browse gives the phase of the node the cursor is at. Returns false when free
     * browse is not allowed, or when leaving it while not in it.
     */
    @Override
    public boolean startFreeBrowse(TsumegoState state, boolean activate) {
        if ( activate ) {
            if ( !canFreeBrowse(state) ) {
                return false;
            }
            setPhase(state, TsumegoPhase.FREE);
            return true;
        }
        if ( !state.isFreeBrowse() ) {
            return false;
        }
        setPhase(state, TsumegoPhase.ONGOING);
        updatePhase(state, state.currentNode());
        return true;
    }

    /**
     * Steps one node back on the visit stack. False when the start node is reached.
     */
    @Override
    public boolean goBack(TsumegoState state) {
        Node n = state.stackPop();
        if ( n == null ) {
            return false;
        }
        state.moveTo(n);
        updatePhase(state, n);
        return true;
    }

    /**
     * Back to the start node, playing again, with the solution no longer shown.
     */
    @Override
    public boolean restartProblem(TsumegoState state) {
        if ( state.getStackTop() == null ) {
            return false;
        }
        state.restartStack(getStartNode());
        state.setShowingCorrect(false);
        setPhase(state, TsumegoPhase.ONGOING);
        return true;
    }

    /**
     * Showing sets SHOWN, which marks the solution as shown for good. Hiding gives back the phase
     * of the current node. Returns false when the problem has no solution button or when hiding
     * a solution not shown.
     */
    @Override
    public boolean showSolution(TsumegoState state, boolean show) {
        if ( !visibleButton(Buttons.SHOW_SOLUTION) ) {
            return false;
        }
        if ( show ) {
            setPhase(state, TsumegoPhase.SHOWN);
            return true;
        }
        if ( !state.isShowingCorrect() ) {
            return false;
        }
        if ( state.isShowCorrect() ) {
            setPhase(state, TsumegoPhase.ONGOING);
        }
        updatePhase(state, state.currentNode());
        state.setShowingCorrect(false);
        return true;
    }

    /**
     * Bounding area of the setup stones and moves of v and of every variation below it; the whole
     * board when there are none.
     */
    protected BoardArea determineVisibleArea(Game g, Variation v) {
        int[] bounds = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        addVisible(v, bounds);
        if ( bounds[2] < 0 ) {
            return BoardArea.getArea(g);
        }
        return BoardArea.getArea(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    private static void addVisible(Variation v, int[] bounds) {
        for (int i = 0; i < v.getChildCount(); i++) {
            Node n = v.getNodeAt(i);
            ValueSetup setup = n.getValueSetup();
            if ( setup != null && setup.getMove() != null ) {
                for (BoardSetup s : setup.getMove()) {
                    addVisible(s.getPosition(), bounds);
                }
            }
            BoardMove move = n.getBoardMove();
            if ( move != null ) {
                addVisible(move.getPosition(), bounds);
            }
            for (int j = 0; j < n.getChildCount(); j++) {
                addVisible(n.getVariationAt(j), bounds);
            }
        }
    }

    private static void addVisible(BoardPosition p, int[] bounds) {
        if ( p == null || !p.isBoard() ) {
            return;
        }
        bounds[0] = Math.min(bounds[0], p.getX());
        bounds[1] = Math.min(bounds[1], p.getY());
        bounds[2] = Math.max(bounds[2], p.getX());
        bounds[3] = Math.max(bounds[3], p.getY());
    }

    /**
     * The moves that follow node n, in the order of its continuations.
     */
    protected LinkedHashMap<Node, BoardMove> findContinuations(GameCursor cursor, Node n) {
        LinkedHashMap<Node, BoardMove> cont = new LinkedHashMap<>();
        n.addContinuationMoves(cont);
        return cont;
    }

    /**
     * The continuation of n that plays color at pos, or null.
     */
    protected Node findSelectedContinuation(GameCursor cursor, Node n, int color, BoardPosition pos) {
        for (Map.Entry<Node, BoardMove> e : findContinuations(cursor, n).entrySet()) {
            BoardMove move = e.getValue();
            if ( move != null && move.getColor() == color && pos.equals(move.getPosition()) ) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Applies one of the board's symmetries, drawn at random, and perhaps a colour swap.
     */
    static void rotateProblemRandom(Game g, boolean rotate, boolean randomColor, boolean randomColorEdit) {
        int count = BoardTransform.getSymmetries(g.getXSize(), g.getYSize()).length;
        rotateProblem(g, rotate, randomColor, randomColorEdit, random.nextInt(count));
    }

    /**
     * Transforms the whole problem by the BoardTransform type r (0-7; on a non-square board one of
     * the four that keep its shape) when rotate is set, and swaps the colours with probability
     * 1/2 when randomColor or randomColorEdit is set. The edit goes through the game's background
     * editor.
     */
    static void rotateProblem(Game g, boolean rotate, boolean randomColor, boolean randomColorEdit, int r) {
        int[] symmetries = BoardTransform.getSymmetries(g.getXSize(), g.getYSize());
        int type = rotate ? symmetries[r % symmetries.length] : BoardTransform.TRANSFORM_NONE;
        boolean swap = (randomColor || randomColorEdit) && random.nextBoolean();
        if ( type == BoardTransform.TRANSFORM_NONE && !swap ) {
            return;
        }
        BoardTransform trans = new BoardTransform(type, g);
        trans.invertColor = swap;
        GameEditor editor = g.getBackgroundEditor();
        try {
            editor.editMoveGame(trans);
        } finally {
            editor.commit();
        }
    }
}
