/*
 * A GTP command processor that keeps its own Go board, komi, setup count, move positions and time
 * controls, and answers the commands that change them. Commands call requireBoard first, which
 * lazily creates a 19x19 board, and createBoard resets all per-game state. Engine behavior comes
 * from overridable hooks (playEngineMove, putEngineHandicap, resetEngine, genmove, checkBoardsize,
 * filterFilename, gameOver). The base genmove returns null, so the genmove command answers resign.
 * Command methods are named gtp_ plus the GTP name with "-" written as "__", which is how
 * GtpEngineProcessor finds them.
 */
package net.alromex.gtp.engine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.gtp.GtpTimeLeft;
import net.alromex.gtp.GtpTimeSettings;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueSetup;

/**
 * Default processor for GTP commands. Represents a base game engine for customization.
 */
public class GtpDefaultProcessor extends GtpEngineProcessor {

    /**
     * Returned by the name and version commands.
     */
    protected String name;
    protected String version;

    protected GroupBoard board;
    protected int setupMoves = 0; // Count of setup/handicap moves, excluded from move numbering
    /**
     * Kept even while no board exists; boards receive it doubled and rounded, via getKomi2.
     */
    protected double komi = 6.5;
    /**
     * Rule set given to every board that createBoard builds.
     */
    protected RuleSet rules = RuleSet.GO_CHINESE;
    /**
     * board.moves recorded after each play or genmove; cleared only by createBoard.
     */
    protected final ArrayList<Integer> movePosList = new ArrayList();

    // Color last requested to move by the engine, 0 if none yet
    private int lastEngineColor;

    // Current rules from KGS
    protected String kgsRules;

    // Time control state, indexed by color
    protected GtpTimeSettings timeSettings;
    /**
     * Indexed directly by color value; setTimeSettings fills slots 1 and 2.
     */
    protected GtpTimeLeft[] timeLeft = new GtpTimeLeft[3];

    public GtpDefaultProcessor(String procName, String procVersion) {
        name = procName;
        version = procVersion;
    }

    @Override
    protected String getName() {
        return name;
    }

    @Override
    protected String getVersion() {
        return version;
    }

    public int getLastEngineColor() {
        return lastEngineColor;
    }

    /**
     * The color is used as the array index, so values outside 0..2 throw
     * ArrayIndexOutOfBoundsException.
     */
    public GtpTimeLeft getTimeLeft(int color) {
        return timeLeft[color];
    }
    public void setTimeLeft(int color, GtpTimeLeft tl) {
        timeLeft[color] = tl;
    }

    public GtpTimeSettings getTimeSettings() {
        return timeSettings;
    }

    public void setTimeSettings(GtpTimeSettings timeSettings) {
        this.timeSettings = timeSettings;

        // Null settings clear both colors' time left; otherwise both slots receive the same
        // GtpTimeLeft reference.
        GtpTimeLeft tleft = timeSettings != null ? timeSettings.getInitialTime() : null;
        // Same initial time for both colors
        setTimeLeft(1, tleft);
        setTimeLeft(2, tleft);
    }

    /**
     * Setup and handicap stones are subtracted: if board.moves is 7 after 2 handicap stones, the
     * result is 5.
     */
    public int getMoveNro() {
        if (board == null) {
            return 0;
        }
        return board.moves - setupMoves;
    }

    public double getKomi() {
        return komi;
    }

    /**
     * Doubled komi as an integer, e.g. 6.5 gives 13 and 7.25 gives 15, since Math.round rounds
     * 14.5 up.
     */
    public int getKomi2() {
        return (int)Math.round(komi * 2);
    }

    /** Called after board state is updated with current move */
    protected void playEngineMove(BoardPosition pos, int color) {
        // Override in subclass
    }

    /** Called after handicap stones are placed on the board. */
    protected void putEngineHandicap(List<BoardPosition> pos, int color) {
        // Override in subclass
    }

    protected void resetEngine() {
        // Override in subclass
    }

    /**
     * Subclasses return the chosen point, or null to resign; text they append to out comes before
     * the move in the reply.
     */
    protected BoardPosition genmove(int color, StringBuilder out, boolean captureDead) {
        return null;
    }

    /** Disable loadsgf: it is left out of the command list, unknown and refused */
    public void disableLoadsgf() {
        // getMethod and commandList both consult this set.
        disableCommands.add("loadsgf");
    }

    /**
     * Called before the board is rebuilt, so a subclass can throw here to refuse a size; the base
     * accepts any size.
     */
    protected void checkBoardsize(int bs) {

    }

    /**
     * Resets the setup count, move list and last engine color, then calls resetEngine so the
     * subclass sees the fresh board.
     */
    protected void createBoard(int sx, int sy) {
        board = new GroupBoard(rules, sx, sy);
        board.setKomi2(getKomi2());
        setupMoves = 0;
        movePosList.clear();

        // Reset engine by default
        lastEngineColor = 0;
        resetEngine();
    }

    protected void requireBoard(int engineColor) {
        // Only a positive color is recorded, so calls with 0 keep the previous value.
        if (engineColor > 0) lastEngineColor = engineColor;

        if (board == null) {
            createBoard(19, 19);
        }
    }

    //-- GTP commands --

    public void gtp_boardsize(String cmd, GtpParameters args, StringBuilder out) {
        int bs = args.nextInt();
        checkBoardsize(bs);
        // The board is always rebuilt, even when the size is unchanged.
        createBoard(bs, bs);
    }

    public void gtp_clear_board(String cmd, GtpParameters args, StringBuilder out) {
        // Without an earlier board this builds a 19x19 board and then rebuilds it at the same
        // size.
        requireBoard(0);
        createBoard(board.getXSize(), board.getYSize());
    }

    public void gtp_komi(String cmd, GtpParameters args, StringBuilder out) {
        // Applied to the current board now, and to later boards by createBoard.
        komi = args.nextDouble();
        if (board != null) {
            board.setKomi2(getKomi2());
        }
    }

    private void printPosList(List<BoardPosition> pos, StringBuilder out) {
        for (BoardPosition p : pos) {
            out.append(p.toGtpPos(board));
            // Each position is followed by a space, including the last.
            out.append(" ");
        }
    }

    private void addHc(List<BoardPosition> pos, int x, int y) {
        pos.add(BoardPosition.getPosition(x, y));
    }

    /**
     * Once any setup or handicap exists, nothing is placed and an empty list is returned. Given
     * positions are placed as they are; otherwise a fixed pattern is built from count.
     */
    protected List<BoardPosition> setHandicaps(int count, List<BoardPosition> pos) {
        if (setupMoves > 0) {
            return Collections.emptyList();
        }

        if (pos == null) {
            pos = new ArrayList<>();
        }
        if (pos.isEmpty()) {
            // Uses the y size for both axes, so the corner points assume a square board.
            int ylim = board.getYSize() - 1;
            // On 19x19: ylim 18, edge 3, mid 9, giving corners (3,15), (15,3), (3,3), (15,15). On
            // 9x9: ylim 8, edge 2, mid 4. Counts below 2 still yield the two corner stones.
            int edge = (board.getYSize() > 12) ? 3 : 2;
            int mid = board.getXSize() / 2;

            /* first place the corner stones */
            addHc(pos, edge, ylim - edge);
            addHc(pos, ylim - edge, edge);
            if (count >= 3) {
                addHc(pos, edge, edge);
            }
            if (count >= 4) {
                addHc(pos, ylim - edge, ylim - edge);
            }
            /* then the center stone (odd counts) and the edge stones */
            if (count >= 5) {
                // Odd counts of 5 or more get the center stone, e.g. 9 on 19x19 puts one at (9,9).
                if ((count & 1) != 0) {
                    addHc(pos, mid, mid);
                }

                /* (5->4, 7->6, 9->8) */
                count &= ~1;
                if (count >= 5) {
                    addHc(pos, ylim - edge, mid);
                }
                if (count >= 6) {
                    addHc(pos, edge, mid);
                }
                if (count >= 7) {
                    addHc(pos, mid, edge);
                }
                if (count >= 8) {
                    addHc(pos, mid, ylim - edge);
                }
            }
        }

        // Stones are placed as color 1, the hook is told, then setupMoves records board.moves so
        // move numbering skips them.
        for (BoardPosition p : pos) {
            board.makeMove(p, 1);
        }
        putEngineHandicap(pos, 1);
        setupMoves = board.moves;
        return pos;
    }

    public void gtp_fixed_handicap(String cmd, GtpParameters args, StringBuilder out) {
        requireBoard(0);

        int hc = args.nextInt();
        printPosList(setHandicaps(hc, null), out);
    }

    public void gtp_set_free_handicap(String cmd, GtpParameters args, StringBuilder out) {
        requireBoard(0);
        // Count is 0 because positions are given; an empty list falls back to the fixed pattern
        // with two corner stones.
        printPosList(setHandicaps(0, args.nextPositionList(board)), out);
    }

    public void gtp_place_free_handicap(String cmd, GtpParameters args, StringBuilder out) {
        requireBoard(0);
        int hc = args.nextInt();
        printPosList(setHandicaps(hc, null), out);
    }

    /**
     * Hook to map the requested file name before it is opened; the base returns it unchanged.
     */
    protected String filterFilename(String name) {
        return name;
    }

    public void gtp_loadsgf(String cmd, GtpParameters args, StringBuilder out)
        throws EngineError {

        requireBoard(0);
        try {
            final String fileName = args.nextString();
            // Replay stops before move number movePos, so 10 replays 9 moves; 0 replays all, since
            // moves + 1 is never 0.
            final int movePos = args.hasNext() ? args.nextInt() : 0;

            SGFFile sgf = new SGFFile();
            sgf.readFile(new File(filterFilename(fileName)));
            Game game = sgf.getGame(0);
            setupMoves = 0;

            int moves = 0;
            // The board is resized in place, not rebuilt, so lastEngineColor and movePosList are
            // kept.
            board.setSize(game.getXSize(), game.getYSize());
            Variation root = game.getRoot();
            for (int i = 0; i < root.getChildCount(); i++) {
                Node node = root.getNodeAt(i);
                // Setup properties are applied only while no stone has been played yet, and only
                // nodes of the root variation are walked.
                if (board.moves == 0) {
                    ValueSetup setup = node.getValueSetup();
                    if (setup != null) {
                        board.replaySetup(setup);
                        setupMoves = board.moves;
                    }
                }
                BoardMove move = node.getBoardMove();
                if (move != null) {
                    if (movePos == moves + 1) {
                        break;
                    }
                    board.replayMove(move);
                    moves++;
                }
            }
            ValueInfo info = game.getFirstGameinfo();
            // Komi from the first game info if present; otherwise the previous komi stays.
            if (info != null) {
                komi = info.getKomi();
            }
            board.setKomi2(getKomi2());
            // Called after the board matches the file, so the engine can resynchronize.
            resetEngine();
        }
        catch (IOException ex) {
            throw new EngineError("Cannot read file");
        }
        catch (SGFReadError ex) {
            throw new EngineError("Cannot parse sgf file");
        }
    }

    protected boolean play(BoardPosition pos, int color) {
        // Legality is checked before the board changes; the hook runs only after the move is on
        // the board.
        if (!board.isLegalMove(pos, color)) return false;
        board.makeMove(pos, color);
        playEngineMove(pos, color);

        return true;
    }

    public void gtp_play(String cmd, GtpParameters args, StringBuilder out) {
        requireBoard(0);

        int color = args.nextColor();
        BoardPosition pos = args.nextPosition(board);
        if (play(pos, color)) {
            movePosList.add(board.moves);
            out.append(pos.toGtpPos(board));
        }
        else {
            // executeCmd rethrows GtpParameterError unwrapped, so this message becomes the reply.
            throw new GtpParameterError("illegal move");
        }
    }

    protected void genmove(String cmd, GtpParameters args, StringBuilder out, boolean captureDead) {
        final int color = args.nextColor();
        // Records the color the engine is asked to play.
        requireBoard(color);

        long startTime = System.currentTimeMillis();
        BoardPosition pos = genmove(color, out, captureDead);
        // Wall-clock milliseconds spent in the genmove hook are charged in seconds, e.g. 2500 ms
        // as 2.5.
        long usedTime = System.currentTimeMillis() - startTime;
        consumeTime(color, usedTime / 1000.0f);

        if (pos != null) {
            // The generated move goes on the board without a legality check, and playEngineMove is
            // not called.
            board.makeMove(pos, color);
            movePosList.add(board.moves);
            out.append(pos.toGtpPos(board));
        }
        else {
            out.append("resign");
        }
    }

    public void gtp_genmove(String cmd, GtpParameters args, StringBuilder out) {
        genmove(cmd, args, out, false);
    }

    public void gtp_time_settings(String cmd, GtpParameters args, StringBuilder out) {
        // Argument order: main time, byo-yomi time, byo-yomi stones.
        int main = args.nextInt();
        int btime = args.nextInt();
        int bstones = args.nextInt();

        setTimeSettings( new GtpTimeSettings(main, btime, bstones) );
    }

    public void gtp_time_left(String cmd, GtpParameters args, StringBuilder out) {
        int color = args.nextColor();
        int time = args.nextInt();
        int stones = args.nextInt();

        setTimeLeft(color, new GtpTimeLeft(time, stones) );
    }

    public void consumeTime(int color, float time) {
        final GtpTimeLeft left = getTimeLeft(color);
        final GtpTimeSettings settings = timeSettings;
        // Nothing is charged until both time settings and time left exist.
        if (left == null || settings == null) return;

        setTimeLeft(color, settings.consumeTime(left, time));
    }

    public void gtp_kgs__time_settings(String cmd, GtpParameters args, StringBuilder out) {
        String system = args.nextString();
        GtpTimeSettings ts;
        int btime = 0, bstones = 0, bcount = 1;
        // "none" clears time control. "absolute" reads only main time; "canadian" reads main,
        // period time and stones. "byoyomi" reads main, period time and period count with one
        // stone per period, e.g. "byoyomi 600 30 5" gives 600, 30, 1, 5. Any other name reads main
        // and period time with 0 stones.
        if (system.equalsIgnoreCase("none")) {
            ts = null;
        }
        else {
            int main = args.nextInt();
            if (!system.equalsIgnoreCase("absolute")) {
                btime = args.nextInt();
                if (system.equalsIgnoreCase("canadian")) {
                    bstones = args.nextInt();
                }
                else if (system.equalsIgnoreCase("byoyomi")) {
                    bstones = 1;
                    bcount = args.nextInt();
                }
            }
            ts = new GtpTimeSettings(main, btime, bstones, bcount);
        }
        setTimeSettings(ts);
    }

    protected void gameOver() {
        // The base only logs; subclasses may override.
        System.err.println("KGS: Game over");
    }

    public void gtp_kgs__game_over(String cmd, GtpParameters args, StringBuilder out) {
        gameOver();
    }

    public void gtp_kgs__rules(String cmd, GtpParameters args, StringBuilder out) {
        // Stored only; this class does not read it.
        kgsRules = args.nextString();
    }

    public void gtp_kgs__genmove_cleanup(String cmd, GtpParameters args, StringBuilder out) {
        // Same as genmove, but passes captureDead as true to the hook.
        genmove(cmd, args, out, true);
    }
}
