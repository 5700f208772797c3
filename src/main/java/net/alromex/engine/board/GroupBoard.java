/*
 * Keeps a Go position as stone groups, each with its liberty list and links to adjacent opposing
 * groups, so moves can be played and taken back without rescanning the board. makeMove places a
 * stone, captures opposing groups left without liberties, then creates, extends or merges own
 * groups, and records in a per-move MovePlayInfo what undoMove needs to restore. Alongside state
 * it keeps an additive position hash, a per-move hash history and a set of all reached hashes for
 * ko tests, plus a packed two-bit-per-point copy of the board read by the 3x3 and 5x5 pattern
 * methods. allGroups stays partitioned by liberty count, so groups with one or two liberties can
 * be scanned directly. Game records are replayed into the board and written back, and area
 * scoring, ladder reading and eye tests are built on the group data.
 */
package net.alromex.engine.board;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;
import net.alromex.util.LongHashSet;

public class GroupBoard extends BasicBoard implements Cloneable, PlayConf {

    /**
     * Color to play next, 1 or 2; makeMoveFinal and undoMoveFinal swap it with opponentToPlay, so
     * the two always differ.
     */
    @Getter
    public int nextToPlay = 1;
    @Getter
    public int opponentToPlay = 2;

    /**
     * Padding around the packed pattern: this many all-ones rows above and below the board rows,
     * and the same number of points (12 bits) on each side of a row, so 3x3 and 5x5 reads near an
     * edge stay inside the array and see off-board points as value 3.
     */
    protected static final int PATTERN_MARGIN = 6;

    /**
     * Number of entries in history, counting setup stones and every pass as well as game moves.
     */
    @Getter
    public int moves = 0;
    // playingmoves:[setupcount]->[movecount], e.g. 2 setup moves, add 3 : playing moves=[2]->=[5]
    @Getter
    protected short[] history;
    /**
     * Undo record per history index; the objects stay in the array after undoMove and are
     * reinitialised when the same index is played again.
     */
    protected MovePlayInfo[] moveInfo;
    protected MovePlayInfo cMoveInfo; //current move
    /**
     * How many leading history entries form the setup position; getGameMoveCount and the SGF
     * export count game moves only after them.
     */
    @Getter
    @Setter
    protected int setupMoves=0;

    /**
     * Marks points that received a stone in makeMove and the empty points beside it; undoMove
     * leaves these flags set.
     */
    protected boolean[] neigbohood;

    /**
     * Group of the stone on each point index, or null on an empty point; validateBoard asserts
     * that exactly the occupied points have one.
     */
    protected Group moveGroup[];
    /**
     * Pool of Group objects whose first groupCount entries are live, ordered in three bands: slots
     * below lib1Count hold groups with one liberty, slots up to lib2Count groups with two, the
     * rest groups with more. Each live group's index field equals its slot, and objects past
     * groupCount are reused by createGroup.
     */
    protected Group[] allGroups;
    protected int groupCount;
    protected int lib1Count;
    protected int lib2Count;
    /**
     * Stones lost per color, indexed by color 1 and 2 with slot 0 unused; a capture adds to the
     * victim's color and a suicide adds the mover's own stones, the played stone included.
     */
    protected final int[] captured = new int[3];
    /**
     * Ko state for the side to move: 0 means no restriction, a value above 1 is the point of a
     * single captured stone that may not be retaken at once. While captureOpponent runs, -1 marks
     * a capture of more than one stone or a second capture, and makeMove turns it back to 0 before
     * the move ends.
     */
    protected int simpleKoForbidden;

    /**
     * Sum of hashChange terms for the stones on the board: a stone adds its term when placed and
     * subtracts it when removed, so the value depends on which stones are present and not on the
     * order they arrived.
     */
    protected long hashValue;
    /**
     * hashHistory[i] holds hashValue after history entry i.
     */
    protected long[] hashHistory;
    /**
     * Every hash recorded by makeMoveFinal; isLegalMove refuses a move whose resulting hash is
     * already here under a repetition ko rule.
     */
    protected LongHashSet hashValues = new LongHashSet(50);

    /**
     * One long per pattern row: PATTERN_MARGIN padding rows, one row per board row, then the
     * bottom padding; each point takes two bits holding its color, 0 for empty and 3 off the
     * board.
     */
    private long[] bitPattern;
    /**
     * Layout shared by all boards of the same size through the sizes cache; copyBoard asserts both
     * boards hold the same object.
     */
    protected BitpatternData bitPatternData;
    /**
     * Shortcut to bitPatternData.posData, indexed by point index.
     */
    protected PosData[] posPatternData;

    @Getter
    @Setter
    protected RuleSet rules;
    /**
     * Komi in half points, so 13 stands for 6.5; the scoring methods return half points too.
     */
    @Getter
    @Setter
    protected int komi2=13;

    /**
     * Scratch arrays, each holding up to four distinct groups around one point; as instance
     * fields, one call must be done with an array before another call on this board reuses it.
     */
    private final transient Group[] groupWrkOpponent = new Group[4];
    private final transient Group[] groupWrkOwn = new Group[4];
    private final transient Group[] libertyWrk = new Group[4];

    /**
     * Option set fixAtari receives while ladderAttack reads an atari, also used by the ladder
     * escape checks.
     */
    private static final AtariCheckParams ladderCaptureParams=new AtariCheckParams(false,false,false);
    private static final AtariCheckParams ladderFullCheck=new AtariCheckParams(true,true,false);

    /**
     * Layout data per board size, keyed by the position (width-1, height-1); weak references let
     * unused sizes be collected, and every access is synchronized on the map.
     */
    private static final HashMap<BoardPosition,WeakReference<BitpatternData>> sizes = new HashMap<>();

    /**
     * Where one point lives in bitPattern: the row index, the bit offset of its two bits, and a
     * mask over those bits.
     */
    protected static class PosData {
        long bitMask;
        short shift;
        short row;
    }
    
    /**
     * patternWords is the row count of bitPattern; boardMask covers the bits of real board
     * columns; outsideEmptyWord has every bit set across board and side padding and fills the
     * padding rows; emptyWord is that word with the board bits cleared and starts every board row.
     */
    protected static class BitpatternData {
        int patternWords;
        long boardMask;
        long emptyWord;
        long outsideEmptyWord;
        PosData[] posData;
    }

    /**
     * Builds or fetches the layout for one size. For 19x19, patternWords is 6+6+19 = 31, column 0
     * uses bits 12-13 and column 18 bits 48-49, boardMask covers bits 12-49 and outsideEmptyWord
     * bits 0-61. A row must fit in one long, which holds while 2*sx+24 stays below 64, that is for
     * widths up to 19.
     */
    private static BitpatternData getBitpatternData(int sx, int sy, int arrayLen) {
        BoardPosition pos=BoardPosition.getPosition(sx-1, sy-1);
        BitpatternData ss;
        synchronized (sizes) {
            WeakReference<BitpatternData> wi = sizes.get(pos);
            ss = (wi != null) ? wi.get() : null;
            if (ss == null) {
                ss = new BitpatternData();
                ss.patternWords = PATTERN_MARGIN + PATTERN_MARGIN + sy;
                ss.boardMask = ((1L << (sx * 2)) - 1) << 12;
                ss.outsideEmptyWord = (1L << (sx*2 + 24)) -1;
                ss.emptyWord = ss.outsideEmptyWord & ~ss.boardMask;
                ss.posData = new PosData[arrayLen];
                for (int cy = 0; cy < sy; cy++) {
                    for (int cx = 0; cx < sx; cx++) {
                        int inx = BasicBoard.getIndex(cx, cy, sx, sy);
                        PosData pd = new PosData();
                        ss.posData[inx] = pd;
                        pd.shift = (short) (2 * cx + 12);
                        pd.bitMask = 3L << pd.shift;
                        pd.row = (short) (cy + PATTERN_MARGIN);
                    }
                }
                sizes.put(pos, new WeakReference<>(ss));
            }
        }
        return ss;
    }

    /**
     * Replays the game's main line onto a new board with Japanese rules as default; a given setup
     * board receives a copy of the position reached before the first move.
     */
    public static GroupBoard createFromGame(Game game, GroupBoard setup) {
        return new GroupBoard(game, setup);
    }

    public static GroupBoard createFromGame(Game game) {
        return createFromGame(game,null);
    }

    /**
     * Sets the capacity of history and its companion arrays, which growHistory doubles when full.
     * initSize runs first because clearBoard writes pattern rows whose layout it prepares.
     */
    private GroupBoard(int xs, int ys, int historyLen) {
        initSize(xs,ys);
        clearBoard();
        history = new short[historyLen];
        moveInfo=new MovePlayInfo[historyLen];
        hashHistory=new long[historyLen];
        hashValue = initHash();
    }

    private GroupBoard(int xs, int ys) {
        // Two entries per point plus one, 723 for 19x19.
        this(xs,ys,2*xs*ys+1);
    }

    GroupBoard(RuleSet r, int xs, int ys, int historyLen) {
        this(xs,ys,historyLen);
        this.rules=r;
    }

    public GroupBoard(RuleSet r, int xs, int ys) {
        this(r,xs,ys,2*xs*ys+1);
    }

    public GroupBoard(RuleSet r, GameConf conf) {
        this(r,conf.getXSize(), conf.getYSize());
    }
    
    public GroupBoard(PlayConf conf) {
        this(conf.getRuleSet(), conf, conf.getKomi2());
    }

    public GroupBoard(RuleSet r, GameConf conf, int k2) {
        this(r,conf.getXSize(), conf.getYSize());
        setKomi2(k2);
    }

    /**
     * Takes only size, rules and komi from b; the new board is empty until copyBoard or clone
     * fills it.
     */
    public GroupBoard(GroupBoard b) {
        this(b.getRules(), b, b.getKomi2());
    }

    /**
     * Komi from the first game info is rounded to half points, so 6.5 becomes 13. Without a komi
     * value, a positive handicap property sets komi to 0; without either, komi becomes 0 when
     * handicapCount reports handicap, which it also does when komi2 is already within -1..1.
     */
    private void copyKomi(Game game) {
        ValueInfo info=game.getFirstGameinfo();
        if (info == null) return;
        if (info.getKomiRaw() != null) {
            setKomi2((int)Math.round(info.getKomi()*2));
        } else if (info.getHandicapRaw() != null) {
            if (info.getHandicap() > 0) setKomi2(0);
        } else {
            if (handicapCount() > 0) setKomi2(0);
        }
    }

    /**
     * Rules come from the game's first info when it names any, else from defaultRules; the board
     * is still empty when copyKomi runs here.
     */
    public GroupBoard(RuleSet defaultRules, Game game) {
        this(game.getXSize(),game.getYSize());
        ValueInfo info=game.getFirstGameinfo();
        GameRule gr=(info != null) ? info.getRules() : null;
        this.rules = (gr != null) ? RuleSet.getRuleSet(gr) : defaultRules;
        copyKomi(game);
    }

    /**
     * copyKomi runs again after the replay so its handicap fallback sees the replayed setup
     * stones.
     */
    public GroupBoard(Game game, Node playTo, GroupBoard setup) {
        this(RuleSet.GO_JAPANESE, game);
        replayToNode(game, playTo, setup);
        copyKomi(game);
    }

    public GroupBoard(Game game, Node playTo) {
        this(game, playTo, null);
        copyKomi(game);
    }

    public GroupBoard(Game game, GroupBoard setup) {
        this(RuleSet.GO_JAPANESE, game);
        replayMainVariation(game,null,setup);
        copyKomi(game);
    }

    /**
     * The copy constructor sizes the new board, and copyBoard then copies stones, groups, history
     * and hashes.
     */
    @Override
    public GroupBoard clone() {
        GroupBoard b=new GroupBoard(this);
        b.copyBoard(this);
        return b;
    }

    public int getMoveCount() {
        return moves;
    }

    /**
     * Value to pass to undoMoveTo to come back to the current position.
     */
    public int getUndoPos() {
        return moves;
    }

    /**
     * Entries played after the setup position, passes included.
     */
    public int getGameMoveCount() {
        return moves - setupMoves;
    }

    public RuleSet getRuleSet() {
        return rules;
    }

    /**
     * Applies the configured size through setSize; rules change only when r is non-null, and komi
     * is kept.
     */
    public void clearBoard(GameConf conf, RuleSet r) {
        setSize(conf.getXSize(), conf.getYSize());
        if (r != null) setRules(r);
    }

    /**
     * Takes size, komi and rules from conf.
     */
    public void clearBoard(PlayConf conf) {
        setSize(conf.getXSize(), conf.getYSize());
        setKomi2(conf.getKomi2());
        setRules(conf.getRuleSet());
    }

    /**
     * All three arrays grow to the same doubled length so one index addresses a move in each;
     * existing MovePlayInfo objects carry over.
     */
    protected void growHistory() {
        history=Arrays.copyOf(history,history.length*2);
        moveInfo=Arrays.copyOf(moveInfo, history.length);
        hashHistory=Arrays.copyOf(hashHistory,history.length);
    }

    /**
     * allGroups needs one slot per board point, the most groups a board can hold, while neigbohood
     * and moveGroup span the whole index array of length arrayLen.
     */
    @Override
    protected void createBoardArray(int arrayLen) {
        super.createBoardArray(arrayLen);
        neigbohood=new boolean[arrayLen];
        allGroups=new Group[sizeX*sizeY];
        moveGroup=new Group[arrayLen];
    }

    public BoardPosition getBoardPosition(int p) {
        return BoardPosition.getPosition(getIndexX(p),getIndexY(p));
    }
    
    /**
     * Reads dir entries 4 down to 0, so dir must hold at least five offsets; true when any of
     * those points is flagged.
     */
    public final boolean isCloseToNeigbohood(int pos) {
        for (int ct=4;ct>=0;ct--) {
            if (neigbohood[pos+dir[ct]]) return true;
        }
        return false;
    }

    /**
     * Both 0 and -1 mean no restriction, so only a point index above 1 counts.
     */
    public boolean isKoRestriction() {
        return simpleKoForbidden > 1;
    }

    public BoardPosition getKoRestriction() {
        if (!isKoRestriction()) return null;
        return getBoardPosition(simpleKoForbidden);
    }
    
    /**
     * After the base reset, group, capture, ko and hash state are brought back to an empty board;
     * initHash runs last so hashValue matches the cleared stones.
     */
    @Override
    public void clearBoard() {
        super.clearBoard();

        moves=0;
        setupMoves=0;

        if (captured!=null) Arrays.fill(captured, 0);
        groupCount=0;
        lib1Count=0;
        lib2Count=0;
        Arrays.fill(moveGroup, null);
        if (hashValues!=null) hashValues.clear();
        nextToPlay = 1;
        opponentToPlay = 2;
        simpleKoForbidden = 0;

        cMoveInfo=null;
        clearPattern();

        hashValue=initHash();
    }

    /**
     * Stones of this color lost so far, captures and suicides together.
     */
    public int getCaptured(int color) {
        return captured[color];
    }

    /**
     * Returns 0 for an empty or off-board point, otherwise the liberty count of the stone's group.
     */
    public int getMoveLiberties(int inx) {
        int c = getMoveColor(inx);
        if ((c != 2 && c != 1)) return 0;
        return moveGroup[inx].libertyCount;
    }

    public int getMoveLiberties(int x, int y) {
        return getMoveLiberties(getIndex(x,y));
    }

    public int getGroupSize(int inx) {
        int c = getMoveColor(inx);
        if (c != 2 && c != 1) return 0;
        return moveGroup[inx].stoneCount;
    }

    public int getGroupSize(int x, int y) {
        return getGroupSize(getIndex(x,y));
    }

    /**
     * Slot of the group in allGroups, -1 without a stone; the slot changes whenever liberties
     * change, so it identifies a group only until the next move.
     */
    public int getGroupNro(int pos) {
        int c=getMoveColor(pos);
        if ((c!=2 && c!=1)) return -1;
        return moveGroup[pos].index;
    }

    public int getGroupNro(int x, int y) {
        return getGroupNro(getIndex(x, y));
    }

    /**
     * Black setup stones minus white ones, colors taken from history parity. Setup history B,
     * pass, B, pass gives 2.
     */
    public int setupColorBalance() {
        int hc = 0;
        for (int ct = 0; ct < setupMoves; ct++) {
            if (getHistory(ct) != PASS_POS) { // ignore pass
                hc += (getHistoryColor(ct) == 1) ? 1 : -1;
            }
        }
        return hc;
    }

    /**
     * Counts handicap stones from the leading stone-then-pass pattern of the setup. For setup
     * history B, pass, B, pass, B (setupMoves 5) the loop matches at ct 1 and 3 and gives 1 +
     * (3+1)/2 = 3; the last stone needs no pass after it.
     */
    public int handicapCount() {
        int hc=0;
        for (int ct=1; ct < setupMoves && getHistory(ct-1) != PASS_POS && getHistory(ct) == PASS_POS; ct += 2) {
            hc = 1 + (ct+1)/2;
        }
        // Count a zero-handicap game with komi close to zero as handicap 1.
        if (hc == 0 && Math.abs(getKomi2()) < 2) {
            return 1;
        } else {
            return hc;
        }
    }

    /**
     * Same pattern test as handicapCount, scanning the whole history instead of the setup part.
     */
    public int guessHandicapCount() {
        int hc=0;
        for (int ct=1;ct<moves && getHistory(ct-1) != PASS_POS && getHistory(ct) == PASS_POS;ct+=2) {
            hc = 1 + (ct+1)/2;
        }
        if (hc == 0 && Math.abs(getKomi2()) < 2) {
            return 1;
        } else {
            return hc;
        }
    }

    private void addHc(List<BoardPosition> pos, int x, int y) {
        pos.add(BoardPosition.getPosition(x, y));
    }

    /**
     * Counts below 2 give no points and counts above 9 give the nine-point set. On 19x19 (edge 3,
     * limit 18, mid 9) two stones go to (3,15) and (15,3), three or more add (3,3), four or more
     * (15,15), odd counts from five add (9,9), six or more add (15,9) and (3,9), eight or more add
     * (9,3) and (9,15). Both corner coordinates are taken from the y size.
     */
    public List<BoardPosition> handicapPositions(int count) {
        if (count < 2) return Collections.emptyList();
        List<BoardPosition> pos = new ArrayList<>();
        int ylim = getYSize()-1;
        int edge = (getYSize() > 12) ? 3 : 2;
        int mid = getXSize()/2;
        addHc(pos, edge, ylim-edge);
        addHc(pos, ylim-edge, edge);
        if (count >= 3) addHc(pos, edge, edge);
        if (count >= 4) addHc(pos, ylim-edge, ylim-edge);
        if (count >= 5) {
            if ((count & 1) != 0) addHc(pos, mid, mid);
            if (count >= 6) {
                addHc(pos, ylim-edge, mid);
                addHc(pos, edge, mid);
            }
            if (count >= 8) {
                addHc(pos, mid, edge);
                addHc(pos, mid, ylim-edge);
            }
        }
        return pos;
    }

    /**
     * makeMove with color 1 inserts a pass whenever white is to move, so the history reads B,
     * pass, B, ... as handicapCount expects.
     */
    public void addHandicap(int hc) {
        List<BoardPosition> hcPos = handicapPositions(hc);
        for (BoardPosition pos : hcPos) {
            makeMove(pos, 1);
        }
    }

    /**
     * Resets board rows only, each to emptyWord with zero board bits and set side padding; padding
     * rows keep their all-ones value.
     */
    private void clearPattern() {
        long empty = bitPatternData.emptyWord;
        for (int ct=0; ct< sizeY; ct++) {
            bitPattern[ct+PATTERN_MARGIN] = empty;
        }
    }

    /**
     * With an unchanged size and an existing pattern it leaves bitPattern untouched. Otherwise it
     * fetches the size's layout, reuses the row array when long enough, fills the padding rows
     * with outsideEmptyWord and empties the board rows before the base class resizes.
     */
    @Override
    protected int initSize(int xs, int ys) {
        if (xs==sizeX && ys==sizeY && bitPattern!=null) return super.initSize(xs,ys);

        bitPatternData = getBitpatternData(xs, ys, getArraySize(xs,ys));
        posPatternData=bitPatternData.posData;

        if (bitPattern==null || bitPattern.length < bitPatternData.patternWords)
                bitPattern=new long[bitPatternData.patternWords];

        long m1=bitPatternData.outsideEmptyWord;
        for (int ct=0;ct<PATTERN_MARGIN;ct++)
        {
            bitPattern[ct]=m1;
            bitPattern[ys+ct+PATTERN_MARGIN]=m1;
        }
        clearPattern();

        return super.initSize(xs,ys);
    }

    private void clearBitPos(int inx) {
        PosData pd=posPatternData[inx];
        bitPattern[pd.row]&=~pd.bitMask;
    }

    /**
     * The point's two bits are cleared and then set to color, which must fit in two bits.
     */
    private void setBitPos(int inx, int color) {
        PosData pd=posPatternData[inx];
        bitPattern[pd.row]=
            (bitPattern[pd.row]&~pd.bitMask) | ((long)color << pd.shift);
    }

    private int getBitPos(int inx) {
        PosData pd=posPatternData[inx];
        return (int)((bitPattern[pd.row]&pd.bitMask)>>>pd.shift);
    }

    /**
     * Shifts right for positive s and left for negative s, then keeps the low 32 bits; the callers
     * mask the result, so a window that starts below bit 0 of the target is moved up into place.
     */
    private int sft(long v, int s) {
        if (s>0) return (int)(v>>>s);
        else if (s<0) return (int)(v<<-s);
        return (int)v;
    }

    /**
     * Returns a 16-bit code: bits 0-5 hold the three points of the row above, left first, bits 6-7
     * the left neighbour, 8-9 the right neighbour and 10-15 the three points below; the point
     * itself is left out. For column 0 the shift is 12, so the row above moves right by 10 and the
     * row below not at all.
     */
    protected int get3x3(int pos) {
        PosData pd=posPatternData[pos];
        long d=
            (0x003f&sft(bitPattern[pd.row-1],pd.shift-2))|
            (0x00c0&sft(bitPattern[pd.row],pd.shift-2-6))|
            (0x0300&sft(bitPattern[pd.row],pd.shift+2-8))|
            (0xfc00&sft(bitPattern[pd.row+1],pd.shift-2-10));
        return (int)d;
    }

    private long sftl(long v, int s) {
        if (s>0) return v>>>s;  
        else if (s<0) return v<<-s;
        return v;
    }
    
    /**
     * Packs five rows of ten bits each, from the row two above the point at bits 0-9 to the row
     * two below at bits 40-49; each row's window starts six bits below the point's own shift.
     */
    protected long get5x5(int pos) {
        PosData pd=posPatternData[pos];
        long d=
            (0x3ffL&sftl(bitPattern[pd.row-2],pd.shift-6))|
            (0xffc00L&sftl(bitPattern[pd.row-1],pd.shift-6-10))|
            (0x3ff00000L&sftl(bitPattern[pd.row],  pd.shift-6-20))|
            (0xffc0000000L&sftl(bitPattern[pd.row+1],pd.shift-6-30))|
            (0x3ff0000000000L&sftl(bitPattern[pd.row+2],pd.shift-6-40));
        return d;
    }

    /**
     * Adds one table entry per set bit among the ten bits starting at bit vs, entries hs to hs+9,
     * so equal windows always sum to the same value.
     */
    private long hash5(long v, int vs, long[] hashTbl, int hs) {
        long h=0;
        long msk=1L<<vs;
        for (int ct=0;ct<10;ct++,hs++) {
            if ((v&msk)!=0) h+=hashTbl[hs];
            msk<<=1;
        }
        return h;
    }

    /**
     * Hash of the same 50-bit window get5x5 returns, so hashTbl needs at least 50 entries; each
     * set bit adds its own entry.
     */
    protected long get5x5Hash(int pos, long[] hashTbl) {
        PosData pd=posPatternData[pos];
        int shift=pd.shift-6;
        long d=
            hash5(bitPattern[pd.row-2],shift,hashTbl, 0)+
            hash5(bitPattern[pd.row-1],shift,hashTbl,10)+
            hash5(bitPattern[pd.row],  shift,hashTbl,20)+
            hash5(bitPattern[pd.row+1],shift,hashTbl,30)+
            hash5(bitPattern[pd.row+2],shift,hashTbl,40);

        return d;
    }

    /**
     * Runs only with assertions enabled and checks group slot and color, stones and liberties
     * against state, symmetric neighbour links between opposite colors, and the three liberty
     * bands of allGroups.
     */
    protected void validateLibs() {
        for (int ct=0;ct<groupCount;ct++) {
            Group g=allGroups[ct];
            assert (g.index==ct);
            assert (state[g.groupPos]==g.color) : (g.groupPos)+" : "+(state[g.groupPos])+"!="+(g.color);

            for (int cc=0;cc<g.stoneCount;cc++) {
                assert(state[g.stones[cc]]==g.color);
            }
            for (int cc=0;cc<g.libertyCount;cc++) {
                assert(state[g.libs[cc]]==0) : 
                    (g.libs[cc])+": "+(state[g.libs[cc]])+" ("+(g.color)+")";
            }
            for (int cc=0;cc<g.stoneCount;cc++) {
                assert(state[g.stones[cc]]==g.color) : 
                    (cc)+"/"+(g.stoneCount)+" "+(g.stones[cc])+" : "+(state[g.stones[cc]])+"!="+(g.color);
            }
            for (int cc=0;cc<g.neighborhoodCount;cc++) {
                Group gg=g.neighborhood[cc];
                boolean found=false;
                for (int cg=0;cg<gg.neighborhoodCount;cg++) {
                    if (gg.neighborhood[cg]==g) {
                        assert(!found);
                        assert(g.color!=gg.color);
                        found=true;
                    }
                }
                assert(found) : "Error in neigborhood";
            }


        }
        for (int ct=0; ct<lib1Count; ct++) {
            assert(allGroups[ct].libertyCount==1) : ("should 1 libs, was "+allGroups[ct].libertyCount);
        }
        for (int ct=lib1Count;ct<lib2Count;ct++) {
            assert(allGroups[ct].libertyCount==2) : ("should 2 libs, was "+allGroups[ct].libertyCount);
        }
        for (int ct=lib2Count; ct<groupCount; ct++) {
            assert(allGroups[ct].libertyCount > 2) : ("should >2 libs, was "+allGroups[ct].libertyCount);
        }
    }

    /**
     * With assertions enabled, checks for every point that exactly the occupied ones have a live
     * group and that state and bitPattern agree.
     */
    protected void validateBoard() {
        short[] indexList = sizeInfo.indexList;
        for (int pos: indexList) {
            assert (((state[pos]>0)?1:0) == ((moveGroup[pos]!=null)?1:0)) : "Stones and only stones must have group";
            assert (moveGroup[pos]==null || moveGroup[pos].index<groupCount) : "Unused group in board in "+pos;
            assert state[pos] == getBitPos(pos) : "Presentations not in sync";
        }
    }

    public void validateAll() {
        validateBoard();
        validateLibs();
    }

    /**
     * Moves g past the end of each band it belongs to and shrinks that band, keeping the others
     * contiguous; it must run while g.libertyCount still matches its band. With lib1Count 2,
     * lib2Count 5, groupCount 8 and g at slot 0 with one liberty, g swaps to slot 1 (lib1Count 1),
     * then to slot 4 (lib2Count 4), then to slot 7 (groupCount 7), leaving its object in the pool.
     */
    private void removeSortedGroup(Group g) {
        if (g.libertyCount<=1) {
            lib1Count--;
            if (g.index!=lib1Count) {
                Group gg=allGroups[lib1Count];
                allGroups[g.index]=gg;
                allGroups[lib1Count]=g;
                gg.index=g.index;
                g.index=lib1Count;
            }
        }
        if (g.libertyCount<=2) {
            lib2Count--;
            if (g.index!=lib2Count) {
                Group gg=allGroups[lib2Count];
                allGroups[g.index]=gg;
                allGroups[lib2Count]=g;
                gg.index=g.index;
                g.index=lib2Count;
            }
        }
        groupCount--;
        if (g.index!=groupCount) {
            Group gg=allGroups[groupCount];
            allGroups[g.index]=gg;
            allGroups[groupCount]=g;
            gg.index=g.index;
            g.index=groupCount;
        }
    }
    
    /**
     * Moves g to the band matching its current liberty count by swapping it across band borders.
     * When a group at slot 0 leaves atari it first swaps to the last atari slot and lib1Count
     * drops, so it starts the two-liberty band; with more than two liberties it then swaps to that
     * band's end and lib2Count drops. Gaining atari runs the same steps upward, growing lib2Count
     * and then lib1Count.
     */
    private void resortGroup(Group g) {
        int libs=g.libertyCount;
        if (libs>1) {
            if (g.index<lib1Count) {
                lib1Count--;
                if (g.index!=lib1Count) {
                    Group gg=allGroups[lib1Count];
                    allGroups[g.index]=gg;
                    allGroups[lib1Count]=g;
                    gg.index=g.index;
                    g.index=lib1Count;
                }
            }
            if (libs>2) {
                if (g.index<lib2Count) {
                    lib2Count--;
                    if (g.index!=lib2Count) {
                        Group gg=allGroups[lib2Count];
                        allGroups[g.index]=gg;
                        allGroups[lib2Count]=g;
                        gg.index=g.index;
                        g.index=lib2Count;
                    }
                }
                return;
            }
        }

        if (libs<=2) {
                if (g.index>=lib2Count) {
                    if (g.index!=lib2Count) {
                        Group gg=allGroups[lib2Count];
                        allGroups[g.index]=gg;
                        allGroups[lib2Count]=g;
                        gg.index=g.index;
                        g.index=lib2Count;
                    }
                    lib2Count++;
                }
            if (libs<=1) {
                if (g.index>=lib1Count) {
                    if (g.index!=lib1Count) {
                        Group gg=allGroups[lib1Count];
                        allGroups[g.index]=gg;
                        allGroups[lib1Count]=g;
                        gg.index=g.index;
                        g.index=lib1Count;
                    }
                    lib1Count++;
                }
            }
        }
    }

    /**
     * Starts a one-stone group for nextToPlay at pos; it runs after captures, so liberties reflect
     * removed stones. After iBase++ every iterated mark below the new value counts as unseen, so
     * each adjacent opposing group is linked once in both directions.
     */
    private void createGroup(int pos) {
        initIBase();
        iBase++;
        Group gNew=allGroups[groupCount];
        if (gNew==null) {
            gNew=new Group();
            allGroups[groupCount]=gNew;
        }
        gNew.clear(groupCount, pos, nextToPlay);
        groupCount++;

        gNew.addStone(pos);
        moveGroup[pos]=gNew;
        for (int cdir=0; cdir<4; cdir++) {
            int npos=pos+dir[cdir];
            if (state[npos]==0) {
                gNew.addLiberty(npos);
            } else if (state[npos]==opponentToPlay) {
                Group gg=moveGroup[npos];
                if (iterated[gg.groupPos]<iBase) {
                    iterated[gg.groupPos]=iBase;
                    gNew.addNeighborhood(gg);
                    gg.addNeighborhood(gNew);
                }
            }
        }
        resortGroup(gNew);

    }

    //first group (which is delivered first) will be used to hold the stones

    private void mergeGroups(int pos, Group[] groups, int gcount) {

        // Joins the other groups and the stone at pos into groups[0]. Marking pos and groups[0]'s
        // liberties as seen first keeps pos out and stops duplicate liberties; absorbed groups are
        // unlinked from their neighbours, and every neighbour of any part is then linked to
        // groups[0] once. Only stones appended after origStones need their moveGroup set, and
        // absorbed groups leave the bands last, while their liberty counts still match their
        // slots.
        Group newGrp=groups[0];

        int origStones=newGrp.stoneCount;

        initIBase();
        iBase++;

        newGrp.addStone(pos);
        newGrp.removeLiberty(pos);
        iterated[pos]=iBase;

        //calculate liberties
        for (int ct=0; ct < gcount; ct++) {
            Group g=groups[ct];

            if (ct>0) {
                newGrp.addStones(g.stones, g.stoneCount);
            }
            
            for (int cc=0;cc<g.libertyCount;cc++) {
                int npos=g.libs[cc];
                if (iterated[npos]<iBase) {
                    iterated[npos]=iBase;
                    if (ct>0) {
                        newGrp.addLiberty(npos);
                    }
                }
            }
            if (ct>0) {
                for (int cc=0;cc<g.neighborhoodCount;cc++) {
                    Group gg=g.neighborhood[cc];
                    gg.removeNeighborhood(g);
                }
            }
        }
        for (int ct=0;ct<gcount; ct++) {
            Group g=groups[ct];
            for (int cc=0;cc<g.neighborhoodCount;cc++) {
                Group gg=g.neighborhood[cc];
                if (iterated[gg.groupPos]<iBase) {
                    iterated[gg.groupPos]=iBase;
                    if (ct>0) {
                        newGrp.addNeighborhood(gg);
                        gg.addNeighborhood(newGrp);
                    }
                }
            }
        }
        for (int cdir=0; cdir<4; cdir++) {
            int npos=pos+dir[cdir];
            int st=state[npos];
            if (st==0) {
                if (iterated[npos]<iBase) {
                    iterated[npos]=iBase;
                    newGrp.addLiberty(npos);
                }
            } else if (st == opponentToPlay) {
                Group gg=moveGroup[npos];
                if (iterated[gg.groupPos]<iBase) {
                    iterated[gg.groupPos]=iBase;
                    newGrp.addNeighborhood(gg);
                    gg.addNeighborhood(newGrp);
                }
            }
        }
        short[] stones = newGrp.stones;
        for (int ct = newGrp.stoneCount-1; ct>=origStones; ct--) {
            moveGroup[stones[ct]] = newGrp;
        }
        resortGroup(newGrp);
        for (int ct=1;ct<gcount;ct++) {
            removeSortedGroup(groups[ct]);
        }

    }


    /**
     * Gives the newly emptied pos back as a liberty to each distinct adjacent group and re-sorts
     * it. Stones whose moveGroup is still null, placed by addStones and not yet grouped, are
     * skipped.
     */
    private void addLiberty(int pos) {

        int gFnd=0;
        for (int cdir=0; cdir<4; cdir++) {
            int npos=pos+dir[cdir];
            if (state[npos]>0) {
                Group gLib=moveGroup[npos];
                if (gLib!=null) {
                    int cg;
                    for (cg=gFnd-1; cg>=0; cg--) if (gLib==libertyWrk[cg]) break;
                    if (cg<0) {
                        libertyWrk[gFnd++]=gLib;
                        gLib.addLiberty(pos);
                        resortGroup(gLib);
                    }
                }
            }
        }
    }

    /**
     * Clears state, pattern bits and the stone's hash term only; moveGroup and liberties are left
     * to the caller.
     */
    protected void removeStone(int pos) {
        //mix hash out
        hashValue-=hashChange(pos,state[pos]);

        state[pos]=0;
        clearBitPos(pos);
    }

    /**
     * All stones are cleared before any liberty is handed out, so addLiberty never finds a stone
     * of g and gives g a liberty. The caller must already have taken g out of the bands with
     * removeSortedGroup.
     */
    protected void removeGroupStones(Group g) {

        int color = g.color;

        //"capture" group
        for (int cc=0;cc<g.stoneCount;cc++) {
            int pos=g.stones[cc];
            assert(state[pos]==color && moveGroup[pos]==g);
            hashValue-=hashChange(pos,color);
            state[pos]=0;
            clearBitPos(pos);
            moveGroup[pos]=null;
        }

        //mark liberties
        for (int cc=0;cc<g.stoneCount;cc++) addLiberty(g.stones[cc]);

        //remove neighborhood
        for (int cc=0;cc<g.neighborhoodCount;cc++) {
            Group gg=g.neighborhood[cc];
            gg.removeNeighborhood(g);
        }

    }

    /**
     * Fills groups with the distinct groups of color touching pos and returns how many, at most
     * four.
     */
    protected int getGroupsAround(int color, int pos, Group[] groups) {
        int found=0;
        for (int cdir=0; cdir<4; cdir++) {
            int npos=pos+dir[cdir];
            if (state[npos] == color) {
                Group g=moveGroup[npos];
                assert(g!=null);
                int cg;
                for (cg=found-1; cg>=0; cg--) if (g==groups[cg]) break;
                if (cg<0) groups[found++]=g;
            }

        }
        return found;
    }

    /**
     * Bit i is set when neighbour dir[i] holds a stone of a group not seen at a lower i; empty
     * neighbours set no bit. Neighbours 0 and 2 in one group, 1 empty and 3 in another give 1|8 =
     * 9.
     */
    public int uniqueGroupsAround(int pos) {
        Group g0=moveGroup[pos+dir[0]];
        Group g1=moveGroup[pos+dir[1]];
        Group g2=moveGroup[pos+dir[2]];
        Group g3=moveGroup[pos+dir[3]];

        int res=0;
        if (g0!=null) res|=1;
        if (g1!=null&g0!=g1) res|=2;
        if (g2!=null&g0!=g2&&g1!=g2) res|=4;
        if (g3!=null&g0!=g3&&g1!=g3&&g2!=g3) res|=8;
        return res;
    }
    
    /**
     * An adjacent opposing group with one liberty has only pos left, so it is captured; otherwise
     * pos simply leaves its liberty list. The first single-stone capture becomes the ko candidate,
     * and any larger or second capture sets -1. Each captured group is recorded in cMoveInfo and
     * taken out of the bands before its stones are cleared.
     */
    private void captureOpponent(int pos) {
        int found=getGroupsAround(opponentToPlay,pos,groupWrkOpponent);
        for (int ct=0; ct<found; ct++) {
            Group g=groupWrkOpponent[ct];
            if (g.libertyCount==1) {
                if (simpleKoForbidden==0 && g.stoneCount==1) {
                    simpleKoForbidden=g.stones[0];
                } else simpleKoForbidden=-1;

                captured[opponentToPlay]+=g.stoneCount; //stone captured
                cMoveInfo.addCapturedGroup(g);

                removeSortedGroup(g);
                removeGroupStones(g);
                
            } else { //the played position is no longer a liberty
              g.removeLiberty(pos);
              resortGroup(g);
            }
        }
    }

    /**
     * Flags every board point.
     */
    public void markAllneigbohood() {
        for (int cy=0; cy<sizeY; cy++) {
          for (int cx=0; cx<sizeX; cx++) {
              neigbohood[getIndex(cx,cy)]=true;
          }
        }
    }

    /**
     * The hash is stored at the index of the move just made before moves advances, so
     * hashHistory[i] is the hash after entry i.
     */
    private void makeMoveFinal() {
        hashHistory[moves]=hashValue;
        hashValues.add(hashValue);
        moves++;
        int w=nextToPlay;
        nextToPlay=opponentToPlay;
        opponentToPlay=w;
    }

    /**
     * Restores captures, hash and ko from the snapshot makeMove took before the move; undoMove has
     * already decremented moves.
     */
    private void undoMoveFinal() {
        System.arraycopy(cMoveInfo.capturedCount,0,captured,0,3);
        hashValue=cMoveInfo.hashValue;
        simpleKoForbidden=cMoveInfo.simpleKoPosition;
        int w=nextToPlay;
        nextToPlay=opponentToPlay;
        opponentToPlay=w;
    }

    /**
     * Plays for nextToPlay with no legality test, so callers check isValidMove or isLegalMove
     * first; an occupied point is stored as a pass. The snapshot of captures, hash and ko is taken
     * before anything changes, then the stone is placed, opposing groups are captured, suicide is
     * tested, and finally a group is created, extended or merged.
     */
    public void makeMove(int pos) {
        if (state[pos]!=0) pos=PASS_POS; //occupied position is played as pass
        // Grows while two slots still remain, so the write at index moves always fits.
        if (moves+2>=history.length) growHistory();
        history[moves]=(short)pos;

        //reuse move info object of an earlier move
        cMoveInfo=moveInfo[moves];
        if (cMoveInfo==null) {
            cMoveInfo=new MovePlayInfo();
            moveInfo[moves]=cMoveInfo;
        }
        cMoveInfo.init(pos);
        cMoveInfo.simpleKoPosition=(short)simpleKoForbidden;
        cMoveInfo.hashValue=hashValue;
        //freeze state for undoMove
        System.arraycopy(captured,0,cMoveInfo.capturedCount,0,3);
        // Cleared so captureOpponent can tell the first capture of this move from a later one.
        simpleKoForbidden=0;


        if (pos==PASS_POS) {
            makeMoveFinal();
            return;
        }

        state[pos]=(byte)nextToPlay;
        setBitPos(pos, nextToPlay);
        //mix stone's hash in
        hashValue+=hashChange(pos, nextToPlay);
        neigbohood[pos]=true;

        captureOpponent(pos);

        // Suicide needs no free neighbour after captures and every own adjacent group down to one
        // liberty, which here is pos itself, since pos has not yet left their liberty lists.
        int gcOwn = getGroupsAround(nextToPlay, pos, groupWrkOwn);
        boolean suicide=true;

        for (int cdir=0; cdir<4; cdir++) {
            int npos=pos+dir[cdir];

            if (state[npos]==0) {
                neigbohood[npos]=true;
                suicide=false;
            }
        }
        if (suicide) {
            for (int ct=0;ct<gcOwn;ct++) {
                if (groupWrkOwn[ct].libertyCount>1) {
                    suicide=false;
                    break;
                }
            }
        }
        // The mover's adjacent groups are removed and counted as its own losses; the played stone
        // was never grouped, so it goes through removeStone and its point is handed back as a
        // liberty.
        if (suicide) {
            simpleKoForbidden=0;
            cMoveInfo.suicide=true;
            for (int ct=0;ct<gcOwn;ct++) {
                Group g=groupWrkOwn[ct];
                captured[nextToPlay]+=g.stoneCount;
                cMoveInfo.addSuicideGroup(g);

                removeSortedGroup(g);
                removeGroupStones(g);
            }
            captured[nextToPlay]++; //the played stone itself

            removeStone(pos);
            addLiberty(pos);
        } else {
            if (gcOwn==0) {
                createGroup(pos);
                // Ko survives only when exactly one single stone was captured and the new stone's
                // one liberty is the captured point. Capturing a stone at p and having only p as
                // liberty keeps p forbidden for the reply.
                if (moveGroup[pos].libertyCount!=1 || simpleKoForbidden<0) simpleKoForbidden = 0;
 
            } else if (gcOwn==1) {
                simpleKoForbidden=0;
                Group gNew=groupWrkOwn[0];
                gNew.addStone(pos);
                moveGroup[pos]=gNew;

                gNew.removeLiberty(pos);
                
                // joinGroupFlags records each neighbour this extension newly added as a liberty or
                // neighbour link, so undoMove removes just those and keeps what the group already
                // had.
                for (int cdir=0; cdir<4; cdir++) {
                    int npos = pos+dir[cdir];
                    cMoveInfo.joinGroupFlags[cdir]=false;
                    if (state[npos]==0) {
                        cMoveInfo.joinGroupFlags[cdir] = gNew.addLibertyIfNew(npos);
                    } else if (state[npos]==opponentToPlay) {
                        Group gg=moveGroup[npos];
                        if (gg.addNeighborhoodIfNew(gNew)) {
                            gNew.addNeighborhoodIfNew(gg);
                            cMoveInfo.joinGroupFlags[cdir]=true;
                        }
                    }
                }

                resortGroup(gNew);
            } else {
                // Stones of each group about to merge are recorded first so undoMove can rebuild
                // them.
                cMoveInfo.addMergeGroups(gcOwn,groupWrkOwn);
                simpleKoForbidden=0;
                mergeGroups(pos, groupWrkOwn, gcOwn);
            }
        }

        assert(state[pos]==0 || moveGroup[pos]!=null);

        makeMoveFinal();
    }

    // rebuild a group from a stone list (used when undoing moves)
    private void createGroup(int positions, short[] posList, int colorToCreate, int opponentColor) {

        // Colors are passed in because during undo nextToPlay and opponentToPlay are still
        // swapped. Besides gathering liberties and neighbour links once each, each restored stone
        // is removed from the liberty lists of adjacent opposing groups, which counted the point
        // while it was empty.
        initIBase();
        iBase++;
        Group gNew=allGroups[groupCount];
        if (gNew==null) {
            gNew=new Group();
            allGroups[groupCount]=gNew;
        }
        gNew.clear(groupCount, posList[0], colorToCreate);
        groupCount++;

        for (int ct = 0; ct < positions; ct++) {
            int pos = posList[ct];
            gNew.addStone(pos);
            assert state[pos]==colorToCreate;
            moveGroup[pos]=gNew;
            for (int cdir=0; cdir<4; cdir++) {
                int npos = pos+dir[cdir];
                if (state[npos]==0) {
                    if (iterated[npos]<iBase) {
                        iterated[npos]=iBase;
                        gNew.addLiberty(npos);
                    }
                } else if (state[npos]==opponentColor) {
                    Group gg=moveGroup[npos];
                    if (iterated[gg.groupPos]<iBase) {
                        iterated[gg.groupPos]=iBase;
                        gNew.addNeighborhood(gg);
                        gg.addNeighborhood(gNew);
                    }
                    if (gg.removeLibertyIfExists(pos)) {
                        resortGroup(gg);
                    }
                }
            }
        }

        resortGroup(gNew);
    }

    /**
     * Sets state and pattern bits only; the hash comes back in undoMoveFinal and groups are
     * rebuilt afterwards by createGroup.
     */
    private void addStones(int color, int stoneCount, short[] stones) {

        for (int ct = 0; ct < stoneCount; ct++) {
            int pos = stones[ct];
            assert moveGroup[pos] == null;
            state[pos]=(byte)color;
            setBitPos(pos, color);
        }
    }

    /**
     * Reverses the last history entry from its MovePlayInfo. Here opponentToPlay is the color that
     * made the move and nextToPlay the other one, since the colors are swapped back only in
     * undoMoveFinal.
     */
    public void undoMove() {
        moves--;
        cMoveInfo = moveInfo[moves];
        int pos = history[moves];

        // Drops the position this move produced from the set used by the superko test in
        // isLegalMove. hashValue still holds that position here, because undoMoveFinal restores
        // the earlier hash only at the end. A pass repeats the position before it, which stays
        // in the set unless the pass was the first move.
        if (pos != PASS_POS || moves == 0) hashValues.remove(hashValue);

        assert(cMoveInfo.pos == pos);

        if (pos==PASS_POS) {
            undoMoveFinal();
            return;
        }

        int color = state[pos];
        Group g = moveGroup[pos];

        // reinsert killed stones
        if (cMoveInfo.suicide) {
            // For a suicide the captured list holds the mover's own removed groups, which are put
            // back and rebuilt; the played stone did not stay on the board, so nothing else is
            // undone.
            for (int ct = 0; ct < cMoveInfo.capturedGroups; ct++) {
                MovePlayInfo.GroupStones gc = cMoveInfo.captured[ct];
                addStones(opponentToPlay, gc.stoneCount, gc.stones);
            }
            for (int ct = 0; ct < cMoveInfo.capturedGroups; ct++) {
                MovePlayInfo.GroupStones gc = cMoveInfo.captured[ct];
                createGroup(gc.stoneCount, gc.stones, opponentToPlay, nextToPlay);
            }

        } else {

            assert (color == opponentToPlay): "undo pos color wrong " + pos + " " + color + " " + opponentToPlay;

            //remove the whole group if it had just one stone
            if (g.stoneCount == 1) {
                // A lone stone goes with its whole group, which also restores hash, pattern bits
                // and the neighbours' liberties.
                removeSortedGroup(g);
                removeGroupStones(g);
            } else {
                // The point is emptied and handed back as a liberty, g included, since pos was one
                // of g's liberties before the move.
                g.removeStone(pos);
                moveGroup[pos]=null;

                removeStone(pos);
                addLiberty(pos);

                if (cMoveInfo.mergedGroups<2) {
                    for (int cdir = 0; cdir < 4; cdir++) {
                        int npos = pos + dir[cdir];
                        if (cMoveInfo.joinGroupFlags[cdir]) {
                            if (state[npos] == 0) {
                                g.removeLiberty(npos);
                                resortGroup(g);
                            } else if (state[npos] == opponentToPlay) {
                                Group gg = moveGroup[npos];
                                gg.removeNeighborhood(g);
                                g.removeNeighborhood(gg);
                            }
                        }
                    }
                    
                } else {
                    // After a merge, the original groups are rebuilt from their recorded stones as
                    // new pool entries and take over moveGroup; g, the merged object, then leaves
                    // the bands and its neighbours' lists.
                    for (int ct = 0; ct < cMoveInfo.mergedGroups; ct++) {
                        MovePlayInfo.GroupStones gc = cMoveInfo.merged[ct];
                        createGroup(gc.stoneCount, gc.stones, opponentToPlay, nextToPlay);
                    }
                    removeSortedGroup(g);
                    for (int cc = 0; cc < g.neighborhoodCount; cc++) {
                        Group gg = g.neighborhood[cc];
                        gg.removeNeighborhood(g);
                    }

                }
            }

        }

        if (!cMoveInfo.suicide) {
            // Captured opposing stones return last; createGroup also strips their points from the
            // mover's groups, which gained them as liberties at the capture.
            for (int ct = 0; ct < cMoveInfo.capturedGroups; ct++) {
                MovePlayInfo.GroupStones gc = cMoveInfo.captured[ct];
                addStones(nextToPlay, gc.stoneCount, gc.stones);
            }
            for (int ct = 0; ct < cMoveInfo.capturedGroups; ct++) {
                MovePlayInfo.GroupStones gc = cMoveInfo.captured[ct];
                createGroup(gc.stoneCount, gc.stones, nextToPlay, opponentToPlay);
            }
        }

        undoMoveFinal();

    }

    public void makeMove(BoardPosition pos) {
        makeMove(getIndex(pos));
    }

    /**
     * Plays the position with the given color, passing first if the color
     * is not the next to play.
     *
     * @param pos givn position
     * @param color with this color
     */
    public void makeMove(BoardPosition pos, int color) {
        // The pass is a real history entry, so colors keep alternating with index parity.
        if (color != nextToPlay) {
            makeMove(PASS_POS); //pass (useful only in setup)
        }
        makeMove(getIndex(pos));
    }

    public void makeMove(int pos, int color) {
        if (color != nextToPlay) {
            makeMove(PASS_POS); //pass (useful only in setup)
        }
        makeMove(pos);
    }

    @Override
    public void makeMove(int color,int x, int y) {
        makeMove(getIndex(x,y), color);
    }

    /**
     * With no game move yet, the pass is absorbed into the setup, so the game starts with the
     * other side to move.
     */
    public void makePassSetup() {
        int gameLen = getGameMoveCount();
        makeMove(BoardPosition.PASS);
        if (gameLen == 0) setSetupMoves(getMoves());
    }

    public void undoMoveTo(int mcount) {
        while (moves>mcount) undoMove();
    }

    /**
     * Stones removed by history entry moveInx; for a suicide these are the mover's own groups from
     * the same list, without the played stone.
     */
    public int capturedStonesCount(int moveInx) {
        if (moves==0 || moveInfo==null) return 0;
        MovePlayInfo info=moveInfo[moveInx];
        int sum=0;
        for (int ct=0;ct<info.capturedGroups;ct++) {
            sum+=info.captured[ct].stoneCount;
        }
        return sum;
    }

    /**
     * Positions of the stones removed by entry moveInx, group by group; empty when nothing was
     * removed.
     */
    public List<BoardPosition> getCapturedStones(int moveInx) {
        if (moves==0 || moveInfo==null) return Collections.emptyList();
        MovePlayInfo info=moveInfo[moveInx];
        if (info.capturedGroups==0) return Collections.emptyList();

        final List<BoardPosition> capturedMoves = new ArrayList<>();
        for (int ct=0;ct<info.capturedGroups;ct++) {
            MovePlayInfo.GroupStones stones = info.captured[ct];
            for (int cc=0;cc<stones.stoneCount;cc++) {
                capturedMoves.add(getBoardPosition(stones.stones[cc]));
            }
        }
        return capturedMoves;
    }

    /**
     * Adds add at the point of each stone removed by entry moveInx; an index at or past moves does
     * nothing.
     */
    public void addCapturedStoneCounts(int moveInx, int[] captureCount, int add) {
        if (moveInx >= moves) return;
        MovePlayInfo info=moveInfo[moveInx];
        for (int ct=0;ct<info.capturedGroups;ct++) {
            MovePlayInfo.GroupStones stones = info.captured[ct];
            for (int cc=0;cc<stones.stoneCount;cc++) {
                captureCount[stones.stones[cc]]+=add;
            }
        }
    }

    /**
     * Entries at even indexes, black's by parity, add 1 and odd ones subtract 1.
     */
    public void addAllCapturedStoneCounts(int[] captureCount) {
        for (int inx = 0; inx<moves; inx++) {
            addCapturedStoneCounts(inx, captureCount, ((inx & 1) == 0) ? 1 : -1);
        }
    }

    /**
     * Predicts hashValue after a move at pos without playing it or checking legality. The move
     * counts as suicide when no neighbour is free, no opposing neighbour is in atari and no own
     * neighbour has a spare liberty; then the stone is not added and own adjacent groups in atari
     * are subtracted, otherwise the stone is added and opposing adjacent groups in atari are
     * subtracted. It allocates its own work array.
     */
    public long getHashAfter(int pos) {

        long h=hashValue;

        if (pos==PASS_POS) {
            return h;
        }
        boolean suicide=true;
        for (int cdir=0; cdir<4; cdir++) {
            int npos=pos+dir[cdir];
            int s=state[npos];

            if (s==0) {
                suicide=false;
                break;
            } else if (s == opponentToPlay) {
                Group gg=moveGroup[npos];
                if (gg.libertyCount==1) {
                    suicide=false;
                    break;
                }
            } else if (s == nextToPlay) {
                Group gg=moveGroup[npos];
                if (gg.libertyCount>1) {
                    suicide=false;
                    break;
                }
            }
        }
        if (!suicide) h+=hashChange(pos, nextToPlay);  //mix the added stone to hash, captures comes below

        int removeColor = suicide ? nextToPlay : opponentToPlay;
        Group[] groupWrk=new Group[4];

        int found=getGroupsAround(removeColor, pos, groupWrk);
        for (int ct=0; ct<found; ct++) {
            Group g=groupWrk[ct];

            if (g.libertyCount==1) {
                for (int cc=0;cc<g.stoneCount;cc++) {
                    int rpos=g.stones[cc];
                    h-=hashChange(rpos,removeColor);
                }
            }
        }

        return h;
    }

    @Override
    public long getTurnHash(int color) {
        return hashValue+playTurnHash(color);
    }
    public long getTurnHash() {
        return getTurnHash(nextToPlay);
    }

    public long getTurnHashRotated(int rotation) {
        return getTurnHashRotated(nextToPlay,rotation);
    }
    
    /**
     * After the move the opponent is to play, so its turn term is used.
     */
    public long getTurnHashAfter(int pos) {
        return getHashAfter(pos)+playTurnHash(opponentToPlay);
    }

    public long getTurnHashAfter(BoardPosition pos) {
        return getTurnHashAfter(getIndex(pos));
    }

    public long getTurnHashRotatedMin() {
        return getTurnHashRotatedMin(nextToPlay);        
    }

    public long getTurnHashRotatedMin(AtomicInteger rotation) {
        return getTurnHashRotatedMin(nextToPlay,rotation);        
    }

    /**
     * Setup stones are summed without regard to order, then mixed with shift-and-xor steps so a
     * position reached by setup hashes differently from one reached by play. Each game move is
     * then added and mixed in turn, a pass adding 1, so their order matters; the current board and
     * turn terms go on top.
     */
    public long getHistoryHash(int color) {
        long h = 0;
        for (int ct = 0; ct < getSetupMoves(); ct++) {
                BoardPosition pos = getHistoryPosition(ct);
                if (pos.isBoard()) {
                    h += hashChange(getIndex(pos), getHistoryColor(ct));
                }
        }
        //twist around to produce different hash when setup moved to history
        h ^= (h << 23);
        h ^= (h >> 17) ^ (h >> 26);
        h ^= (h << 23);
        h ^= (h >> 17) ^ (h >> 26);
        for (int ct = getSetupMoves(); ct < moves; ct++) {
                BoardPosition pos = getHistoryPosition(ct);
                if (pos.isBoard()) {
                    h += hashChange(getIndex(pos), getHistoryColor(ct));
                } else {
                    h += 1;
                }
                h ^= (h << 23);
                h ^= (h >> 17) ^ (h >> 26);
        }
        return hashValue+h+playTurnHash(color);
    }

    /**
     * Mixes in up to len of the latest game moves, newest first, never reaching into setup. With
     * moves 10, setupMoves 8 and len 3, entries 9 and 8 are mixed and the loop stops at the third
     * step.
     */
    public long getNearHistoryHash(int len, int color) {
        long h = 0;
        for (int ct = 0; ct < len && ((moves-ct) > getSetupMoves()); ct++) {
            int hpos = (moves-ct)-1;
            BoardPosition pos = getHistoryPosition(hpos);
            if (pos.isBoard()) {
                h += hashChange(getIndex(pos), getHistoryColor(hpos));
            } else {
                h += 1;
            }
            h ^= (h << 23);
            h ^= (h >> 17) ^ (h >> 26);
        }
        return hashValue+h+playTurnHash(color);
    }

    public long getNearHistoryHash(int color) {
        return getNearHistoryHash(3, color);
    }

    public long getNearHistoryHash() {
        return getNearHistoryHash(nextToPlay);
    }

    /**
     * Board and turn hash with no history part; isCorrectHash accepts this form as well.
     */
    public long getNearHistoryHashErr() {
        return hashValue+playTurnHash(nextToPlay);
    }

    public boolean isCorrectHash(long h) {
        if (h== getNearHistoryHash()) return true;
        else if (h== getNearHistoryHashErr()) return true;
        return false;
    }


    /**
     * Writes the position after pos into copy, which must be exactly a BasicBoard; after the plain
     * copy only its state array changes. Suicide is decided as in getHashAfter, and
     * groupWrkOpponent serves as scratch.
     */
    public void getBoardAfter(int pos, BasicBoard copy) {
        if (copy.getClass()!=BasicBoard.class) {
            throw new IllegalArgumentException("Only BasicBoard valid for speculation");
        }

        copy.copyBoard(this);
        //move already valid, speculate move
        if (pos==PASS_POS) {
            return;
        }

        boolean suicide=true;
        for (int cdir=0; cdir<4; cdir++) {
            int npos=pos+dir[cdir];
            int s=state[npos];
            if (s==0) {
                suicide=false;
                break;
            } else if (s == opponentToPlay) {
                Group gg=moveGroup[npos];
                if (gg.libertyCount==1) {
                    suicide=false;
                    break;
                }
            } else if (s == nextToPlay) {
                Group gg=moveGroup[npos];
                if (gg.libertyCount>1) {
                    suicide=false;
                    break;
                }
            }
        }
        if (!suicide) copy.state[pos] = (byte)nextToPlay;  //place the added stone, captures come below

        int removeColor = suicide ? nextToPlay : opponentToPlay;

        int found=getGroupsAround(removeColor, pos, groupWrkOpponent);
        for (int ct=0; ct<found; ct++) {
            Group g=groupWrkOpponent[ct];
            if (g.libertyCount==1) {
                for (int cc=0;cc<g.stoneCount;cc++) {
                    int rpos=g.stones[cc];
                    copy.state[rpos]=0;
                }
            }
        }
    }


    public boolean isValidMove(BoardPosition pos) {
        return isValidMoveColor(nextToPlay, getIndex(pos));
    }

    public boolean isValidMove(int pos) {
        return isValidMoveColor(nextToPlay, pos);
    }

    /**
     * Cheap test: the point must be empty and not the simple-ko point, and unless suicide is
     * allowed it needs a free neighbour, an own neighbour group with another liberty or an
     * opposing neighbour group in atari; neighbours with negative state count as none. Repeated
     * positions are not checked, and the ko point applies whichever color is asked.
     */
    public boolean isValidMoveColor(int color, int pos) {
        if (pos==PASS_POS) return true; //pass ok
        if (state[pos]!=0) return false;
        if (pos==simpleKoForbidden && rules.getKoRule()!=RuleSet.KO_NONE) return false;

        if (rules.getSuicideRule()!=RuleSet.SUICIDE_ALLOWED) {
            for (int cdir=0; cdir<4; cdir++) {
                int npos=pos+dir[cdir];
                if (state[npos]==0) return true;
                else if (state[npos] == color) {
                    Group g=moveGroup[npos];
                    if (g.libertyCount>1) return true;
                } else if (state[npos]>0) { //opponent color
                    Group g=moveGroup[npos];
                    if (g.libertyCount==1) return true;
                }
            }
            return false;
        } else { //suicide allowed, no more phases
            return true;
        }

    }

    public boolean isValidMove(int x, int y) {
        return isValidMove(getIndex(x,y));
    }

    /**
     * The pass clears the ko point and makes the opponent nextToPlay for the test; undoMove then
     * brings the board back.
     */
    public boolean isOpponentLegalMove(BoardPosition pos) {
        makeMove(BoardPosition.PASS);
        boolean legal = isLegalMove(pos);
        undoMove();
        return legal;
    }

    public boolean isLegalMove(BoardPosition pos) {
        return isLegalMove(getIndex(pos));
    }

    public boolean isLegalMove(BoardPosition pos, int color) {
        if (getNextToPlay()!=color) {
            return isOpponentLegalMove(pos);
        }

        return isLegalMove(pos);
    }

    /**
     * Computes chash, the hash change of the move, without playing it: the stone's term minus each
     * distinct opposing group it captures. For a suicide, refused when the rule forbids it, the
     * stone and the own groups it would remove are subtracted instead. Under a ko rule other than
     * none or simple, the move is refused when the resulting hash is already among every position
     * reached so far.
     */
    public boolean isLegalMove(int pos) {
        if (PASS_POS==pos) return true;  //pass is always legal
        if (state[pos]!=0) return false;

        long chash=hashChange(pos, nextToPlay);

        initIBase();
        iBase++;
        boolean suicide=true;
        for (int cdir=0;cdir<4;cdir++) {
            int npos=pos+dir[cdir];
            int sp=state[npos];

            if (sp==0) {
                suicide=false;
            } else if (sp == nextToPlay) {
                if (suicide) {
                    Group g=moveGroup[npos];
                    if (g.libertyCount>1) {
                        suicide=false;
                    }
                }
            } else if (sp == opponentToPlay) {
                Group g = moveGroup[npos];
                // iterated keeps a group that touches pos on two sides from being subtracted
                // twice.
                if (g.libertyCount == 1 && iterated[g.groupPos] < iBase) {
                    iterated[g.groupPos] = iBase;
                    suicide = false;
                    //capture this group of color
                    for (int ct = g.stoneCount - 1; ct >= 0; ct--) {
                        chash -= hashChange(g.stones[ct], opponentToPlay);
                    }
                }
            }
        }

        //valid if suicide if suiciding is allowed
        if (suicide) {
            if (rules.getSuicideRule()==RuleSet.SUICIDE_FORBIDDEN) return false;

            //suicide allowed: the played stone and own neighbouring groups are removed
            chash -= hashChange(pos, nextToPlay);
            for (int cdir = 0; cdir < 4; cdir++) {
                int npos = pos + dir[cdir];
                int sp=state[npos];
                if (sp == nextToPlay) {
                    Group g = moveGroup[npos];
                    if (iterated[g.groupPos] < iBase) {
                        iterated[g.groupPos] = iBase;

                        for (int ct = g.stoneCount - 1; ct >= 0; ct--) {
                            chash -= hashChange(g.stones[ct], nextToPlay);
                        }
                    }
                }
            }

        }

        if (rules.getKoRule()!=RuleSet.KO_NONE) {
            if (pos==simpleKoForbidden) return false;

            //deny the move if the resulting position already occurred
            if (rules.getKoRule()!=RuleSet.KO_SIMPLE) {
                return !hashValues.contains(hashValue+chash);
            }
        }
        return true;
    }

    /**
     * Board points only, in sizeInfo index order; pass is not listed.
     */
    public List<BoardPosition> getAllLegal() {
        ArrayList<BoardPosition> pos = new ArrayList<>();
        short[] iList = sizeInfo.indexList;
        for (int ct=0; ct<iList.length; ct++) {
            if (isLegalMove(iList[ct])) {
                pos.add(sizeInfo.posList[ct]);
            }
        }
        return pos;
    }

    private boolean isNeigborhoodGroup(int pos, Group g) {
        for (int cdir = 0; cdir < 4; cdir++) {
            int npos = pos + dir[cdir];
            if (moveGroup[npos] == g) return true;
        }
        return false;

    }

    /**
     * Checks that the move is valid and leaves the played stone
     * at least two liberties.
     */
    public final boolean isValidMove2Libs(int pos) {
        if (!isValidMove(pos)) return false;

        // firstLib remembers one liberty, and any second distinct one ends the search with true.
        // Own neighbour groups contribute their liberties other than pos, and a captured neighbour
        // frees its point.
        int firstLib = 0;
        for (int cdir = 0; cdir < 4; cdir++) {
            int npos = pos + dir[cdir];
            if (state[npos] == 0) {
                if (firstLib > 0 && firstLib != npos) {
                    return true;
                }
                firstLib = npos;
            } else if (state[npos] == nextToPlay) {
                Group g = moveGroup[npos];
                for (int ct = 0; ct < g.libertyCount; ct++) {
                    int lib = g.libs[ct];
                    if (lib != pos) {
                        if (firstLib > 0 && firstLib != lib) return true;
                        firstLib = lib;
                    }
                }
            } else if (state[npos] == opponentToPlay) {
                Group g = moveGroup[npos];
                if (g.libertyCount == 1) {
                    //capturing move obivously is created pos now & liberty
                    if (firstLib > 0 && firstLib != npos) return true;
                    firstLib = npos;
                    //capturing consists from multiple stones, there could be two separate libs
                    if (g.stoneCount > 1) {
                        // For larger captures, another captured stone beside an own group that
                        // also touches pos becomes a second liberty of the joined group.
                        for (int cap = 0; cap < g.stoneCount; cap++) {
                            int cs = g.stones[cap];
                            if (cs != npos) {
                                for (int cd = 0; cd < 4; cd++) {
                                    int cp = cs + dir[cd];
                                    if (state[cp] == nextToPlay && isNeigborhoodGroup(pos, moveGroup[cp])) {
                                        return true;  //opponent captureing stones defines new liberty if also attached to this
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;


    }

    public final int getValidMoveLibs(int pos) {
        return getValidMoveLibsColor(nextToPlay, pos);
    }
    
    /**
     * Counts the played stone's liberties after the move as 0 for an invalid move, 1, 2, or 3
     * meaning three or more. Up to two distinct liberties are kept from free neighbours, own
     * neighbour groups' liberties other than pos, and points freed by captures, and the first
     * third one returns 3. Two free neighbours plus an own group with one other liberty give 3.
     */
    public final int getValidMoveLibsColor(int color, int pos) {
        if (!isValidMoveColor(color, pos)) return 0;

        int lib1 = 0;
        int lib2 = 0;
        for (int cdir = 0; cdir < 4; cdir++) {
            int npos = pos + dir[cdir];
            if (state[npos] == 0) {
                if (lib1 > 0 && lib1 != npos) {
                    if (lib2 > 0 && lib2 != npos) return 3; //this is enough, 3 libs is max
                    lib2=npos;
                } else lib1=npos;
            } else if (state[npos] == color) {
                Group g = moveGroup[npos];
                for (int ct = 0; ct < g.libertyCount; ct++) {
                    int lib = g.libs[ct];
                    if (lib != pos) {
                        if (lib1 > 0 && lib1 != lib) {
                            if (lib2 > 0 && lib2 != lib) return 3;
                            lib2=lib;
                        } else lib1=lib;
                    }
                }
            } else if (state[npos] > 0) { //opponent
                Group g = moveGroup[npos];
                if (g.libertyCount == 1) {
                    //capturing move obivously is created pos now & liberty
                    if (lib1 > 0 && lib1 != npos) {
                        if (lib2 > 0 && lib2 != npos) return 3;
                        lib2=npos;
                    } else lib1=npos;
                    //capturing consists from multiple stones, there could be two separate libs
                    if (g.stoneCount > 1) {
                        for (int cap = 0; cap < g.stoneCount; cap++) {
                            int cs = g.stones[cap];
                            if (cs != npos) {
                                for (int cd = 0; cd < 4; cd++) {
                                    int cp = cs + dir[cd];
                                    if (state[cp] == color && isNeigborhoodGroup(pos, moveGroup[cp])) {
                                        if (lib1 > 0 && lib1 != cs) {
                                            if (lib2 > 0 && lib2 != cs) return 3;
                                            lib2=cs;
                                        } else lib1=cs;
                                        break;  //opponent captureing stones defines new liberty if also attached to this
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return (lib1 == 0) ? 0 : ((lib2 == 0) ? 1 : 2);
    }

    /**
     * Stones in the group pos would form for nextToPlay: 1 plus each distinct own neighbour group;
     * captures and suicide are not considered.
     */
    public int groupSizeAfter(int pos) {

        int stones=1;
        int found=0;
        Group[] groupWrk=new Group[4];
        for (int cdir=0; cdir<4; cdir++) {
            int npos = pos+dir[cdir];
            if (state[npos] == nextToPlay) {
                Group g=moveGroup[npos];
                int cg;
                for (cg=found-1; cg>=0; cg--) if (g==groupWrk[cg]) break;
                if (cg<0) {
                    stones+=g.stoneCount;
                    groupWrk[found++] = g;
                }
            }
        }
        return stones;
    }

    /**
     * Stones of colors other than color in adjacent groups with one liberty, each group counted
     * once; legality is not checked.
     */
    public int capturesOpponentStones(int color, int pos) {
        int stones=0;
        int found=0;

        Group[] groupWrk=new Group[4];

        for (int cdir=0; cdir<4; cdir++) {
            int npos = pos+dir[cdir];
            int c=state[npos];
            if (c>0 && c!=color) {
                Group g=moveGroup[npos];
                if (g.libertyCount==1) {
                    int cg;
                    for (cg=found-1; cg>=0; cg--) if (g==groupWrk[cg]) break;
                    if (cg<0) {
                        stones+=g.stoneCount;
                        groupWrk[found++] = g;
                    }
                }
            }
        }
        return stones;
    }

    /**
     * Age 0 is the last entry; returns -1 before the first move.
     */
    public final int getHistoryAged(int age) {
        assert(age>=0);
        int inx = moves-age-1;
        if (inx < 0) return -1;
        return history[inx];
    }

    /**
     * With assertions off, an index at or past moves gives -1; a negative index fails on the
     * array.
     */
    public final int getHistory(int inx) {
        assert(inx>=0&&inx<moves);
        if (inx<moves) return history[inx];
        else return -1;
    }

    public final BoardPosition getHistoryPosition(int inx) {
        return getBoardPosition(getHistory(inx));
    }

    public final short[] getHistoryCopy() {
        short[] cpy = new short[moves];
        System.arraycopy(history, 0, cpy, 0, moves);
        return cpy;
    }

    /**
     * Parity alone gives the color because setup and replay insert passes to keep colors
     * alternating.
     */
    public static int getHistoryColor(int inx) {
        return ((inx & 1) == 0) ? 1 : 2;  //even index is black
    }

    /**
     * True when the position after the last move differs from the one two entries earlier; with
     * moves 5 it compares hashHistory[2] with the hash after entry 4.
     */
    public boolean noSimpleKoViolation() {
        return moves < 3 || hashHistory[moves-3] != hashValue;
    }

    /**
     * @return passes, 0..3
     */
    public int getPassCount() {
        int ct = 0;
        while (ct< 3 && getHistoryAged(ct) == PASS_POS) {
            ct++;
        }
        return ct;
    }

    /**
     * Game entries from setupMoves to upTo must match one to one, while setup entries are compared
     * as order-free sums of getHashForMove, so the same setup stones played in another order still
     * match.
     */
    public boolean historyEquals(GroupBoard b, int setupMoves, int upTo) {
        short[] h = b.history;
        for (int ct = setupMoves; ct < upTo; ct++) {
            if (h[ct] != history[ct]) return false;
        }
        long h1=0;
        long h2=0;
        for (int ct = 0; ct < setupMoves; ct++) {
            int color = getHistoryColor(ct);

            h1+=sizeInfo.getHashForMove(h[ct],color);
            h2+=sizeInfo.getHashForMove(history[ct],color);
        }
        return h1 == h2;


    }

    /**
     * Replays every history entry through trans onto an empty board of the same size, so colors
     * follow parity again, then restores the setup count.
     */
    public GroupBoard copy(BoardTransform trans) {
        GroupBoard copy = new GroupBoard(this);
        for (int pos = 0; pos < moves; pos++) {
            copy.makeMove(trans.rotate(getBoardPosition(history[pos]), this));
        }
        copy.setSetupMoves(setupMoves);
        return copy;
    }

    public GroupBoard copy() {
        GroupBoard copy = new GroupBoard(this);
        copy.copyBoard(this);
        return copy;
    }

    /**
     * Arrays are reused when b's history fits with two spare slots, else cloned, and MovePlayInfo
     * objects are copied one by one. Groups are copied slot for slot, moveGroup is then pointed at
     * this board's own Group objects through each group's index, and only then are neighbour links
     * copied through moveGroup. Both boards must share bitPatternData, so their sizes must match.
     */
    @Override
    public void copyBoard(BasicBoard bb) {
        super.copyBoard(bb);
        GroupBoard b = (GroupBoard)bb;
        rules=b.rules;
        komi2=b.komi2;
        
        if (b.moves+2 < history.length) { //if b small enough to fit into current arrays
            System.arraycopy(b.history,0,history,0,b.moves);
            System.arraycopy(b.hashHistory,0,hashHistory,0,b.moves);
        } else {
            history=b.history.clone();
            hashHistory=b.hashHistory.clone();
            MovePlayInfo[] moveInfoOld = moveInfo;
            moveInfo=new MovePlayInfo[b.history.length];
            if (moveInfoOld!=null) System.arraycopy(moveInfoOld,0,moveInfo, 0, moveInfoOld.length);
        }
        moves=b.moves;
        setupMoves=b.setupMoves;
        for (int ct = 0; ct < b.moves; ct++) {
            if (moveInfo[ct] == null) moveInfo[ct] = new MovePlayInfo();
            moveInfo[ct].copyFrom(b.moveInfo[ct]);
        }
        nextToPlay=b.nextToPlay;
        opponentToPlay=b.opponentToPlay;
        System.arraycopy(b.captured,0,captured,0,captured.length);
        int alen = getArraySize();
        System.arraycopy(b.neigbohood, 0, neigbohood, 0, alen);
        simpleKoForbidden=b.simpleKoForbidden;

        hashValue=b.hashValue;
        hashValues=(LongHashSet) b.hashValues.clone();


        groupCount=b.groupCount;
        for (int ct = 0; ct < groupCount; ct++) {
            Group g=b.allGroups[ct];
            if (g!=null) {
                if (allGroups[ct]==null) allGroups[ct]=new Group();
                allGroups[ct].copyFrom(g);
            }
        }

        lib1Count=b.lib1Count;
        lib2Count=b.lib2Count;

        for (int ct=0; ct<alen; ct++) {
            Group bg=b.moveGroup[ct];

            if (bg==null) moveGroup[ct]=null;
            else {
                assert (allGroups[bg.index]!=null);
                moveGroup[ct]=allGroups[bg.index];
            }
        }
        for (int ct=0; ct<groupCount; ct++) {
            Group g=b.allGroups[ct];
            if (g!=null) allGroups[ct].copyNeighborhood(g, moveGroup);
        }

        int plen = b.bitPatternData.patternWords;
        if (bitPattern.length<plen) {
            bitPattern=b.bitPattern.clone();
        } else {
            System.arraycopy(b.bitPattern,0,bitPattern,0,plen);
        }
        assert(bitPatternData==b.bitPatternData);
    }

    /**
     * Writes the move into the variation's last node when that node is empty, otherwise adds a
     * node after it.
     */
    public Node addMove(GameEditor edit, Variation var, int pos, int color) {
        return addMove(edit,var,getBoardPosition(pos),color);
    }

    public Node addMove(GameEditor edit, Variation var, BoardPosition pos, int color) {
        BoardMove bm = new BoardMove();
        bm.setColor(color);
        bm.setPosition(pos);
        final ValueMove vm = new ValueMove();
        vm.setMove(bm);
        final Node n = var.getNodeAt(var.getChildCount()-1);
        if (n.isEmpty()) {
            edit.editProperty(n, vm);
            return n;
        } else {
            return edit.editAddMove(n, vm);
        }
    }

    /**
     * One row per line: '.' an empty point legal for nextToPlay, '-' an empty but illegal one, '#'
     * color 1, 'O' color 2.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("\n");
        for (int cy=0; cy<sizeY; cy++) {
            for (int cx=0; cx<sizeX; cx++) {
                int m=getMoveColor(cx, cy);
                switch(m) {
                case 0:
                    int pi=getIndex(cx, cy);
                    if (isLegalMove(pi)) sb.append(" .");
                    else sb.append(" -");
                    break;
                case 1 : sb.append(" #"); break;
                case 2 : sb.append(" O"); break;
                default: sb.append(" ?");
                }
            }
            sb.append("\n");
        }
        return sb.toString();
    }
    
    /**
     * Prints the current hash and, with more than four moves, the last four stored hashes, newest
     * first.
     */
    public void printHash() {
        System.err.println("hash "+moves+" "+hashValue);
        if (moves>4) {
            System.err.println("history "+
                    hashHistory[moves-1]+" "+
                    hashHistory[moves-2]+" "+
                    hashHistory[moves-3]+" "+
                    hashHistory[moves-4]); 
        }
    }

    /**
     * 
     * @param setup setup move list
     * @return color bitmap that was added from setup list
     */
    public int replaySetup(Collection<BoardSetup> setup) {
        int added = 0;

        // Stones are split by color and played alternately; when the color to move has none left
        // but the other has, a pass keeps colors alternating. With black to move, two black and
        // one white stone give B, W, B, while three black alone give B, pass, B, pass, B. Entries
        // with color 0 are skipped.
        final ArrayList<ArrayList<BoardSetup>> all = new ArrayList<>();
        for (int cc=0;cc<3;cc++) all.add(new ArrayList<>());
        for (BoardSetup move : setup) {
            if (move.getColor() > 0) {
                added |= move.getColor();
                all.get(move.getColor()).add(move);
            }
        }
        while(true) {
            if (!all.get(nextToPlay).isEmpty()) {
                BoardSetup bs=all.get(nextToPlay).remove(0);
                makeMove(bs.getPosition());
            } else if (all.get(opponentToPlay).isEmpty()) {
                break;
            } else {
                makeMove(BoardPosition.getPassPosition());
            }
        }
        return added;
    }
    
    /**
     * After the stones, a pass is added when the node names the other side to move.
     */
    public int replaySetup(ValueSetup vs) {
        int added=0;
        
        BoardObjectArray<BoardSetup> setup = vs.getMove();
        if (setup!=null) {
            added=replaySetup(setup);
        }
       
        if (vs.getNextToPlay()!=0 && vs.getNextToPlay()!=nextToPlay) {
            makeMove(BoardPosition.getPassPosition());
        }
        
        return added;
    }

    /**
     * A position outside this board is replayed as a pass.
     */
    public void replayMove(BoardMove bm) {
        BoardPosition pos = bm.getPosition();
        makeMove(pos.isBoard(this) ? pos : BoardPosition.PASS, bm.getColor());
    }

    /**
     * 
     * @param n node to replay
     * @return true if this was setup node
     */
    public boolean replayNode(Node n) {

        // A setup value wins: a node holding one is replayed as setup and any move in it is not
        // played.
        ValueSetup vs = n.getValueSetup();
        if (vs!=null) {
            replaySetup(vs);
            return true;
        }
        
        BoardMove bm = n.getBoardMove();
        
        if (bm!=null) {
            replayMove(bm);
        } 
        
        return false;
    }

    public void replayToNode(Game g, Node lastNode) {
        replayToNode(g, lastNode, null);
    }

    /**
     * At the first node with a move, before it is played, a pass fixes the side to move when
     * needed, setupMoves takes the history length and setup, if given, receives a copy; with no
     * move node everything replayed counts as setup. Returns the setup argument.
     */
    public GroupBoard replayToNode(Game g, Node lastNode, GroupBoard setup) {
        final List<Node> nodes=Game.getLinearSequence(lastNode,lastNode);
        setSetupMoves(0);
        boolean firstMove=true;
        for (Node n: nodes) {
            if (n.getBoardMove()!=null) {
                if (firstMove) {
                    if (n.getBoardMove().getColor()!=getNextToPlay()) {
                        makeMove(BoardPosition.PASS); // make sure correct player
                    }
                    setSetupMoves(moves);
                    if (setup!=null) setup.copyBoard(this);
                }
                firstMove=false;
            }
            replayNode(n);
        }
        if (firstMove) {
            setSetupMoves(moves);
            if (setup!=null) setup.copyBoard(this);
        }
        return setup;

    }

    public void replayMainVariation(Game g, Node lastNode) {
        replayMainVariation(g,lastNode,null);
    }

    /**
     * Replays the main line into this board and returns a board holding the position before the
     * first move.
     */
    public GroupBoard replayMainVariation(Game g) {
        GroupBoard setup=new GroupBoard(this);
        replayMainVariation(g,null,setup);
        return setup;
    }

    /**
     * Walks the root variation's nodes in order, up to and including lastNode, or all of them when
     * lastNode is null or not found. nodeMap gets, for each node that added history entries, the
     * index of its first entry; the setup boundary is handled as in replayToNode.
     */
    public void replayMainVariation(Game g, Node lastNode, GroupBoard setup,
            Map<Integer,Node> nodeMap) {
        final Variation root = g.getRoot();
        setSetupMoves(0);
        boolean firstMove=true;
        for (int ct=0; ct<root.getChildCount(); ct++) {
            Node n=root.getNodeAt(ct);
            int startInx=moves;
            if (n.getBoardMove()!=null) {
                if (firstMove) {
                    if (n.getBoardMove().getColor()!=getNextToPlay()) {
                        makeMove(BoardPosition.PASS); // make sure correct player
                    }
                    setSetupMoves(moves);
                    if (setup!=null) setup.copyBoard(this);
                }
                firstMove=false;
            }
            replayNode(n);
            if (nodeMap!=null && moves>startInx) {
                nodeMap.put(startInx, n);
            }
            if (lastNode==n) break;
        }
        if (firstMove) {
            setSetupMoves(moves);
            if (setup!=null) setup.copyBoard(this);
        }
    }

    public void replayMainVariation(Game g, Node lastNode, GroupBoard setup) {
        replayMainVariation(g,lastNode,setup,null);
    }

    /**
     * Stones are collected column by column and played alternately black and white, with makeMove
     * inserting a pass when one color runs out. Three black and one white stone give B, W, B,
     * pass, B.
     */
    public void replayDiagram(Diagram d) {
        ArrayDeque<BoardPosition> w=new ArrayDeque<>();
        ArrayDeque<BoardPosition> b=new ArrayDeque<>();
        for (int x=0; x<d.getXSize(); x++) {
            for (int y=0; y<d.getYSize(); y++) {
                int color=d.getMoveColor(x, y);
                if (color==1) {
                    b.add(BoardPosition.getPosition(x, y));
                } else if (color==2) {
                    w.add(BoardPosition.getPosition(x, y));
                }
            }
        }
        while (w.size()+b.size()>0) {
            if (b.size()>0) makeMove(b.pop(),1);
            if (w.size()>0) makeMove(w.pop(),2);
        }
    }
    
    /**
     * Every stone now on the board, in sizeInfo index order.
     */
    public BoardObjectArray<BoardSetup> boardAsSetup() {
        BoardObjectArray<BoardSetup> setup = new BoardObjectArray<>();
        short[] indexList = sizeInfo.indexList;
        for (int inx : indexList) {
            int color = state[inx];
            if (color > 0) {
                BoardPosition pos = getIndexPos(inx);
                setup.add(new BoardSetup(color, pos));
            }
        }
        return setup;
    }

    /**
     * For an earlier point in history, replays the first toMove entries onto a fresh board of the
     * same size and rules.
     */
    public BoardObjectArray<BoardSetup> boardAsSetup(int toMove) {
        if (toMove==moves) {
            return boardAsSetup();
        } else {
            GroupBoard gb=new GroupBoard(rules,this);
            for (int ct=0;ct<toMove;ct++) gb.makeMove(getHistory(ct));
            return gb.boardAsSetup();
        }
    }

    public Game boardAsSgf(int setupTo, ValueInfo info) {
        Game g=new Game(sizeX,sizeY);

        boardToSgf(g,setupTo,info,true);

        return g;
    }

    /**
     * The root gets the given info, else the game's first info, else a new one, and this board's
     * komi is written into that object. The setup is the position after the first setupTo entries,
     * and every later entry becomes a move node with its parity color, passes included; commit
     * runs even if editing throws.
     */
    public void boardToSgf(Game g, int setupTo, ValueInfo info, boolean addSetup) {
        final GameEditor editor = g.getBackgroundEditor();
        try {
            final BoardObjectArray<BoardSetup> setup = boardAsSetup(setupTo);
            final Node n = g.getRootNode();
            
            editor.editPropertyEditStart(n);
            if (info==null) info=g.getFirstGameinfo();
            if (info==null) info=new ValueInfo();
            info.setKomi(getKomi2()/2.0);

            editor.editProperty(n,info);
            if (addSetup) {
                editor.editModifyProperty(n,new ValueSetup(setup));  //replace root properties
            }
            final Variation root = g.getRoot();

            for (int ct = setupTo; ct < moves; ct++) {
                Node nn = new Node(new ValueMove(new BoardMove(getHistoryColor(ct), getHistoryPosition(ct))));
                editor.editAddNode(root.getLastNode(), nn, true);
            }
        } finally {
            editor.commit();
        }
    }

    public Game boardAsSgf(int setupTo) {
        return boardAsSgf(setupTo,null);
    }
    public Game boardAsSgf() {
        return boardAsSgf(getSetupMoves(),null);
    }

    public Game boardAsSgf(ValueInfo info) {
        return boardAsSgf(getSetupMoves(),info);
    }

    /**
     * Distances from pp1 where a whole group counts as one node: all stones of a group get the
     * same distance, and from a group the next step reaches its liberties and one stone of each
     * adjacent opposing group, which then spreads to that whole group. pp2 starts in the second
     * frontier, entering at distance 1; seeds at or below 1 are ignored, and unreached points keep
     * maxDist. A three-stone group at pp1 gets 0, its liberties and adjacent opposing groups 1.
     */
    public void cfgDistances(int pp1, int pp2, int[] map, int maxDist) {
        Arrays.fill(map,maxDist);
        BitSet todo=new BitSet();
        BitSet doing=new BitSet();
        if (pp1>1) doing.set(pp1);
        if (pp2>1) todo.set(pp2);
        for (int cDist=0; cDist<maxDist; cDist++) {
            for (int pos = doing.nextSetBit(0); pos>=0; pos=doing.nextSetBit(pos+1)) {
                if (map[pos]>cDist) { // stone group can have multiple positions on bitset
                    Group g=moveGroup[pos];
                    if (g!=null) {
                        for (int cs = 0; cs < g.stoneCount; cs++) {
                            map[g.stones[cs]] = cDist;
                        }
                        for (int cs = 0; cs < g.libertyCount; cs++) {
                            todo.set(g.libs[cs]);
                        }
                        for (int cs = 0; cs < g.neighborhoodCount; cs++) {
                            todo.set(g.neighborhood[cs].stones[0]);
                        }
                    } else {
                        map[pos] = cDist;
                        for (int ct = 0; ct < 4; ct++) {
                            int p = pos + dir[ct];
                            if (state[p] >= 0) todo.set(p);
                        }
                    }
                }
            }
            doing.clear();

            //switch todo <-> doing
            BitSet tmp = doing;
            doing = todo;
            todo = tmp;
        }
    }

    /**
     * Distances from the stone played age entries ago, written into dist[x][y].
     */
    public int[][] cfgDistances(int[][] dist, int age, int maxDist) {
        final int[] cfgMap = new int[getArraySize()];
        cfgDistances(getHistoryAged(age),PASS_POS,cfgMap,maxDist);

        short[] indexList = sizeInfo.indexList;

        for (int ct : indexList) {
                dist[getIndexX(ct)][getIndexY(ct)] = cfgMap[ct];
        }
        return dist;

    }

    /**
     * Flood-fills the connected points whose owners value equals color with fill in ownerMap and
     * returns a bitmask with bit c set for each other value c bordering the region; points with
     * negative state are skipped. Recursion depth grows with region size.
     */
    protected int findBorderColors(byte[] owners, int color, int pos, int[] ownerMap, int fill) {
        assert(owners[pos]==color);
        ownerMap[pos]=fill;
        int found=0;
        for (int cdir=0; cdir<4; cdir++) {
            int npos=pos+ dir[cdir];
            if (state[npos]>=0) {
                int c=owners[npos];
                if (c==color) {
                    if (ownerMap[npos]!=fill) found|=findBorderColors(owners, color, npos, ownerMap, fill);
                } else if (c>=0) {
                    found|=1<<c;
                }
            }
        }
        return found;
    }

    /**
     * Counts every stone on the board as alive.
     */
    public int scoreSimple(int komi2) {
        return score(new int[getArraySize()], null, komi2);
    }

    public int scoreSimple() {
        return score(new int[getArraySize()], null, getKomi2());
    }

    public int scoreSimpleFor(int color) {
        return switch (color) {
            case 1 -> scoreSimple();
            case 2 -> -scoreSimple();
            default -> throw new IllegalArgumentException("Not a valid color");
        };
    }

    /**
     * Score game by area.
     */
    public int score(float[] areas, int komi2) {
        // areas gets +1 for black points, -1 for white and 0 for neutral; the returned score is in
        // half points.
        float[] map={0,1,-1};
        int[] aint = new int[getArraySize()];
        int score = score(aint,null,komi2);
        for (int ct = 0; ct < aint.length; ct++) {
            areas[ct] = map[aint[ct]];
        }
        return score;

    }
    
    public int score(float[] areas) {
        return score(areas, getKomi2());
    }
    
    /**
     * Stones get 1 << color, so 2 for black and 4 for white. An empty region is filled once with 1
     * to collect its border colors, then again with that mask: 2 or 4 when one color borders it, 6
     * for both, 0 when no stone does. ownerMap must start all zero.
     */
    public void fillOwnerMap(byte[] owners, int[] ownerMap) {
        short[] indexList = sizeInfo.indexList;
        for (int pos : indexList) {
            if (ownerMap[pos] == 0) {
                int c = owners[pos];
                if (c == 0) {
                    int filler = findBorderColors(owners, 0, pos, ownerMap, 1);
                    findBorderColors(owners, 0, pos, ownerMap, filler);
                } else {
                    ownerMap[pos] = 1 << c;
                }
            }
        }
    }

    /**
     * Area score in half points, positive for black: each point owned by one color counts 2, while
     * points owned by both or neither become neutral and are marked in sekiMap when one is given.
     * 181 black and 180 white points with komi2 13 give 362 - 373 = -11, white ahead by 5.5.
     */
    protected int score(int[] ownerMap, int[] sekiMap, int komi2) {
        fillOwnerMap(state,ownerMap);

        int bcount=0;
        int wcount=0;
        short[] indexList = sizeInfo.indexList;
        for (int pos : indexList) {
            int c = ownerMap[pos];
            if (c != 0) {
                boolean isB = ((c & 2) != 0);
                boolean isW = ((c & 4) != 0);
                if (isB == isW) {
                    if (sekiMap != null) {
                        sekiMap[pos] = 1;
                    }
                    ownerMap[pos] = 0;
                    assert (state[pos] == 0);
                } else if (isB) {
                    bcount++;
                    ownerMap[pos] = 1;
                } else {
                    wcount++;
                    ownerMap[pos] = 2;
                }
            }
        }
        return 2*bcount-(2*wcount+komi2);
    }
    
    /**
     * Sums owner estimates over each group's stones; a positive sum gives the whole group to black
     * (1), zero or negative to white (2).
     */
    public void groupStatusVote(float[] owners, byte[] groupOwner) {
        for (int cg = 0; cg < groupCount; cg++) {
            Group g = allGroups[cg];
            float sum = 0;
            for (int ct = 0; ct < g.stoneCount; ct++) {
                sum += owners[g.stones[ct]];
            }
            int owner = (sum > 0) ? 1 : 2;
            for (int ct = 0; ct < g.stoneCount; ct++) {
                groupOwner[g.stones[ct]] = (byte) owner;
            }
        }
    }

    /**
     * owner holds 1 or 2 per point; a stone owned by its own color adds 2, an empty point or an
     * opposing stone adds 1, black counting positive and komi2 subtracted. A black stone owned by
     * black gives +2, a white stone owned by black +1.
     */
    public int scoreEstimate(byte[] owner, int komi2) {
        int score=0;
        short[] indexList = sizeInfo.indexList;
        for (int pos : indexList) {
            if (owner[pos] > 0) {
                int size = (state[pos] > 0 && owner[pos] == state[pos]) ? 2 : 1;
                if (owner[pos]==1) score+=size;
                else if (owner[pos]==2) score-=size;
            }
        }
        return score-komi2;
    }

    public int scoreEstimate(byte[] owner) {
        return scoreEstimate(owner, getKomi2());
    }

    public boolean fixAtari(int pos, AtariCheckParams params, PositionList posList) {
        return fixAtari(nextToPlay,pos,params,posList);
    }

    /**
     * pos must hold a stone. Returns true only for a group in atari and fills posList with
     * answers: for an opposing group its last liberty with the group size, for an own group
     * captures of neighbours in atari elsewhere, then the liberty itself when extending there
     * gives more than one liberty. An extension leaving two liberties is played and dropped if
     * ladderAttack still catches it, and undoMoveTo restores the board. Two-liberty groups may get
     * a ladder attack point and return false.
     */
    public boolean fixAtari(int toPlayColor, int pos, AtariCheckParams params, PositionList posList) {
        posList.clear();
        Group g = moveGroup[pos];

        if (params.singleptOk && g.stoneCount==1) return false;
        
        if (g.libertyCount>2) return false;

        if (g.libertyCount==2) {
            if (params.twolibTest &&
                    g.stoneCount>1 &&
                            (!(params.twolib_edgeonly)||(lineHeight(g.libs[0])==0&&(lineHeight(g.libs[1])==0)))) {
                int ladder = ladderAttack(pos);
                if (ladder > 1) {
                    posList.add(ladder);
                }
            }
            return false;
        }

        if (g.color != toPlayColor) {
                posList.add(g.libs[0], g.stoneCount);
                return true;
        }
                
        //neighbours capturable with one move
        for (int cc=0;cc<g.neighborhoodCount;cc++) {
                Group ng=g.neighborhood[cc];
                // Here g has one liberty, so a neighbour whose only liberty is that same point is
                // left to the extension test below.
                if (ng.libertyCount==1&&(g.libertyCount>1||ng.libs[0]!=g.libs[0])) {
                        posList.add(ng.libs[0]);
                }
        }

        int pp=g.libs[0];
        int libs=getValidMoveLibsColor(toPlayColor,pp);
        if (libs>1) {
            int capturingMove=0;
            if (libs == 2 && posList.size() == 0) { // if ladder, nothing else found
                int cmoves=moves;
                makeMove(pp, toPlayColor);
                capturingMove = ladderAttack(pp);
                undoMoveTo(cmoves);
            }
            if (capturingMove==0) posList.add(pp);
        }
        return true;
    }

    public int ladderAttack(int gpos) {
        return ladderAttack(gpos,null);
    }

    /**
     * Tries each of the group's two liberties as the attacker's move; afterwards the group's color
     * is to play, and when the group is in atari and fixAtari finds no escape, that liberty
     * catches it. fixAtari may call back here, so reading recurses, each level undoing its own
     * moves. Returns the first catching point or 0; with allCaptures every catching point is
     * collected.
     */
    protected int ladderAttack(int gpos, PositionList allCaptures) {
        if (allCaptures!=null) allCaptures.clear();
        Group g=moveGroup[gpos];
        int color = g.color;
        assert(g.libertyCount == 2) : "expected 2 libs, got "+g.libertyCount;
        int lib1=g.libs[0];
        int lib2=g.libs[1];
        int cmoves=moves;

        PositionList escape=new PositionList(2);
        for (int lp = 0; lp < 2; lp++) {
            int pp=(lp==0)?lib1:lib2;

            if (isValidMoveColor(SGFUtil.getAlternateColor(color),pp)) {
                makeMove(pp, SGFUtil.getAlternateColor(color));
                boolean isAtari=fixAtari(gpos, ladderCaptureParams, escape);
                undoMoveTo(cmoves);

                if (isAtari && escape.size() == 0) {
                    if (allCaptures==null) {
                        return pp;
                    }
                    allCaptures.add(pp);

                }
            }
        }
        return allCaptures != null && allCaptures.size() > 0 ? allCaptures.get(0) : 0;
    }

    //stones that are in atari
    public void checkLadderCapturableStones(byte[] capturable) {
        // Bit 1 marks stones that can be taken: all groups in atari and two-liberty groups
        // ladderAttack catches. Capturing points get bit 1 << (3 - color), 4 for taking black and
        // 2 for taking white.
        for (int gpos=0; gpos<lib1Count; gpos++) {
            Group g=allGroups[gpos];
            for (int ct=0; ct<g.stoneCount; ct++) {
                capturable[g.stones[ct]]|=1;
            }
            capturable[g.libs[0]]|=(1<<(3-g.color));
        }

        // Two-liberty groups are listed by one stone first, because ladder reading plays and
        // undoes moves that reorder allGroups.
        PositionList gmoves=new PositionList(lib2Count-lib1Count);
        for (int gpos=lib1Count; gpos<lib2Count; gpos++) {
            gmoves.add(allGroups[gpos].stones[0]);
        }

        PositionList caps=new PositionList(2);
        for (int minx=0;minx<gmoves.size();minx++) {
            int mpos=gmoves.get(minx);
            ladderAttack(mpos,caps);
            if (caps.size()>0) {
                Group g=moveGroup[mpos];
                for (int ct=0; ct<g.stoneCount; ct++) {
                    capturable[g.stones[ct]]|=1;
                }
                for (int ct=0; ct<caps.size(); ct++) {
                    capturable[caps.get(ct)]|=(1<<(3-g.color));
                }
            }
        }
    }

    //ladder:passed:true fail:false not:null
    public Boolean checkLadderEscaping(int mpos) {
        // The group's own color answers the atari, whatever nextToPlay is.
        PositionList caps=new PositionList(4);
        int color = moveGroup[mpos].color;
        if (fixAtari(color,mpos, ladderCaptureParams, caps)) {
            return caps.size()>0;
        } else {
            return null;
        }
    }

    /**
     * For each group in atari with an escape for its own side, marks its stones with bit 1 and
     * each escape point with 1 << color, 2 for black and 4 for white. Groups are listed first
     * because fixAtari plays and undoes moves that reorder allGroups.
     */
    public void checkLadderEscapingStones(byte[] canEscape) {
        PositionList gmoves=new PositionList(lib1Count);
        for (int gpos=0; gpos<lib1Count; gpos++) {
            gmoves.add(allGroups[gpos].stones[0]);
        }

        PositionList caps=new PositionList(4);
        for (int minx=0; minx<gmoves.size(); minx++) {
            int mpos=gmoves.get(minx);
            int color = moveGroup[mpos].color;

            if (fixAtari(color,mpos, ladderCaptureParams, caps)) {
                Group g=moveGroup[mpos];
                if (caps.size()>0) {
                    for (int ct=0; ct<g.stoneCount; ct++) {
                        canEscape[g.stones[ct]]|=1;
                    }
                    for (int ct=0; ct<caps.size(); ct++) {
                        canEscape[caps.get(ct)]|=(1<<g.color);
                    }
                }
            }
        }
    }

    /**
     * Suicide for color means no free neighbour, every own neighbour group in atari and no
     * opposing neighbour group in atari; neighbours without a group count as neither.
     */
    @Override
    public boolean isSuicideMove(int color, int pos) {
        for (int ct=0; ct<4; ct++) {
            int pp=pos+dir[ct];
            if (state[pp]==0) return false;
            Group g=moveGroup[pp];
            if (g!=null) {
                if (g.color==color) {
                    if (g.libertyCount>1) return false;
                } else {
                    if (g.libertyCount==1) return false;
                }
            }
        }
        return true;
    }

    //returns zero if pos is not an eye, 5 for a full eye, else count of empty places near it
    public int eyePartial(int color, int pos) {

        // Every dir neighbour must hold color or have negative state. The four dirX points are
        // then counted: three own, or own plus off-board reaching four, gives 5; at the edge any
        // opponent gives 0, else the empty count; inside, a second opponent gives 0, else empty
        // plus opponent minus 1. Inside with two own, one empty and one opponent the result is 1.
        if (state[pos]!=0) return 0;
        for (int ct=0; ct<4; ct++) {
            int c=state[pos+dir[ct]];
            if (c!=color&&c>=0) return 0;
        }

        int edge=0;
        int own=0;
        int opponent=0;
        int empty=0;
        for (int ct=0; ct<4; ct++) {
            int c=state[pos+dirX[ct]];
            if (c>0) {
                if (c==color) own++;
                else if (++opponent>1) return 0;
            } else if (c<0) edge++;
            else empty++;
        }
        if (own==3||own+edge==4) return 5;
        else if (edge>0) return (opponent>0)?0:empty;
        else return empty+opponent-1;

    }

    /**
     * A partial value drops by one for each empty dirX point that is itself a partial eye, and the
     * result is true once it reaches 0. A value of 1 with one such point gives true.
     */
    public boolean eyeFull(int color, int pos) {
        int eyeness=eyePartial(color,pos);
        if (eyeness==5||eyeness==0) return eyeness>0;
        for (int ct=0; ct<4; ct++) {
            int pp=pos+dirX[ct];
            if (state[pp]==0) {
                int e=eyePartial(color,pp);
                if (e>0) eyeness--;
            }
        }
        return eyeness<=0;
    }

    /**
     * The ko point when one is set, else "-".
     */
    @Override
    protected String extraPrintHeader() {
        return (getKoRestriction()!=null)?getKoRestriction().toString():"-";
    }
}
