package net.alromex.tsumego;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;

@Getter
public class SelectCorrectTsumego extends AbstractTsumego {

    /** Game of the problem. Game here includes gtree with branching, that also represents false moves inside problem figure.*/
    private Game game;

    /** Start node of the problem from */
    private Node startNode = null;

    /** Color of the next player at the beginning of problem */
    private int startColor = 1;

    /** Number of continuation moves to select */
    private int selectMoves = 1;

    /** Area visible in problem. */
    private BoardArea visibleArea;

    SelectCorrectTsumego(Game g) {
        this.game = g;
    }

    @Override
    protected void initProblem() {
        initProblem(game.getRootNode());
    }

    private void configureGame() {
        GameEditor editor = game.getBackgroundEditor();
        try {
            ValueSetup setup = editor.editCreateSetup(startNode);
            ValueMark mark = editor.editCreateMark(startNode);
            BoardObjectArray<BoardLabel> labels = mark.createLabel();
            int next = setup.getNextToPlay();
            // A recorded player to move is the start color. Otherwise startColor ends as the
            // color of the last labeled move, and is recorded as the player to move.
            if( next != 0 )
                startColor = next;
            Set<Node> cont = startNode.getContinuations();
            List<String> labelChar = new ArrayList<>(cont.size());
            for(int ct = 0; ct < cont.size(); ct++) {
                // One letter per continuation. Example: three continuations give A, B, C,
                // which are then shuffled.
                labelChar.add(String.valueOf((char)('A' + ct)));
            }
            // After the shuffle, the letter order no longer follows the order of the
            // continuations.
            Collections.shuffle(labelChar, rnd);

            int ct = 0;

            for(Node n : cont) {
                BoardMove move = n.getBoardMove();
                // A continuation without a move gets no label and does not use up a letter.
                if( move != null ) {
                    if( next == 0 ) {
                        startColor = move.getColor();
                        setup.setNextColor(startColor);
                    }
                    labels.add(new BoardLabel(move.getPosition(), labelChar.get(ct)));
                    ct++;
                }
            }
            ValueFigure fig = editor.editCreateFigure(startNode);
            visibleArea = fig.getVisibleArea();
            if( visibleArea == null) {
                visibleArea = determineVisibleArea(game, game.getRoot());
                fig.setVisibleArea(visibleArea);
            }
        } finally {
            editor.commit();
        }
    }

    @Override
    protected void initProblem(Node setupNode) {
        this.startNode = setupNode;
        configureGame();
    }

    @Override
    public TsumegoState createState(GameCursor c) {
        TsumegoState state = new TsumegoState(c);
        state.gotoDown(startNode);
        return state;
    }

    @Override
    public TsumegoLogic.Task getTask(TsumegoState state) {
        if( state.getCursor().getNextMoveColor() == 1 )
            return TsumegoLogic.Task.SELECT_CONTINUATION_BLACK;
        else
            return TsumegoLogic.Task.SELECT_CONTINUATION_WHITE;
    }

    @Override
    public boolean visibleButton(TsumegoLogic.Buttons b) {
        switch(b) {
            case FREE_BROWSE:   return false;
            case SHOW_SOLUTION: return true;
            default:
                return false;
        }
    }

    @Override
    public Diagram createTaskDiagram() {
        GameCursor cursor = new GameCursor();
        cursor.setGame(game);
        Diagram d = new Diagram();
        cursor.getSnapshotDiagramFor(d, startNode);
        cursor.setGame(null);
        return d;
    }

    @Override
    public String convertMessage(String msg) {
        return msgConverter.getMessage(msg);
    }

    @Override
    public Map<BoardPosition, Integer> findSymbols(TsumegoState state) {
        return Collections.emptyMap();      // All available moves are labeled, so no need to outline them in diagram
    }

    @Override
    public String commentText(TsumegoState state) {
        return "";
    }

    @Override
    public boolean isHumanToPlay(TsumegoState state) {
        return ! state.isWrong();
    }

    @Override
    public boolean canGoBack(TsumegoState state) {
        // Allowed only when the visit stack holds more than its initial entry, that is, after at
        // least one move was entered.
        return state.getVisitStack().size() > 1;
    }

    @Override
    public boolean canRestart(TsumegoState state) {
        return state.getVisitStack().size() > 1;
    }

    // Finds or creates the continuation played at pos and prepares moving to it.
    @Override
    public TsumegoLogic.NewTsumegoState createEnterContinuation(TsumegoState s, BoardPosition pos) {
        // Only ONGOING accepts a selection; once the problem is solved, wrong or shown, input is
        // ignored.
        if( s.getPhase() != TsumegoPhase.ONGOING )
            return null;
        if( ! isHumanToPlay(s) )
            return null;
        Game g = s.getCursor().getGame();
        Node n = findCreateContinuation(s.getCursor(), s.currentNode(), pos);
        return new NewState(g, s.currentNode(), n);
    }

    @Override
    public boolean showSolution(TsumegoState s, boolean show) {
        // Hiding the solution restarts the problem from the start node, which judges no solve.
        if( ! show && s.isShowingCorrect() )
            s.restartStack(getStartNode());
        if( ! super.showSolution(s, show) )
            return false;

        if( show ) {
            Node solution = null;
            // Follows getNext from the start node. The last node carrying a move becomes the
            // solution position.
            for(Node n = getStartNode(); n != null; n = n.getNext()) {
                if( n.getBoardMove() != null )
                    solution = n;
            }
            if( solution != null )
                s.restartStack(solution);
        }
        return true;
    }

    @Override
    protected void updatePhase(TsumegoState s, Node n) {
        // The problem is judged only after selectMoves moves. Example: with selectMoves = 1, the
        // first move gives SOLVED if it stays in startNode's variation and WRONG if it enters a
        // branch.
        int moves = movesAt(n);
        if( moves < getSelectMoves() )
            setPhase(s, TsumegoPhase.ONGOING);
        else if( isCorrectPath(n) )
            setPhase(s, TsumegoPhase.SOLVED);
        else
            setPhase(s, TsumegoPhase.WRONG);
    }

    protected int movesAt(Node n) {
        int moves = 0;
        // n must be startNode or lie on a path below it. Setup-only nodes on the way are not
        // counted.
        while(n != getStartNode()) {
            if( n.getBoardMove() != null )         // counting only regular moves, not otherwise arranged positions
                moves++;
            n = n.getPreviousInPath();
        }
        return moves;
    }

    protected boolean isCorrectPath(Node n) {
        return n.getParent() == getStartNode().getParent();     // path is correct, when n stays in the same variation as startNode
    }

    protected Node addVariationMove(GameCursor cursor, Node n, BoardMove move) {
        GameEditor editor = game.getBackgroundEditor();
        Node nxt;
        try {
            nxt = editor.editAddVariation(n, null, false);
            ValueMove vm = new ValueMove(move);
            editor.editProperty(nxt, vm);
        } finally {
            editor.commit();
        }
        return nxt;
    }

    protected Node findCreateContinuation(GameCursor cursor, Node node, BoardPosition pos) {
        Node first = findSelectedContinuation(cursor, node, cursor.getNextMoveColor(), pos);
        if( first == null ) {           // not existing branch was selected - create it
            first = addVariationMove(cursor, node, new BoardMove(cursor.getNextMoveColor(), pos));
        }
        return first;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @AllArgsConstructor
    class NewState extends TsumegoLogic.NewTsumegoState {
        /** Continuation node to move to */
        private Node newNode;

        NewState(Game g, Node oldN, Node newN) {
            super(g, oldN);
            newNode = newN;
        }

        @Override
        public boolean executeChange(TsumegoState state) {
            if( ! stateOk(state) )
                return false;
            // The phase is computed before the cursor moves to newNode.
            SelectCorrectTsumego.this.updatePhase(state, newNode);
            state.gotoDown(newNode);
            return true;
        }

        /** In this method state is only prepared, but all changes with state are done in executeChange */
        @Override
        public TsumegoLogic.NewTsumegoState nextState(TsumegoState cState) {
            return null;
        }

        @Override
        public BoardSetup getAnimatedMove(TsumegoState state) {
            return newNode.getBoardMove();
        }
    }
}
