/*
 * Keeps the board image for one figure of a game record: a grid of BoardItems sized from a
 * GameConf. Around the grid it keeps the figure's state: move-number range and offset, prisoners
 * and passes, arrows, automatic labels, exceptions, references, comments, game info and the stones
 * captured at each node. A GroupBoard mirrors the grid's stones for rule checks. It is rebuilt
 * lazily, by replaying every stone, whenever a change has marked it invalid. Suicide, capture and
 * region searches run directly on the grid, under a lock on the grid array, and share the workStat
 * marker array and its workUsed counter. setGameConf must come first, since it allocates the grid
 * the other methods index.
 */
package net.alromex.sgf.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardArrow;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.util.MultivaluedHashMap;

/**
 * The state of the board associated with a particular node in the game tree.
 * Not a complete SGF board image; includes various elements of the diagram
 * state beyond move setup.
 *
 **/

public class Diagram implements GameConf
{


    /**
     * The type of game board for this diagram.
     */
    private int sizeX, sizeY;
    /**
     * Element switches for this diagram; addException drops every exception unless isExceptions is
     * true here.
     */
    private @Getter @Setter DiagramElements elements = new DiagramElements (0);

    /**
     * generation data, for generating the diagram
     */
    private @Getter @Setter DiagramGeneration generation;
    /**
     * The array of all BoardItems corresponding to the intersections of the board.
     */
    private GameConf game;
    /**
     * Indexed [x][y] and allocated by setGameConf, so it stays null until then; the search methods
     * also synchronize on this array.
     */
    private BoardItem [][] boardImage;

    @Override
    public int getXSize () {
        return sizeX;
    }
    @Override
    public int getYSize () {
        return sizeY;
    }
    /**
     * For example, a 19 by 19 board gives 361.
     */
    public int getBoardAreaSize () { return sizeX * sizeY; }
    public BoardItem[][] getBoard () { return boardImage; }
    /**
     * Indexes the grid directly, so the position must lie on the board; unlike getMoveColor
     * (BoardPosition), no isBoard check is made.
     */
    public BoardItem getBoardItem (BoardPosition pos) {
        return boardImage [pos.getX ()] [pos.getY ()];
    }
    public GameConf getGameConf () { return game; }

    /**
     * An empty intersection reports 0; otherwise the stone's color, where asciiBoard draws 1 as
     * '#' and 2 as 'O'.
     */
    public int getMoveColor (int x, int y)
    {
        BoardItem bi = boardImage [x] [y];
        if (bi.getStone () == null) return 0;
        return bi.getStone ().getColor ();
    }
    public int getMoveColor (BoardPosition pos)
    {
        // Positions that isBoard rejects report 0, the same as an empty point.
        if (pos.isBoard (this)) return getMoveColor (pos.getX (), pos.getY ());
        return 0;
    }

    public void clearContent () {
        // The game board is invalidated before the null check, so it is marked stale even when no
        // GameConf has been set and the rest of the reset is skipped.
        gameBoardValid = false;
        if (game == null)
            return;
        // Empties every intersection but keeps the BoardItem objects and the grid size.
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++)
                boardImage [x] [y].clearItem ();
        }
        setNextMoveNumber (1);
        setNextMoveColor (1);
        setKeepMoveNumberParity (false);
        removeAutomaticLabels ();
        removeArrows ();
        removeExceptions();
        removeReferences();
        whitePrisoners = blackPrisoners = 0;
        whitePass = blackPass = 0;
        numberOffset = 0;
        printBounds = null;
        printAreaApplied = false;
        diagramTitle = null;
        exportName = null;
        comments = null;
        gameInfo = null;
        gameInfoNode = null;
        lastNode = null;
        lastMove = null;
        previousMove = null;
        lastSetup = null;
        allCaptured.clear();
        lastColor = 0;
        // This assignment comes after setNextMoveColor (1) above, so the color ends at 0 and
        // isExpectedMoveColor then accepts either color.
        nextMoveColor = 0;
        // These sentinels make isMoveNumberSet false and make processMoveNumbers skip the offset
        // until real move numbers are recorded.
        firstMoveNumber = 9999;
        lastMoveNumber = -1;
        rules = GameRule.RULE_DEFAULT;
        komi = 6.5;
    }

    /**
     * Any code that changes stones in the grid without addStone must call this, so the next query
     * replays the grid into the GroupBoard.
     */
    public void stonesModified () { gameBoardValid = false; }
    public void addStone (int color, BoardPosition pos) {
        // The GroupBoard must be current before the incremental move; otherwise this stone would
        // be added to a stale position.
        updateGame ();
        if (gameBoard.getMoveColor(pos) > 0) {
            // An occupied point cannot take an incremental move, so the GroupBoard is left for a
            // full replay from the grid at the next updateGame.
            gameBoardValid = false;  // overwrite -- invalidate for recalculation
            return;
        }
        gameBoard.makeMove (pos, color);
    }

    /**
     * Reset to GameRule.RULE_DEFAULT by clearContent; createGame converts it with
     * RuleSet.getRuleSet at each rebuild.
     */
    private @Getter GameRule rules;
    private @Getter double komi;

    public void setKomi (double k) {
        // The GroupBoard takes komi doubled as an integer: 6.5 becomes 13, and 0.5 becomes 1.
        komi = k;
        if (gameBoard != null)
            gameBoard.setKomi2 ((int) Math.round (2 * komi));
    }
    public void setRules (GameRule r) {
        // With no GroupBoard yet, only the field changes; createGame picks the rules up when the
        // board is first built.
        rules = r;
        if (gameBoard != null)
            gameBoard.setRules (RuleSet.getRuleSet (r));
    }

    /**
     * gameBoardValid false means gameBoard no longer matches the grid. gameBoardAmbiguous is set
     * when replaying the grid captured stones, so the GroupBoard then holds fewer stones than the
     * grid shows.
     */
    private boolean gameBoardValid, gameBoardAmbiguous;
    private GroupBoard gameBoard;
    public GroupBoard getGameBoard () {
        // The board is returned after any pending rebuild, so callers see the current grid stones.
        updateGame ();
        return gameBoard;
    }
    private void updateGame () {
        if (!gameBoardValid)
            createGame ();
    }
    private void createGame () {
        // The first call creates the GroupBoard; later calls clear and reuse it with the current
        // rules.
        if (gameBoard == null)
            gameBoard = new GroupBoard (RuleSet.getRuleSet (rules), this);
        else
            gameBoard.clearBoard (this, RuleSet.getRuleSet (rules));
        // Stones are collected column by column (x outer, y inner), and replaySetup receives them
        // in that order.
        List<BoardSetup> moves = new ArrayList<BoardSetup> ();
        for (int cx = 0; cx < sizeX; cx++) {
            for (int cy = 0; cy < sizeY; cy++) {
                BoardSetup bs = boardImage [cx] [cy].getStone ();
                if (bs != null)
                    moves.add (bs);
            }
        }
        gameBoard.replaySetup (moves);
        // Komi is reapplied after every replay, in the same doubled form as setKomi.
        gameBoard.setKomi2 ((int) Math.round (2 * komi));
        gameBoardAmbiguous = gameBoard.getCaptured (1) > 0 || gameBoard.getCaptured (2) > 0;
        gameBoardValid = true;
    }

    public void addException (BoardException e) {
        // An exception is kept only if the diagram shows exceptions and any installed filter
        // accepts it; a null filter accepts all.
        if (!elements.isExceptions ())
            return;
        if (exceptionFilter != null && !exceptionFilter.include (e))
            return;
        exceptions.add (e);
        // Records the target's point as a reference so generateAutoLabels can mark it; a null
        // target, a null position or a pass adds no reference.
        BoardObject bo = e.getTarget ();
        if (bo != null) {
            BoardPosition pos = bo.getPosition ();
            if (pos != null && !pos.isPass ())
                createReference (bo, pos);
        }
    }

    public void addArrow (BoardArrow arrow) { arrows.add (arrow); }

    public void addAutomaticLabel (BoardPosition pos, BoardLabel mark) {
        // autoLabels and autoPos grow together, and removeAutomaticLabel relies on the same index
        // in both lists.
        autoLabels.add (mark);
        autoPos.add (pos);
    }

    /**
     * Assign generated labels to automatic label positions and to
     * referenced positions that have no other marking.
     */
    public void generateAutoLabels () {
        // labelSequence must be set before this call.
        if (labelSequence == null)
            throw new NullPointerException ("null CharacterSequence for auto labels");
        ArrayList<BoardPosition> pos = getAutoPos ();
        BoardItem[][] item = getBoard ();
        // A char serves as the running index into labelSequence, starting at 0, and both passes
        // below share it, so reference marks continue after the automatic labels.
        char autoIndex = '\0';
        for (int ct = 0; ct < pos.size (); ct++) {
            BoardPosition p = pos.get (ct);
            BoardItem b = item [p.getX ()] [p.getY ()];
            // Only a label object whose text is still null takes a generated label; labels that
            // already have text keep it.
            if (b.getLabel () != null && b.getLabel ().getLabel () == null) {
                b.setAutoLabel (labelSequence.getPresentation (autoIndex));
                autoIndex++;
            }
        }
        // symbols already used, pending for reuse on the other stone colors
        ArrayList<ArrayList<String>> pendingMarkup = null;
        // A reference is marked only when its point has no label, symbol or automatic label, and
        // is either empty or shows a stone without its move number.
        for (int ct = 0; ct < references.size (); ct++) {
            BoardPosition bpos = references.get (ct);
            BoardItem b = item [bpos.getX ()] [bpos.getY ()];
            BoardSetup bs = b.getStone ();
            if (b.getLabel () == null && b.getSymbol () == null && b.getAutoLabel () == null
                    && (bs == null || !b.isViewStoneNumber ())) {
                String albl = null;
                // The index selects one of three pending lists: 0 for an empty point, otherwise
                // the stone color.
                int cinx = (bs == null) ? 0 : bs.getColor ();
                // A symbol queued for this color is reused before a new one is drawn, and reusing
                // it does not advance autoIndex.
                if (pendingMarkup != null) {
                    ArrayList<String> cpend = pendingMarkup.get (cinx);
                    if (cpend != null && cpend.size () > 0) {
                        albl = cpend.get (0);
                        cpend.remove (0);
                    }
                }
                if (albl == null) {
                    albl = labelSequence.getPresentation (autoIndex);
                    // A symbol used on one color is queued for the other two lists. For example,
                    // if index k gives symbol S on a black stone, a later white reference takes S
                    // without advancing the index, while a later black reference draws index k+1.
                    if (BoardCharSequence.isAutoSymbol (albl)) {
                        if (pendingMarkup == null) {
                            pendingMarkup = new ArrayList<ArrayList<String>> ();
                            for (int cc = 0; cc < 3; cc++)
                                pendingMarkup.add (new ArrayList<String> ());
                        }
                        for (int cc = 0; cc < 3; cc++) {
                            if (cc != cinx)
                                pendingMarkup.get (cc).add (albl);
                        }
                    }
                    autoIndex++;
                }
                b.setAutoLabel (albl);
            }
        }
    }

    /**
     * This only changes anything when number scaling is on and a first move number has been
     * recorded.
     */
    public void processMoveNumbers () {
        if (getState ().isScaleNumbers ()) {
            int min = getFirstMoveNumber ();
            if (min < 9999) {
                int m = getGeneration ().getScaleNumberModulus ();
                // Rounds down to a multiple of the modulus, which must be nonzero. For example,
                // with first 57 and modulus 50, (56)/50*50 gives offset 50, so move 57 shows as 7;
                // with first 50 the offset is 0.
                setNumberOffset ((min - 1) / m * m);
            }
        }
    }

    public int getNextMoveNumberForColor (int col) {
        // A stored 0 is treated as 1. With parity kept, a color other than the expected one skips
        // a number: next 12 with black expected gives white 13.
        int nro = nextMoveNumber;
        if (nro == 0)
            nro = 1;
        else if (isKeepMoveNumberParity () && !isExpectedMoveColor (col))
            nro++;
        return nro;
    }

    public boolean isExpectedMoveColor (int col) {
        // A next color of 0 means no color is expected, so every color passes.
        if (getNextMoveColor () != 0)
            return getNextMoveColor () == col;
        return true;
    }

    public State getState () { return genState; }

    public void removeExceptions () { exceptions.clear (); }

    public void removeReferences () {
        // The position list and the object map are cleared together so they stay consistent.
        references.clear ();
        referencesCheck.clear ();
    }

    public void removeArrows () { arrows.clear (); }

    public void removeAutomaticLabel (BoardLabel label) {
        // Removes only the first label equal to this one, together with its position at the same
        // index; an unknown label is ignored.
        int inx = autoLabels.indexOf (label);
        if (inx < 0)
            return;
        autoLabels.remove (inx);
        autoPos.remove (inx);
    }

    public void removeAutomaticLabels () {
        autoLabels.clear ();
        autoPos.clear ();
    }

    public void setGameConf (GameConf g) {
        game = g;
        // The sizes are copied from the new configuration before the grid is compared against
        // them.
        sizeX = g.getXSize ();
        sizeY = g.getYSize ();
        gameBoardValid = false;
        // The grid and workStat are reallocated only when missing or when a dimension differs;
        // otherwise the existing BoardItems and their content survive, and clearContent is needed
        // to empty them.
        boolean redraw = false;
        if (boardImage == null || workStat == null)
            redraw = true;
        if (!redraw && (boardImage.length != sizeX || workStat.length != sizeX))
            redraw = true;
        if (!redraw && (boardImage [0].length != sizeY || workStat [0].length != sizeY))
            redraw = true;
        if (redraw) {
            boardImage = new BoardItem [sizeX] [sizeY];
            workStat = new int [sizeX] [sizeY];
            // Fresh arrays hold zeros, so the marker counter restarts at 0 to match.
            workUsed = 0;
            for (int x = 0; x < sizeX; x++) {
                for (int y = 0; y < sizeY; y++)
                    boardImage [x] [y] = new BoardItem ();
            }
        }
    }

    public void createReference (Object ref, BoardPosition pos) {
        // The list keeps every call, duplicates included, in order; in the map a later call for
        // the same object overwrites its position.
        references.add (pos);
        referencesCheck.put (ref, pos);
    }

    public Object getReferenceObject (BoardPosition pos) {
        // Null and pass positions give null. Otherwise the item's own reference object is
        // returned, or the position itself when the item has none.
        if (pos != null && !pos.isPass ()) {
            BoardItem item = boardImage [pos.getX ()] [pos.getY ()];
            Object ref = item.getReferenceObject ();
            if (ref != null)
                return ref;
            return pos;
        }
        return null;
    }

    public BoardItem getBoardReference (BoardPosition pos) {
        if (pos != null && !pos.isPass ()) {
            BoardItem item = boardImage [pos.getX ()] [pos.getY ()];
            // Callers receive item.clone () instead of the grid's BoardItem.
            return item.clone ();
        }
        return null;
    }

    public DiagramElements getCurrentElem () { return elements; }

    public void addComment (TextComment txt) {
        // The list is created on the first comment, so getComments returns null until then.
        if (comments == null)
            comments = new ArrayList<TextComment> ();
        comments.add (txt);
    }

    /**
     * Set the print-area attribute bit (2) on the board items; with
     * maskArea, only the points inside the print bounds keep it.
     */
    public void applyPrintBounds (boolean maskArea) {
        // The loops use the grid's own dimensions, and the OR and AND forms change only bit 2,
        // leaving the other attribute bits as they were.
        int sx = boardImage.length;
        int sy = boardImage [0].length;
        if (printBounds == null) {
            for (int cx = 0; cx < sx; cx++) {
                for (int cy = 0; cy < sy; cy++)
                    boardImage [cx] [cy].setAttributes ((short) (boardImage [cx] [cy].getAttributes () | 2));
            }
            return;
        }
        // Masking clears bit 2 everywhere and then sets it again only on the points of the print
        // area.
        if (maskArea) {
            for (int cx = 0; cx < sx; cx++) {
                for (int cy = 0; cy < sy; cy++)
                    boardImage [cx] [cy].setAttributes ((short) (boardImage [cx] [cy].getAttributes () & ~2));
            }
            Set<BoardPosition> pnts = printBounds.getPointSet ();
            for (BoardPosition pos : pnts)
                boardImage [pos.getX ()] [pos.getY ()]
                        .setAttributes ((short) (boardImage [pos.getX ()] [pos.getY ()].getAttributes () | 2));
        }
        else {
            for (int cx = 0; cx < sx; cx++) {
                for (int cy = 0; cy < sy; cy++)
                    boardImage [cx] [cy].setAttributes ((short) (boardImage [cx] [cy].getAttributes () | 2));
            }
        }
    }

    public void setGameInfoNode (Node infoNode) {
        gameInfoNode = infoNode;
        // infoNode must not be null; its value for the game-info family is cast to ValueInfo.
        gameInfo = (ValueInfo) infoNode.getFamilyValue (FamilyInfo.getFamilyInfo ());
    }

    /**
     * The diagram has a next move number for constructing proper figures.
     */
    private @Getter @Setter int nextMoveNumber = 1;
    /**
     * The diagram has a current move color for constructing proper figures.
     * 0 for no particular color.
     */
    private @Getter @Setter int nextMoveColor = 0;
    /**
     * flag for keeping parity
     */
    private @Getter @Setter boolean keepMoveNumberParity = false;

    /**
     * Total number of black and white prisoners so far.
     */
    private @Getter @Setter int
            whitePrisoners, blackPrisoners;
    /**
     * Total number of black and white pass moves so far.
     */
    private @Getter @Setter int
            whitePass, blackPass;
    /**
     * The offset (subtracted amount) of move numbers to be actually shown
     * to the user.
     */
    private @Getter @Setter int numberOffset;
    /**
     * The automatic labels, parallel to autoPos.
     */
    private final ArrayList<BoardLabel> autoLabels =
            new ArrayList<BoardLabel> ();
    /**
     * The list of BoardPositions that require automatically generated
     * labels.
     */
    private final @Getter ArrayList<BoardPosition> autoPos =
            new ArrayList<BoardPosition> ();
    /**
     * The list of arrows (always automatic) that have appeared on
     * the board in the relevant part of the game tree.
     */
    private final @Getter ArrayList<BoardArrow> arrows =
            new ArrayList<BoardArrow> ();
    /**
     * The list of exceptional conditions discovered in constructing
     * figures from the game tree.
     */
    private final @Getter ArrayList<BoardException> exceptions =
            new ArrayList<BoardException> ();
    /**
     * The list of previously referenced BoardPositions.
     */
    private final ArrayList<BoardPosition> references =
            new ArrayList<BoardPosition>();
    /**
     * Maps each referenced object to its point, filled together with references by
     * createReference.
     */
    private final HashMap<Object, BoardPosition> referencesCheck =
            new HashMap<Object, BoardPosition> ();

    /**
     * The node which most immediately specifies the
     * diagram for which this is the board state.
     */
    private @Getter @Setter Node figureNode;
    // replacement title text for the diagram
    private @Getter @Setter String diagramTitle;
    /**
     * primary name for export of diagram
     */
    private @Getter @Setter String exportName;
    /**
     * The comment properties associated with the relevant part of
     * the game tree.
     */
    private @Getter ArrayList<TextComment> comments;

    /**
     * Set only through setGameInfoNode, together with gameInfo.
     */
    private @Getter Node gameInfoNode;
    /**
     * The property values for general game information.
     */
    private @Getter ValueInfo gameInfo;
    /**
     * Range of move numbers shown in the diagram.
     */
    private @Getter @Setter int firstMoveNumber = 9999, lastMoveNumber = -1;

    public boolean isMoveNumberSet () {
        // With the defaults 9999 and -1 this is false; it becomes true once the first number is at
        // or below the last, as with 1 and 1.
        return firstMoveNumber <= lastMoveNumber;
    }

    /**
     * range of the displayed board; null for none
     */
    private @Getter @Setter BoardArea  printBounds;
    /**
     * flag that the print area is applied to the board area
     */
    private @Getter @Setter boolean printAreaApplied;
    /**
     * Supplies label text by index for generateAutoLabels, which throws NullPointerException while
     * it is null.
     */
    private @Getter @Setter CharacterSequence labelSequence;
    /**
     * Generation state for this diagram.
     */
    private final State genState = new State (this);
    /**
     * This node in the game record is the one which generated
     * the diagram.
     */
    private @Getter @Setter Node lastNode;
    /**
     * The last move in the current game line.
     */
    private @Getter @Setter Node lastMove;
    /**
     * The previous move in the current game line.
     */
    private @Getter @Setter Node previousMove;
    /**
     * The node in the current game line associated with any change
     * in setup properties.
     */
    private @Getter @Setter Node lastSetup;
    /**
     * Per-node sets of stones removed by captures, cleared by clearContent.
     */
    private final MultivaluedHashMap<Node, BoardSetup> allCaptured =
            new MultivaluedHashMap<Node, BoardSetup> ();

    public Set<BoardSetup> createCapturedFor (Node n) {
        // An existing set is returned as is; otherwise a new insertion-ordered set is registered
        // for the node, so the caller's additions land in the map.
        Set<BoardSetup> cap = allCaptured.get (n);
        if (cap != null)
            return cap;
        LinkedHashSet<BoardSetup> lsh = new LinkedHashSet<BoardSetup> ();
        allCaptured.put (n, lsh);
        return lsh;
    }
    /**
     * Returns null if createCapturedFor was never called for the last node.
     */
    public Set<BoardSetup> getLastCaptured () { return allCaptured.get (getLastNode ()); }
    public MultivaluedHashMap<Node, BoardSetup> getAllCaptured () { return allCaptured; }

    /**
     * Color of the previous move color played.
     */
    private @Getter @Setter int lastColor;
    /**
     * A null filter lets every exception through to the list.
     */
    private @Getter @Setter ExceptionFilter exceptionFilter;

    public boolean isLegal (int color, BoardPosition pos) {
        // The cheap grid check comes first, so an occupied point or a grid suicide fails without
        // rebuilding the GroupBoard.
        if (!isValid (color, pos)) return false;
        updateGame ();
        // When the color is not the GroupBoard's next player, the opponent-move test is used
        // instead of the normal one.
        if (gameBoard.getNextToPlay () != color)
            return gameBoard.isOpponentLegalMove (pos);
        return gameBoard.isLegalMove (pos);
    }

    public boolean isLegal (BoardPosition pos) {
        // Uses the diagram's next move color, which may be 0 when no color is expected.
        return isLegal (getNextMoveColor (), pos);
    }

    public boolean isValid (int color, int x, int y) {
        // An occupied point is never valid; an empty point is valid unless the move would be
        // suicide.
        if (boardImage [x] [y].getStone () != null)
            return false;
        return !isSuicide (color, x, y);
    }
    public boolean isValid (int color, BoardPosition pos) {
        // A pass is always valid and skips the grid checks.
        return pos.isPass () || isValid (color, pos.getX (), pos.getY ());
    }

    public boolean isSuicide (int color, int x, int y) {
        // Temporarily changes the grid, so the whole test holds the grid lock.
        synchronized (boardImage) {
            // An occupied point is reported as not suicide; isValid rejects it separately.
            if (boardImage [x] [y].getStone () != null)
                return false;
            initWorkStat();
            try {
                // Places a temporary stone, which the finally block removes even if a search
                // throws.
                boardImage [x] [y].setStone (new BoardSetup (color, BoardPosition.getPosition (x, y)));
                // If the new stone's group reaches an empty point, the move is not suicide.
                if (getGroup (color, x, y))
                    return false;
                int oppoColor = SGFUtil.getAlternateColor (color);
                // Each neighbor search needs a fresh marker pass, so workUsed advances by two
                // before each one; otherwise marks from the previous search would read as already
                // visited.
                workUsed += 2;
                // isLiberty is true only when the opponent group next to the point has no liberty,
                // so capturing it saves the move.
                if ((x > 0) && isLiberty (oppoColor, x - 1, y))
                    return false;
                workUsed += 2;
                if ((x < sizeX - 1) && isLiberty (oppoColor, x + 1, y))
                    return false;
                workUsed += 2;
                if ((y > 0) && isLiberty (oppoColor, x, y - 1))
                    return false;
                workUsed += 2;
                if ((y < sizeY - 1) && isLiberty (oppoColor, x, y + 1))
                    return false;
                return true;
            } finally {
                boardImage [x] [y].setStone (null);
                workUsed += 2;
            }
        }

    }
    public boolean isSuicide (int color, BoardPosition pos) {
        return isSuicide (color, pos.getX (), pos.getY ());
    }

    private int captureCount;
    private BoardPosition koPosition;

    public BoardPosition captureMoves (int x, int y, boolean removeSuicide, Set<BoardSetup> captured) {
        BoardPosition koPos;
        synchronized (boardImage) {
            // The point must hold a stone; its color is skipped in the four neighbor checks, so
            // only other-colored groups can be captured.
            int ignoreColor = boardImage [x] [y].getStone ().getColor ();
            captureCount = 0;
            koPosition = null;
            captureGroup (x - 1, y, ignoreColor, true, captured);
            captureGroup (x + 1, y, ignoreColor, true, captured);
            captureGroup (x, y - 1, ignoreColor, true, captured);
            captureGroup (x, y + 1, ignoreColor, true, captured);
            // A ko point exists only when exactly one stone was captured in total: two
            // single-stone captures give a count of 2 and no ko. The count is taken before the
            // own-group check, so a suicide does not affect it.
            koPos = (captureCount == 1) ? koPosition : null;
            // With ignoreColor 0, the new stone's own group is checked last and removed only if it
            // has no liberty and removeSuicide is true.
            captureGroup (x, y, 0, removeSuicide, captured);
        }
        return koPos;
    }
    private void captureGroup (int x, int y, int ignoreColor, boolean removeGrp, Set<BoardSetup> captured) {
        // Off-board and empty neighbors are ignored, so callers may pass coordinates one step
        // outside the board.
        if ((x < 0) || (x >= sizeX) || (y < 0) || (y >= sizeY))
            return;
        BoardSetup m = boardImage [x] [y].getStone ();
        if (m == null)
            return;
        int color = m.getColor ();
        if (color == ignoreColor) return;
        initWorkStat();
        try {
            // Only a false result guarantees that getGroup marked the whole group, so the removal
            // scan below sees every stone.
            if (!getGroup (color, x, y)) {
                if (removeGrp) {
                    for (int cx = 0; cx < sizeX; cx++) {
                        for (int cy = 0; cy < sizeY; cy++) {
                            // Stones marked workUsed + 1 in this pass are exactly the group just
                            // searched.
                            if (workStat[cx][cy] == workUsed + 1) {
                                // A captured color 1 stone adds to blackPrisoners; any other color
                                // adds to whitePrisoners.
                                if (boardImage [cx] [cy].getStone ().getColor () == 1)
                                    blackPrisoners++;
                                else
                                    whitePrisoners++;
                                captureCount++;
                                if ((captureCount == 1)) koPosition = BoardPosition.getPosition (cx, cy);
                                if (captured != null)
                                    captured.add (boardImage [cx] [cy].getStone ());
                                boardImage [cx] [cy].setStone (null);
                                // A removed point also stops showing a move number.
                                boardImage [cx] [cy].setViewStoneNumber(false);
                            }
                        }
                    }
                }
            }
        } finally {
            // Retires this pass's marks before the next search.
            workUsed += 2;
        }
    }
    /**
     * Marker array with the grid's shape. A value above workUsed means visited in the current
     * pass: workUsed + 1 marks a group stone and workUsed + 2 an empty point.
     */
    private int[][] workStat;
    private int workUsed = 0;

    private boolean getGroup (int color, int x, int y) {
        if ((x < 0) || (x >= sizeX) || (y < 0) || (y >= sizeY))
            return false;
        // Prevents revisiting within one pass, which also stops the recursion from looping around
        // the group.
        if (workStat [x] [y] > workUsed) return false; // already visited in this pass
        BoardSetup m = boardImage [x] [y].getStone ();
        // An empty starting point counts as a liberty.
        if (m == null) {
            workStat [x] [y] = workUsed + 2;
            return true;
        }
        else if (m.getColor ()  == color) {
            workStat [x] [y] = workUsed + 1;
            // Adjacent empty points are checked before recursing, so the search stops at the first
            // liberty and may leave part of the group unmarked.
            if ((x > 0) && (boardImage [x - 1] [y].getStone () == null)) return true;
            if ((x < sizeX - 1) && (boardImage [x + 1] [y].getStone () == null)) return true;
            if ((y > 0) && (boardImage [x] [y - 1].getStone () == null)) return true;
            if ((y < sizeY - 1) && (boardImage [x] [y + 1].getStone () == null)) return true;
            if (getGroup (color, x - 1, y)) return true;
            if (getGroup (color, x + 1, y)) return true;
            if (getGroup (color, x, y - 1)) return true;
            if (getGroup (color, x, y + 1)) return true;
        }
        // An other-colored stone gives false without being marked.
        return false;
    }
    private boolean isLiberty (int color, int x, int y) {
        BoardSetup m = boardImage [x] [y].getStone ();
        // Empty gives true and a stone of another color gives false. For the given color, the
        // result is true only when that stone's group has no liberty.
        if (m == null) return true;
        if (m.getColor () != color) return false;
        return !getGroup (color, x, y);
    }
    private void initWorkStat () {
        // Zeroes the array once the counter passes 10000, so marker values stay small; between
        // resets, old marks are made stale by advancing workUsed.
        if (workUsed > 10000) {
            for (int cx = 0; cx < sizeX; cx++) {
                for (int cy = 0; cy < sizeY; cy++)
                    workStat [cx] [cy] = 0;
            }
            workUsed = 0;
        }
    }

    private HashSet<BoardPosition> createWorkStatSet () {
        HashSet<BoardPosition> res = new HashSet<BoardPosition> ();
        for (int cx = 0; cx < sizeX; cx++) {
            int[] a = workStat [cx];
            for (int cy = 0; cy < sizeY; cy++) {
                int v = a [cy];
                if (v > 0) {
                    res.add (BoardPosition.getPosition (cx, cy));
                    // Raises workUsed above every mark left by getStoneSet, so later getGroup
                    // passes treat those marks as stale.
                    workUsed = Math.max (v + 1, workUsed);
                }
            }
        }
        return res;
    }

    public interface PositionFilter {
        /**
         * initialize is called once with the start point before the search; accept is then asked
         * for each point reached, with leftX and leftY counting horizontal and vertical steps,
         * each starting at 1.
         */
        public void initialize (BoardItem item, int x, int y);
        public boolean accept (BoardItem item, int x, int y, int leftX, int leftY);
    }

    /**
     * Get a connected set of positions accepted by the filter.
     */
    public Set<BoardPosition> getStoneSet (PositionFilter filter, int x, int y) {
        // The full zeroing here sets up the distance marks used by getGroupAll, which need 0 to
        // mean unvisited.
        synchronized (boardImage) {
            for (int cx = 0; cx < sizeX; cx++) {
                for (int cy = 0; cy < sizeY; cy++)
                    workStat [cx] [cy] = 0;
            }
            workUsed = 0;
            filter.initialize (boardImage [x] [y], x, y);
            Set<BoardPosition> res;
            try {
                // The start point begins at 1 and 1, so it is marked 2, and each step adds one.
                getGroupAll (filter, x, y, 1, 1);
            } finally {
                // The set is built even when the filter throws, so workUsed is raised in either
                // case.
                res = createWorkStatSet ();
            }
            return res;
        }
    }

    public Set<BoardPosition> getStoneSet (PositionFilter filter, BoardPosition pos) {
        return getStoneSet (filter, pos.getX (), pos.getY ());
    }

    private void getGroupAll (PositionFilter filter, int x, int y, int leftX, int leftY) {
        if ((x < 0) || (x >= sizeX) || (y < 0) || (y >= sizeY)) return;
        // A point is skipped when it already has a mark no larger than the new path length. A
        // rejected point holds -1, so it is never asked again, while an accepted point reached
        // later by a shorter path is rechecked.
        if ((workStat [x] [y] != 0) && (workStat [x] [y] <= leftX + leftY))
            return;
        // Marked -1 before the filter is asked, so the point is rejected and excluded from the
        // result unless it is accepted.
        workStat [x] [y] = -1;
        if (!filter.accept (boardImage [x] [y], x, y, leftX, leftY))
            return;
        workStat [x] [y] = leftX + leftY;
        // recurse in 4 directions
        getGroupAll (filter, x - 1, y, leftX + 1, leftY);
        getGroupAll (filter, x + 1, y, leftX + 1, leftY);
        getGroupAll (filter, x, y - 1, leftX, leftY + 1);
        getGroupAll (filter, x, y + 1, leftX, leftY + 1);
    }

    /**
     * Collects the on-board orthogonal neighbors of every input point; the result can still
     * contain input points.
     */
    private Set<BoardPosition> expandNeighborhood (Set<BoardPosition> pos) {
        HashSet<BoardPosition> res = new HashSet<BoardPosition> ();
        for (BoardPosition p : pos) {
            int x = p.getX (), y = p.getY ();
            if (x > 0) res.add (BoardPosition.getPosition (x - 1, y));
            if (y > 0) res.add (BoardPosition.getPosition (x, y - 1));
            if (x < sizeX - 1) res.add (BoardPosition.getPosition (x + 1, y));
            if (y < sizeY - 1) res.add (BoardPosition.getPosition (x, y + 1));
        }
        return res;
    }

    public Set<BoardPosition> getNeighborhood (Set<BoardPosition> pos) {
        Set<BoardPosition> res = expandNeighborhood (pos);
        // Leaves only the surrounding ring. For example, {(0,0)} gives {(1,0), (0,1)}.
        res.removeAll (pos);
        return res;
    }

    public Set<BoardSetup> getMoves () {
        // Gathers every stone on the grid into a HashSet.
        Set<BoardSetup> moves = new HashSet<BoardSetup> ();
        for (int cx = 0; cx < sizeX; cx++) {
            for (int cy = 0; cy < sizeY; cy++) {
                BoardSetup s = boardImage [cx] [cy].getStone ();
                if (s != null)
                    moves.add (s);
            }
        }
        return moves;
    }

    /**
     * get a BoardItem containing the given board object
     */
    public BoardItem findBoardObject (BoardObject obj) {
        BoardPosition pos = obj.getPosition ();
        if (pos.isBoard ()) {
            BoardItem item = boardImage [pos.getX ()] [pos.getY ()];
            // The grid item is returned only when it already holds this object.
            if (item.hasBoardObject (obj))
                return item;
        }
        // Otherwise a new BoardItem holding only the object is returned; it is not placed on the
        // grid.
        BoardItem item = new BoardItem ();
        item.addBoardObject (obj);
        return item;
    }

    public boolean movesEqual (Diagram d) {
        // Differing sizes compare unequal. Only stones are compared, not labels, numbers or other
        // diagram state.
        if ((d.getXSize () == getXSize ()) && (d.getYSize () == getYSize ())) {
            for (int cx = 0; cx < sizeX; cx++) {
                for (int cy = 0; cy < sizeY; cy++) {
                    BoardSetup s1 = boardImage [cx] [cy].getStone ();
                    BoardSetup s2 = d.boardImage [cx] [cy].getStone ();
                    // Stones match when their positions are the same object and their colors
                    // are the same.
                    if (s1 != s2) {
                        if (s1 == null) {
                            if (s2 != null)
                                return false;
                        }
                        else if ((s2 == null) ||
                                (s1.getPosition () != s2.getPosition ()) ||
                                (s1.getColor () != s2.getColor ()))
                            return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public String getLocationText (BoardViewOptions opts, BoardPosition pos) {
        // The Japanese-coordinate option of the view decides the coordinate style.
        return SgfTextUtil.getLocationText (this, pos,
                opts.isCoordinateJapanese ());
    }

    public String getReferenceString (BoardViewOptions opts, Object obj, boolean longForm) {
        if (obj == null)
            return null;
        if (obj instanceof BoardMove) {
            BoardMove bm = (BoardMove) obj;
            // Move numbers are shown after subtracting the offset: cached number 57 with offset 50
            // gives a reference to move 7.
            if (longForm)
                return SgfTextUtil.getMoveReferenceLong (bm.getColor(), bm.getCachedNumber () - getNumberOffset());
            else
                return SgfTextUtil.getMoveReference (bm.getColor (), bm.getCachedNumber () - getNumberOffset ());
        }
        else if (obj instanceof BoardSetup) {
            BoardSetup bs = (BoardSetup) obj;
            return getLocationText (opts, bs.getPosition ());
        }
        else if (obj instanceof BoardLabel) {
            BoardLabel l = (BoardLabel) obj;
            // A label yields its own text, which may be null.
            return l.getLabel ();
        }
        else if (obj instanceof BoardPosition) {
            BoardPosition pos = (BoardPosition) obj;
            return getLocationText (opts, pos);
        }
        else
            return obj.toString ();
    }

    public String getReferenceString (BoardViewOptions opts, Object obj) {
        // The short form is the default.
        return getReferenceString (opts, obj, false);
    }

    /**
     * Get an ASCII image of the board; boardArea is the part
     * shaded with dots to indicate print region.
     * @param area - BoardArea to shade
     * @return diagram image
     */
    public String asciiBoard (BoardArea area) {
        StringBuilder sb = new StringBuilder ();
        // Writes one line per row, starting with a two-digit row index and a space.
        for (int y = 0; y < sizeY; ++ y) {
            sb.append (String.format ("%2d ", y));
            for (int x = 0; x < sizeX; ++x) {
                BoardItem item = boardImage [x] [y];
                // Each point takes two characters: '.' if it lies in the area, otherwise a space,
                // followed by the stone character.
                if (area != null && area.isIncluded (x, y))
                    sb.append (".");
                else
                    sb.append (" ");
                if (item.getStone () != null) {
                    switch (item.getStone ().getColor ()) {
                        case 1:
                            sb.append ("#");
                            break;
                        case 2:
                            sb.append ("O");
                            break;
                        case 0:
                            sb.append ("-");
                            break;
                    }
                }
                else
                    sb.append (" ");
            }
            sb.append ("\n");
        }
        // The image ends with one extra blank line after the last row.
        sb.append ("\n");
        return sb.toString ();
    }

    /**
     * Draws the board without any shaded area.
     */
    public String asciiBoard () { return asciiBoard (null); }
}
