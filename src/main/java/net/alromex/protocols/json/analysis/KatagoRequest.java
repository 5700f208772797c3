/*
 * Models an analysis request as a JSON frame and converts both ways between it and a GroupBoard.
 * Outbound, createSearchRequest chains createBuilder (id, size, rules, komi), createBoardPosition
 * (setup stones and played moves) and then adds turns, visits and ownership to the builder.
 * Inbound, parseBoard rebuilds a board by applying rules and komi, then parseSetup, then
 * parseGameMoves, and finally a pass if needed. Colors travel as "B"/"W" and map to 1/2; points
 * travel as uppercase GTP coordinates resolved through a GameConf.
 */
package net.alromex.protocols.json.analysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.protocols.json.jsonFrame;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.property.GameRule;
import net.alromex.util.NoObfuscation;

@Builder(toBuilder = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class KatagoRequest implements jsonFrame {

    // Values for overrideSettings -------------

    public static final String playoutDoublingAdvantage = "playoutDoublingAdvantage";

    /**
     * Each of these constants holds its own name as its string value, so using one as an
     * overrideSettings key writes exactly that name into the map.
     */
    public static final String staticScoreUtilityFactor = "staticScoreUtilityFactor";

    public static final String dynamicScoreUtilityFactor = "dynamicScoreUtilityFactor";

    public static final String wideRootNoise = "wideRootNoise";

    public static final String maxTime = "maxTime";

    public static final String avoidRepeatedPatternUtility = "avoidRepeatedPatternUtility";

    public static final String rootEndingBonusPoints = "rootEndingBonusPoints";

    public static final String ignorePreRootHistory = "ignorePreRootHistory";

    public static final String useUncertainty = "useUncertainty";

    public static final String subtreeValueBiasFactor = "subtreeValueBiasFactor";

    public static final String useNoisePruning = "useNoisePruning";

    public static final String rootNumSymmetriesToSample = "rootNumSymmetriesToSample";

    public static final String humanSLProfile = "humanSLProfile";

    public static final String humanSLRootExploreProbWeightless = "humanSLRootExploreProbWeightless";

    public static final String humanSLCpuctPermanent = "humanSLCpuctPermanent";

    public static final String humanSLPlaExploreProbWeightful = "humanSLPlaExploreProbWeightful";
    public static final String humanSLOppExploreProbWeightful = "humanSLOppExploreProbWeightful";

    public static final String humanSLRootExploreProbWeightful = "humanSLRootExploreProbWeightful";

    /**
     * Keeps the collection's iteration order and any duplicates, one coordinate string per
     * element.
     */
    public static PositionList createPositionList(GameConf conf, Collection<BoardPosition> pp) {
        PositionList pl = new PositionList();
        for (BoardPosition p : pp) {
            pl.addPos(conf, p);
        }
        return pl;
    }

    /**
     * Builds the complement of pp by scanning every point row by row (y outer, x inner) and
     * keeping those pp lacks; on a 9x9 board with 3 points in pp this yields 78 entries. It
     * depends on pp.contains matching the instances that BoardPosition.getPosition returns.
     */
    public static PositionList createInvPositionList(GameConf conf, Collection<BoardPosition> pp) {
        PositionList pl = new PositionList();
        for (int y=0;y<conf.getYSize();y++) {
            for (int x=0;x<conf.getXSize();x++) {
                BoardPosition pos = BoardPosition.getPosition(x, y);
                if (!pp.contains(pos)) pl.addPos(conf, pos);
            }
        }
        return pl;
    }

    /**
     * Case-insensitive: "b" gives 1 and "W" gives 2, and any other text throws; a null color fails
     * on the equalsIgnoreCase call.
     */
    public static int parseColor(String color) {
        if (color.equalsIgnoreCase("B")) return 1;
        if (color.equalsIgnoreCase("W")) return 2;
        throw new RuntimeException("Invalid color in request " + color);
    }
    /**
     * The inverse of parseColor, accepting only 1 and 2.
     */
    public static String makeColor(int color) {
        if (color==1) return "B";
        if (color==2) return "W";
        throw new RuntimeException("Invalid color number  " + color);
    }
    public static BoardPosition parsePos (GameConf conf, String pos) {
        return BoardPosition.getGtpPosition(conf, pos);
    }
    /**
     * Uppercasing makes output like "D4" whatever case toGtpPos returns.
     */
    public static String makePos(GameConf conf, BoardPosition pos) {
        return pos.toGtpPos(conf).toUpperCase();
    }

    @NoArgsConstructor @AllArgsConstructor
    @Data
    public static class FutureMoves implements NoObfuscation {
        private String player;
        private PositionList moves;
        private Integer untilDepth;
        /**
         * Decodes player through parseColor, so a player that is not B/W throws here.
         */
        public int getColor() {
            return parseColor(player);
        }
    }

    /**
     * List of position like "D4".
     */
    @NoArgsConstructor
    @ToString
    public static class PositionList extends ArrayList<String> {
        /**
         * addPos and getPos round-trip through makePos and parsePos for the same GameConf.
         */
        public void addPos(GameConf conf, BoardPosition pos) {
            add(makePos(conf, pos));
        }
        public BoardPosition getPos(GameConf conf, int inx) {
            return parsePos(conf, get(inx));
        }
    }

    @ToString
    public static class MoveList extends ArrayList<String[]> {
        public void addMove(GameConf conf, int color, BoardPosition pos) {
            add(new String[]{makeColor(color), makePos(conf, pos)});
        }
        public int getColor(int inx) {
            return parseColor(get(inx)[0]);
        }
        public BoardPosition getPos(GameConf conf, int inx) {
            return parsePos(conf, get(inx)[1]);
        }
    }
    private String id;
    private String action;
    private String terminateId;
    private String rules;
    /**
     * Stored in points, while the board keeps twice the komi: createBuilder divides komi2 by 2 (13
     * gives 6.5) and parseBoard multiplies back with rounding.
     */
    private float komi;
    private int boardXSize;
    private int boardYSize;
    /**
     * [["W", "D4"], ["B", "Q16"], ...]
     */
    private MoveList initialStones;
    /**
     * "W" or "B"
     */
    private String initialPlayer;
    /**
     * [["W", "D4"], ["B", "Q16"], ...]
     */
    private MoveList moves;
    private List<Integer> analyzeTurns;
    private Integer maxVisits;
    private Integer priority;
    private List<Integer> priorities;
    private Float rootPolicyTemperature;
    private Float rootFpuReductionMax;
    private List<FutureMoves> avoidMoves;
    private List<FutureMoves> allowMoves;
    private Map<String, Object> overrideSettings;
    private Boolean includeOwnership;
    private Boolean includeOwnershipStdev;
    private Boolean includeMovesOwnership;
    private Boolean includeMovesOwnershipStdev;
    private Boolean includePolicy;
    private Boolean includePVVisits;
    private Float reportDuringSearchEvery;

    private GameExtraInfo gameExtra;
    private int[] capturesLeft;

    private TsumegoExtraInfo tsumegoExtra;

    /**
     * The rule name is lowercased before it is stored; parseBoard later reads it back through
     * GameRule.
     */
    static KatagoRequestBuilder createBuilder(String id, GroupBoard board) {
        return KatagoRequest.builder()
                .id(id)
                .boardXSize(board.getXSize())
                .boardYSize(board.getYSize())
                .rules(board.getRuleSet().getName().toLowerCase())
                .komi(board.getKomi2()/2f);
    }

    /**
     * The first getSetupMoves history entries become initialStones, skipping positions where
     * isBoard is false, and initialStones is left unset when there are none. Every later entry up
     * to board.moves goes into moves, including non-board positions.
     */
    public static void createBoardPosition(KatagoRequestBuilder builder, GroupBoard board) {
        int setups = board.getSetupMoves();
        if (setups>0) {
            MoveList initialStones = new MoveList();
            for (int ct=0; ct<setups; ct++) {
                BoardPosition pos = board.getHistoryPosition(ct);
                if (pos.isBoard())
                    initialStones.addMove(board, GroupBoard.getHistoryColor(ct), pos);

            }
            builder.initialStones(initialStones);
        }
        MoveList gameMoves = new MoveList();
        for (int ct=setups; ct<board.moves; ct++) {
            BoardPosition pos = board.getHistoryPosition(ct);
            gameMoves.addMove(board, GroupBoard.getHistoryColor(ct), pos);
        }
        builder.moves(gameMoves);
        // Nothing played yet: black starts.
        if (board.moves==0) builder.initialPlayer("B");
    }

    /**
     * Analyzes only the current turn. It then replaces the "B" that createBoardPosition may set
     * with the actual next player, converted through SGFUtil.
     */
    public static KatagoRequestBuilder createSearchRequest(GroupBoard board, int visits) {
        KatagoRequestBuilder builder =
                createSearchRequest(board, Collections.singletonList(board.getGameMoveCount()), visits);
        builder.initialPlayer(Character.toString(SGFUtil.getColor2SGF(board.getNextToPlay())));
        return builder;
    }

    /**
     * Each call gets a fresh random UUID as id, and ownership output is always requested.
     */
    public static KatagoRequestBuilder createSearchRequest(GroupBoard board, List<Integer> movePos, int visits) {
        String id = UUID.randomUUID().toString();
        KatagoRequestBuilder bldr = createBuilder(id, board);
        createBoardPosition(bldr, board);
        bldr.analyzeTurns(movePos);
        bldr.maxVisits(visits);
        bldr.includeOwnership(true);
        return bldr;
    }

    /**
     * Clears the board first, so a request without initialStones yields an empty board and
     * setupMoves is left untouched. Stones are placed alternately black then white, and the longer
     * list finishes alone: 3 black and 1 white play as B, W, B, B. Marking all of them as setup
     * moves keeps them apart from the game moves.
     */
    public void parseSetup(GroupBoard gb) {
        gb.clearBoard();
        if (initialStones==null) return;
        List<BoardPosition> black = new ArrayList<>(); List<BoardPosition> white = new ArrayList<>();
        for (String[] s : initialStones) {
            int c = parseColor(s[0]); BoardPosition pos = parsePos(gb, s[1]);
            if (c==1)
                black.add(pos);
            else if (c==2)
                white.add(pos);
        }
        while(!black.isEmpty() || !white.isEmpty()) {
            if (!black.isEmpty()) gb.makeMove(black.remove(0), 1);
            if (!white.isEmpty()) gb.makeMove(white.remove(0), 2);
        }
        gb.setSetupMoves(gb.getMoves());
    }

    /**
     * When the first game move's color is not the board's next player, it inserts a pass and
     * counts it as setup. That lets a sequence starting with white follow black setup stones. The
     * check runs only while no game move has been added past the setup count.
     */
    public void parseGameMoves(GroupBoard gb) {
        for (String[] g : moves) {
            int c = parseColor(g[0]);
            BoardPosition pos = parsePos(gb, g[1]);
            if (c!=gb.getNextToPlay() && gb.getMoveCount()==gb.getSetupMoves()) {
                gb.makeMove(GroupBoard.PASS_POS);
                gb.setSetupMoves(gb.getMoves());
            }
            gb.makeMove(pos, c);
        }
    }

    /**
     * Rules, size and komi must be set before setup and moves, and setup must precede moves
     * because parseGameMoves compares against the setup count; komi 6.5 is stored as 13.
     */
    public GroupBoard parseBoard() {
        RuleSet rule = RuleSet.getRuleSet(new GameRule(getRules()));
        GroupBoard gb = new GroupBoard(rule, getBoardXSize(), getBoardYSize());
        gb.setKomi2(Math.round(getKomi()*2));
        parseSetup(gb);
        parseGameMoves(gb);
        // Pass so that the requested initial player is to move.
        if (getInitialPlayer()!=null && getInitialColor()!=gb.nextToPlay) {
            gb.makeMove(BoardPosition.PASS);
        }
        return gb;
    }

    /**
     * Throws for any value other than B/W, so callers such as parseBoard test for null first.
     */
    public int getInitialColor() {
        return parseColor(getInitialPlayer());
    }
}
