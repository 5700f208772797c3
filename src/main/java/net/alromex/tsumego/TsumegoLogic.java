/*
 * Builds the game logic for one Go problem and defines the calls the UI makes on it. createTsumego
 * reads a problem type from a node's comment or from the root variation's nodes, picks one of
 * three AbstractTsumego subclasses, hands it the message converter and type, then runs
 * initProblem. The UI keeps a TsumegoState from createState and passes it to the abstract query
 * and action methods; serializeState and deserializeState carry that state through JSON. A
 * NewTsumegoState describes a pending change that holds only while the cursor still sits on the
 * game and node it was built for.
 */
package net.alromex.tsumego;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;
import net.alromex.util.GsonHelpers;
import net.alromex.util.NoObfuscation;

public abstract class TsumegoLogic {
    @Getter
    protected ProblemDef taskDef;
    @Getter
    protected TaskType taskType;

    /**
     * Matches text that is exactly $GOP followed by a braced JSON object, captured as group 1.
     * Because . stops at line breaks and $ anchors at the end, a comment with further lines after
     * the JSON does not match.
     */
    static Pattern problemDefPat = Pattern.compile("^\\$GOP(\\{.*\\})$");

    public abstract Game getGame(); //Game to show
    public abstract Node getStartNode(); //Initial node to show or null for root
    public abstract BoardArea getVisibleArea(); //Area to be shown
    public abstract int getStartColor();

    public abstract Diagram createTaskDiagram();

    // Methods called by UI
    public abstract boolean visibleButton(Buttons which);
    public abstract TsumegoState createState(GameCursor c);
    public abstract String convertMessage(String msg);
    public abstract Map<BoardPosition,Integer> findSymbols(TsumegoState st);
    public abstract Task getTask(TsumegoState state);
    public abstract String commentText(TsumegoState st);
    public abstract boolean isHumanToPlay(TsumegoState st);
    public abstract boolean canGoBack(TsumegoState st);
    public abstract boolean canRestart(TsumegoState st);
    public abstract boolean canFreeBrowse(TsumegoState st);
    public abstract boolean onlyValidMoves(TsumegoState st);
    public abstract NewTsumegoState createEnterContinuation(TsumegoState old, BoardPosition pk);
    public abstract void startTsumego(TsumegoState state);

    public abstract boolean startFreeBrowse(TsumegoState state, boolean activate);
    public abstract boolean goBack(TsumegoState st);
    public abstract boolean restartProblem(TsumegoState st);
    public abstract boolean showSolution(TsumegoState st, boolean activate);

    public String serializeState(TsumegoState st) {
        // Must run first: the visit stack holds live Node objects and is transient, so only the
        // packed int[] locations reach the JSON.
        st.packStack();
        return GsonHelpers.toJson(st);

    }

    /**
     * Null data, or JSON that yields no object, gives a fresh state. Phase, flags, counters and
     * the visit stack survive a round trip.
     */
    public TsumegoState deserializeState(GameCursor c, String data) {
        if ( data != null ) {
            TsumegoState s = GsonHelpers.fromJson(data, TsumegoState.class);
            if ( s != null ) {
                // The cursor is transient and stays null until here, and the saved locations can
                // only be turned back into nodes against this cursor's game.
                s.unpackStack(c);
                return s;
            }
        }
        return createState(c);
    }

    //TODO hide implementation here - make them all sub-calss, not the logic
    public static TsumegoLogic createTsumego(TsumegoMessageConvert conv, Game g, Node n) {
        // The given node is checked first. When it yields UNKNOWN, the game's root nodes are
        // searched instead, and that search falls back to TSUMEGO_CLASSICAL, so a problem with no
        // markup becomes a classical one.
        ProblemDef tt = null;
        if ( n != null ) {
            tt = findProblemType(n);
        }
        if ( tt == null || tt.getType() == null || tt.getType() == TaskType.UNKNOWN ) {
            tt = findProblemType(g);
        }
        if ( tt == null ) {
            throw new RuntimeException("Cannot create tsumego logic");
        }
        AbstractTsumego tsumego;
        switch ( tt.getType() ) {
            case UNKNOWN:
            case TSUMEGO_CLASSICAL:
                tsumego = new TraditionalTsumego(g);
                break;
            case SHOW_ORDER:
                tsumego = new GuessOrderTsumego(g);
                break;
            case SELECT_CORRECT:
                tsumego = new SelectCorrectTsumego(g);
                break;
            default:
                throw new RuntimeException("Unknown tsumego type");
        }
        // The converter, definition and type are assigned before initProblem, so they are already
        // set when it runs; with no start node the no-argument initProblem is used.
        tsumego.msgConverter = conv;

        tsumego.taskDef = tt;
        tsumego.taskType = tt.getType();
        if ( n == null ) {
            tsumego.initProblem();
        } else {
            tsumego.initProblem(n);
        }
        return tsumego;
    }

    /**
     * Matches a substring anywhere in the word, and GUESS_ORDER is tested before SELECT_CORRECT;
     * TSUMEGO_CLASSICAL is never produced here. Example: "GUESS_ORDER" gives SHOW_ORDER, "Black"
     * gives UNKNOWN.
     */
    static TaskType nameToType(String txt) {
        if ( txt != null && txt.contains("GUESS_ORDER") ) {
            return TaskType.SHOW_ORDER;
        } else if ( txt != null && txt.contains("SELECT_CORRECT") ) {
            return TaskType.SELECT_CORRECT;
        } else {
            return TaskType.UNKNOWN;
        }
    }

    /**
     * The ValueComment tsumego definition is tried first, then the plain node comment. Never
     * returns null or a null type.
     */
    static ProblemDef findProblemType(Node n) {
        ValueComment vc = n.getValueComment();
        String txt = vc != null ? vc.getTsumegoDef() : null;
        if ( txt == null || txt.length() == 0 ) {
            txt = n.getComment();
        }
        if ( txt != null && txt.length() != 0 ) {
            Matcher m = problemDefPat.matcher(txt);
            if ( m.lookingAt() ) {
                // Only the type is kept from the parsed JSON. If nothing is parsed, or it has no
                // known type, the first-word keyword check below still runs.
                ProblemDef tdef = GsonHelpers.fromJson(m.group(1), ProblemDef.class);
                if ( tdef != null && tdef.getType() != null ) {
                    return new ProblemDef(tdef.getType());
                }
            }
            // Only the first space-separated word is checked, so a keyword later in the comment is
            // ignored. Example: "SELECT_CORRECT Which move lives?" gives SELECT_CORRECT, but "Find
            // the SELECT_CORRECT move" gives UNKNOWN.
            String[] s = txt.trim().split(" ");
            if ( s.length > 0 ) {
                return new ProblemDef(nameToType(s[0]));
            }
            return new ProblemDef(TaskType.UNKNOWN);
        }
        return new ProblemDef(TaskType.UNKNOWN);
    }

    /**
     * Checks the root variation's nodes at indices below getChildCount, in order, and returns the
     * first known type; if none has one, the problem is treated as classical.
     */
    static ProblemDef findProblemType(Game game) {
        Variation r = game.getRoot();
        for (int ct = 0; ct < r.getChildCount(); ct++) {
            Node nn = r.getNodeAt(ct);
            ProblemDef tt = findProblemType(nn);
            if ( tt.getType() != TaskType.UNKNOWN ) {
                return tt;
            }
        }
        return new ProblemDef(TaskType.TSUMEGO_CLASSICAL);
    }

    /**
     * Both overloads forward their flags unchanged to AbstractTsumego; only the second passes the
     * caller's r.
     */
    public static void prepareProblem(Game g, boolean rotate, boolean randomColor, boolean randomColorEdit) {
        AbstractTsumego.rotateProblemRandom(g, rotate, randomColor, randomColorEdit);
    }

    public static void prepareProblem(Game g, boolean rotate, boolean randomColor, boolean randomColorEdit, int r) {
        AbstractTsumego.rotateProblem(g, rotate, randomColor, randomColorEdit, r);
    }

    @Data
    public static class ProblemDef implements NoObfuscation {
        final TaskType type;

        public ProblemDef() {
            this.type = null;
        }

        public ProblemDef(TaskType type) {
            this.type = type;
        }
    }

    public enum TaskType {
        UNKNOWN, TSUMEGO_CLASSICAL, SHOW_ORDER, SELECT_CORRECT
    }

    public enum Task {
        BLACK_TO_PLAY, WHITE_TO_PLAY,
        SHOW_MOVE_ORDER_BLACK, SHOW_MOVE_ORDER_WHITE,
        SELECT_CONTINUATION_BLACK, SELECT_CONTINUATION_WHITE
    }

    public enum Buttons { FREE_BROWSE, SHOW_SOLUTION }

    @EqualsAndHashCode
    @NoArgsConstructor(force = true)
    @AllArgsConstructor
    public static abstract class NewTsumegoState {
        protected final Game game;
        protected final Node oldNode;

        /**
         * Compares by identity, so this is true only while the state's cursor is on the same Game
         * instance and the same Node as when this object was built.
         */
        protected boolean stateOk(TsumegoState st) {
            return game == st.currentGame() && oldNode == st.currentNode();
        }

        public abstract boolean executeChange(TsumegoState st);
        public abstract BoardSetup getAnimatedMove(TsumegoState st);
        public abstract NewTsumegoState nextState(TsumegoState st);
    }

    /**
     * Turns a message key into display text; createTsumego stores it on the new logic as
     * msgConverter.
     */
    public interface TsumegoMessageConvert {
        String getMessage(String key);
    }

}
