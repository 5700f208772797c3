/*
 * Sets up a problem where the solver must replay the moves of the game's root variation in order,
 * and each chosen move is judged against that line. configureGame runs from initProblem and does
 * all its edits through one background editor commit. It records the player to move and the
 * visible area, and it stores the stones of the figure's final position as territory marks on the
 * start node. createState places a cursor at the start node. Each board click goes through
 * createEnterContinuation, which finds or adds a variation node and wraps it in a NewState; that
 * state's executeChange sets the phase with updatePhase before moving there.
 */
package net.alromex.tsumego;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramGeneration;
import net.alromex.sgf.view.GameCursor;

/**
 * Task of this Tsumego is to guess the right order of next moves
 */
@Getter
public class GuessOrderTsumego extends AbstractTsumego {

    /** Game of the problem */
    private Game game;

    /** Start node of the problem from */
    private Node startNode = null;

    /** Color of the next player at the beginning of problem */
    private int startColor = 1;

    /** Area visible for player at the beginning of problem */
    private BoardArea visibleArea;

    /**
     * Only stores the game; startNode, startColor and visibleArea keep their defaults until
     * initProblem runs configureGame.
     */
    GuessOrderTsumego(Game g) {
        this.game = g;
    }

    @Override
    protected void initProblem() {
        // With no explicit setup node, the problem starts at the game's root node.
        initProblem(game.getRootNode());
    }

    /**
     * A temporary cursor is used only to find continuations and to render the final position, and
     * it is detached again in the finally block.
     */
    private void configureGame() {
        GameCursor cursor = new GameCursor();
        cursor.setGame(game);
        GameEditor editor = game.getBackgroundEditor();
        try {
            ValueSetup setup = editor.editCreateSetup(startNode);
            int next = setup.getNextToPlay();
            // When the start node records no player to move, the color of the first continuation
            // move decides it and is written back. If that move is white, white becomes the
            // recorded player to move; with no continuations, startColor keeps its default 1.
            if( next == 0 ) {
                LinkedHashMap<Node, BoardMove> cont = findContinuations(cursor, startNode);
                if( !cont.isEmpty() ) {
                    BoardMove move = cont.values().iterator().next();
                    startColor = move.getColor();
                    setup.setNextColor(startColor);
                }
            } else {
                startColor = next;
            }
            ValueFigure fig = editor.editCreateFigure(startNode);
            visibleArea = fig.getVisibleArea();
            // A visible area already stored on the figure is kept; otherwise one is computed from
            // the root variation and saved on the figure.
            if( visibleArea == null) {
                visibleArea = determineVisibleArea(game, game.getRoot());
                fig.setVisibleArea(visibleArea);
            }
            // Move numbers are shown on the figure and captured stones are removed from it.
            fig.setShowNumbers(true);
            fig.setRemoveCaptured(true);

            // Stones of the final position are stored as territory of their color
            ValueTerritory terr = editor.editCreateTerritory(startNode);
            BoardObjectArray<BoardTerritory> tm = terr.getTerritory();
            // The territory list is created on demand so the loop below can append to it.
            if( tm == null ) {
                tm = new BoardObjectArray<>();
                terr.setTerritory(tm);
            }
            // Renders the position at the end of the figure, limited to the visible area. Each
            // point holding a stone there adds one territory entry with that stone's color and
            // position.
            Node end = game.findFigureEnd(startNode);
            Diagram d = cursor.createEmptyDiagram();
            cursor.generateCurrentDiagram(d, end, visibleArea);
            BoardItem[][] b = d.getBoard();
            for(int x = 0; x < b.length; x++)
                for(int y = 0; y < b[x].length; y++) {
                    BoardSetup bs = b[x][y].getStone();
                    if( bs != null )
                        tm.add(new BoardTerritory(bs.getColor(), bs.getPosition()));
                }
        } finally {
            // The commit runs even if a step above throws, so edits made before a failure are
            // still committed.
            editor.commit();
            cursor.setGame(null);
        }
    }

    @Override
    protected void initProblem(Node setupNode) {
        this.startNode = setupNode;
        configureGame();
    }

    @Override
    public TsumegoState createState(GameCursor c) {
        // The diagram generation numbers up to the last 1000 moves and collects markings.
        DiagramGeneration gen = new DiagramGeneration(0);
        gen.setShowLastNumbers(1000);
        gen.setCollectMarking(true);
        c.setGeneration(gen);
        TsumegoState state = new TsumegoState(c);
        // The state starts at startNode, so initProblem must have run before createState.
        state.gotoDown(startNode);
        return state;
    }

    @Override
    public TsumegoLogic.Task getTask(TsumegoState state) {
        // At the start node the task asks for the move order; after any move it only names the
        // color to play, with color 1 giving the black task.
        if( state.getCursor().getCurrentNode() == startNode ) {
            if( state.getCursor().getNextMoveColor() == 1 )
                return TsumegoLogic.Task.SHOW_MOVE_ORDER_BLACK;
            else
                return TsumegoLogic.Task.SHOW_MOVE_ORDER_WHITE;
        }

        if( state.getCursor().getNextMoveColor() == 1 )
            return TsumegoLogic.Task.BLACK_TO_PLAY;
        else
            return TsumegoLogic.Task.WHITE_TO_PLAY;
    }

    @Override
    public boolean visibleButton(TsumegoLogic.Buttons b) {
        // Only the show-solution button is offered; free browsing and every other button stay
        // hidden.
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
        Diagram d = cursor.getCurrentDiagram();
        cursor.setGame(null);
        return d;
    }

    @Override
    public String convertMessage(String msg) {
        return msgConverter.getMessage(msg);
    }

    @Override
    public String commentText(TsumegoState state) {
        return "";          // In this problem no comments are shown.
    }

    @Override
    public boolean isHumanToPlay(TsumegoState state) {
        return !state.isWrong();        // If user selected wrong continuation, he can not play until showing correct.
    }

    // function to update state depending on current continuation currentNode.
    @Override
    protected void updatePhase(TsumegoState s, Node n) {
        if( s.isFreeBrowse() )
            return;

        // A node counts as on the expected line only while its parent is the root variation; a
        // node in any other variation is judged wrong at once.
        if( s.currentGame().getRoot() != n.getParent() ) {      // node is outside the main variation; it is always wrong continuation
            s.setPhase(TsumegoPhase.WRONG);
            return;
        }

        s.setPhase(TsumegoPhase.ONGOING);

        // Reaching a main-line node with no further continuations ends the problem: it counts as
        // solved only if the solution was never shown, otherwise as shown.
        if( findContinuations(s.getCursor(), n).isEmpty() ) {       // if current node does not have further moves:
            if( s.currentGame().getRoot() == n.getParent() ) {  // we traveled along the main variation
                if( s.isOngoing() && !s.isShowedCorrect() ) {
                    s.setPhase(TsumegoPhase.SOLVED);
                } else {
                    s.setPhase(TsumegoPhase.SHOWN);
                }
                return;
            }
        }
    }

    // Finds or creates the continuation played at pos and prepares moving to it.
    @Override
    public TsumegoLogic.NewTsumegoState createEnterContinuation(TsumegoState s, BoardPosition pos) {
        // Entering a move returns null in any phase other than ongoing, free, shown or solved. It
        // also returns null while the state is wrong, since isHumanToPlay is then false.
        if( s.getPhase() != TsumegoPhase.ONGOING && s.getPhase() != TsumegoPhase.FREE && s.getPhase() != TsumegoPhase.SHOWN && s.getPhase() != TsumegoPhase.SOLVED )
            return null;
        if( ! isHumanToPlay(s) )
            return null;
        Game g = s.getCursor().getGame();
        // An existing continuation at pos for the player to move is reused; otherwise a new
        // variation node is added to the game.
        Node n = findCreateContinuation(s.getCursor(), s.currentNode(), pos);
        return new NewState(g, s.currentNode(), n);
    }

    @Override
    public boolean showSolution(TsumegoState s, boolean show) {
        // The base class decides first; when it refuses, nothing here changes.
        if( ! super.showSolution(s, show) )
            return false;

        if( show ) {
            setPhase(s, TsumegoPhase.SHOWN);
            Node lastNode = null;
            // Scans every node of the root variation and keeps the last one that carries a move;
            // for example, nodes [setup, B, W, node without move] give the W node.
            Variation root = game.getRoot();
            for(int ct = 0; ct < root.getChildCount(); ct++) {
                BoardMove move = root.getNodeAt(ct).getBoardMove();
                if( move != null ) {
                    lastNode = root.getNodeAt(ct);
                }
            }
            // updatePhase judges that node as the end of the line before the cursor moves to it.
            // If no move is found, the state stays at its current node in phase SHOWN.
            if( lastNode != null ) {
                updatePhase(s, lastNode);
                s.gotoDown(lastNode);
            }
        }
        return true;
    }

    // Marks the continuations of the player to move that stay in the same variation as the current node.
    @Override
    public Map<BoardPosition, Integer> findSymbols(TsumegoState state) {
        // Returns null unless the correct continuation is being shown.
        if( ! state.isShowingCorrect() )
            return null;

        GameCursor cursor = state.getCursor();
        Node current = cursor.getCurrentNode();
        int color = cursor.getNextMoveColor();
        Node n = state.currentNode();
        Map<Node,BoardMove> cont = new HashMap<>();
        n.addContinuationMoves(cont);
        Map<BoardPosition,Integer> syms = new HashMap<>(3);
        for(Node nn : cont.keySet() ) {
            BoardMove bm = nn.getBoardMove();
            // Marks with value 2 each continuation move that belongs to the player to move, lies
            // in the same variation as the cursor's current node, and has a position on the board.
            if( bm.getColor() == color && nn.getParent() == current.getParent() && bm.getPosition().isBoard() )
                syms.put(bm.getPosition(), 2);
        }
        return syms;
    }

    protected Node addVariationMove(GameCursor cursor, Node n, BoardMove move) {
        GameEditor editor = game.getBackgroundEditor();
        Node nxt;
        try {
            // The new node is created as a separate variation of n and then given a move property;
            // the commit in finally runs even if setting the property fails.
            nxt = editor.editAddVariation(n, null, false);
            ValueMove vm = new ValueMove(move);
            editor.editProperty(nxt, vm);
        } finally {
            editor.commit();
        }
        return nxt;
    }

    protected Node findCreateContinuation(GameCursor cursor, Node node, BoardPosition pos) {
        // Both the lookup and the created move use the color the cursor reports as next to move.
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
            // Refuses the change when stateOk rejects the state; otherwise the phase is judged on
            // the target node first, and then the state moves to it.
            if( ! stateOk(state) )
                return false;
            GuessOrderTsumego.this.updatePhase(state, newNode);
            state.gotoDown(newNode);
            return true;
        }

        /** In this method state is only prepared, but all changes with state are done in executeChange */
        @Override
        public TsumegoLogic.NewTsumegoState nextState(TsumegoState cState) {
            // Returning null means this change never chains to a further state.
            return null;
        }

        @Override
        public BoardSetup getAnimatedMove(TsumegoState state) {
            // The stone to animate is the move stored on the target node.
            return newNode.getBoardMove();
        }
    }
}
