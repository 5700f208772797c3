/*
 * Tracks one game against the engine on top of an SGF game tree, keeping derived state (colors,
 * last move, pass count, side to move, version counter, atarigo rule) in fields next to the tree
 * itself. Static helpers read that data back out of the first game-info node's custom text values
 * and from unknown properties on the main line. Constructors and loaders first attach a game
 * through setFile/setGame, which rebuilds level, colors and rule, then either write fresh game
 * info (initGameData) or rebuild move state from the tree (reconstructGameState). Moves, results,
 * marks, hints and territory are written through a background editor that is always committed in a
 * finally block.
 */
package net.alromex.engine.levels;

import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.java.Log;

import net.alromex.protocols.json.play.GameParameters;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.GameDate;
import net.alromex.sgf.property.GameResult;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.property.ValueUnknown;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;
import net.alromex.util.GsonHelpers;

@Log
public class AttemptGameState
{
    /**
     * Written to the GWRIGI game-info value by initGameData and read back by loadSGF; may be null
     * for a file that carries no such value.
     */
    private @Getter UUID guid;

    private @Getter LevelSpec levelSpec;
    @Getter GameLevel level;

    /**
     * Set by every mutating method and by setGame; only cleared by subclasses through
     * clearModified.
     */
    private @Getter boolean modified;

    private @Getter SGFFile file;
    private @Getter Game game;

    private @Getter int boardSize;

	/**
	 * Only ever switched on: detectRule sets it when the game's rule is atarigo, and initGameData
	 * copies it from an explicit rule.
	 */
	private @Getter boolean atarigo;
	private @Getter int atariCapture;

	private @Getter @Setter boolean hints;

    private @Getter int engineColor;
    private @Getter int humanColor;

	/**
	 * Version counter kept in sync with the game-info node; addMove and undoMove first raise it to
	 * at least the last move number, then add one.
	 */
	private @Getter int gameVersion;
	/**
	 * Color numbers follow the game info written below: 1 is black and 2 is white, so black moves
	 * first by default.
	 */
	private @Getter int nextToPlay= 1;
    private @Getter int passCount;

	private @Getter BoardMove lastMove;

	/**
	 * Pending hint positions; addMove discards them, and commitGetHintPositions turns them into
	 * "?" labels and then clears them.
	 */
	private @Getter @Setter List<BoardPosition> lastHints= null;

	/**
	 * Seki stones and dead stones are supplied from outside and only consumed by
	 * updateMarkedTerritory.
	 */
	private final ArrayList<BoardPosition> sekiStones= new ArrayList<BoardPosition>();
	private final ArrayList<BoardPosition> deadStones= new ArrayList<BoardPosition>();

    /**
     * Shared view cursor, created lazily in setGame; getCurrentDiagram moves it to the last
     * main-line node before each use.
     */
    private GameCursor cursor;

    /**
     * Key of the unknown property that stores the engine state string on a main-line node.
     */
    public static final String ENGINESTATE_PROPERTY= "GWREST";

    public static UUID getGameGuid(Game g)
    {
    	// Null when there is no game info or no such value; a present but malformed value makes
    	// UUID.fromString throw.
    	String id= getGameinfoValue(g, "GWRIGI");

    	if (id != null) return UUID.fromString(id);
    	return null;
    }

    public static LevelSpec getGameLevelSpec(Game g)
    {
    	// The GWRIGP value is tried first, and the GWRIEL value is only a fallback; initGameData
    	// writes both, from toString and toStringCompat.
    	String spec= getGameinfoValue(g, "GWRIGP");

    	if (spec != null && spec.length() > 0) return new LevelSpec(spec);

    	spec= getGameinfoValue(g, "GWRIEL");

    	if (spec != null && spec.length() > 0) return new LevelSpec(spec);
    	return null;
    }

    /**
     * Resolves the engine color in priority order: level parameters (the opposite of the human
     * color), then the GWRIEC value "b"/"w" in any case, then which player name starts with the
     * engine's name prefix, and finally 0 for unknown.
     */
    public static int getEngineColor(Game g)
    {
       LevelSpec ls= getGameLevelSpec(g);

       if (ls != null)
       {
          GameParameters gpar= ls.getLevel().getParams();

          if (gpar != null) return SGFUtil.swapColor(gpar.getHumanColor());
       }

       ValueInfo info= g.getFirstGameinfo();

       if (info != null)
       {
          String c= info.getTextValues().get("GWRIEC"); // first look into custom property value
          if (c != null)
          {
              if (c.equalsIgnoreCase("b")) return 1;
              if (c.equalsIgnoreCase("w")) return 2;
          }

          // otherwise look at player names
          if (info.getBlackPlayer().toLowerCase().startsWith("hactar")) return 1;
          if (info.getWhitePlayer().toLowerCase().startsWith("hactar")) return 2;
        }
        return 0;
    }

    public static int getHumanColor(Game g)
    {
        return SGFUtil.getAlternateColor(getEngineColor(g));
    }

    public static GameRule getRule(Game g)
	{
       ValueInfo info= g.getFirstGameinfo();
       if (info != null) return info.getRules();
       return null;
	}

    /**
     * Scans main-line nodes from the last to the first, so the most recent stored state wins;
     * returns an empty string rather than null when no node has one.
     */
    public static String getLastEngineState(Game g)
    {
        Variation root= g.getRoot();
        for (int ct= root.getChildCount()-1; ct >= 0; ct--)
        {
            String s= getUnknown(root.getNodeAt(ct), ENGINESTATE_PROPERTY);
            if (s != null) return s;
        }
        return "";
    }

	public static int getGameVersion(Game g)
	{
        ValueInfo info= g.getFirstGameinfo();
        if (info != null) return info.getGameVersion();
        return 0;
	}

    /**
     * Parses the GWREPA JSON value; parse errors are logged and turned into null, just like a
     * missing value.
     */
    public static EngineGameSettings getEngineParameters(Game g)
    {
        String par= getGameinfoValue(g, "GWREPA");
        if (par == null) return null;
        try
        {
            return GsonHelpers.fromJson(par, EngineGameSettings.class);
        }
        catch (JsonParseException ex)
        {
            log.log(Level.WARNING, "Invalid engine parameters ", ex);
            return null;
        }
    }

    public static void setEngineParameters(Game g, EngineGameSettings p)
    {
        // Creates the game info on the first game-info node if needed and commits even when
        // serialization throws.
        GameEditor edit= g.getBackgroundEditor();
        try
        {
            Node n= g.getFirstGameinfoNode();
            ValueInfo info= edit.editCreateInfo(n);
            info.getTextValues().put("GWREPA", GsonHelpers.toJson(p));
            edit.editProperty(n, info);
        }
        finally { edit.commit(); }
    }

	public static AttemptGameState createAtarigo(LevelSpec spec, String nickName, GameParameters par)
	{
	    // The engine takes the color opposite to the human color from the parameters.
	    int ecolor= SGFUtil.swapColor(par.getHumanColor());
		return new AttemptGameState(spec, nickName, ecolor, par.getBoardsize(), par.getAtarigoMoves());
	}

	public AttemptGameState(LevelSpec spec)
	{
	    setLevelSpec(spec);
	}

    public AttemptGameState(LevelBase spec, SGFFile f, int engineCol)
    {
        // Works on a copy of the spec, so later changes here do not leak back into the caller's
        // level object.
        if (spec != null) setLevelSpec(spec.getSpecCopy());

        if (f != null)
        {
            setFile(f);
            initGameData(null, null, null);
        }

        // Set after setFile, so it reflects a level spec found in the game itself, which overrides
        // the passed one inside setGame.
        this.level= levelSpec.getLevel();

        // only set the engine color if it is not yet known
        if (spec != null && getHumanColor() == 0) setEngineColor(engineCol);
    }

    public AttemptGameState(LevelBase spec, int engineCol)
    {
        this(spec, null, engineCol);
    }

    public AttemptGameState(SGFFile f)
    {
        loadSGF(f);
    }

    protected AttemptGameState(UUID id)
    {
    	this.guid= id;
    }

    /**
     * Builds a fresh atarigo game: new guid, square board of the given size, and an atarigo rule
     * whose capture target is also cached in atariCapture.
     */
    public AttemptGameState(LevelBase spec, String name, int engineColor, int size, int capture)
    {
        setLevelSpec(spec.getSpecCopy());

       	this.guid= UUID.randomUUID();

       	this.boardSize= size;
       	this.atariCapture= capture;
        setEngineColor(engineColor);

        setGame(new Game(boardSize, boardSize));

        initGameData(name, null, GameRule.createAtarigo(atariCapture));
    }

    public void setGame(Game g)
    {
    	// The cursor outlives game replacement; only its game is swapped, at the end, after colors
    	// and rule are detected.
    	if (cursor == null) cursor= new GameCursor();

    	this.game= g;

    	LevelSpec spec= getGameLevelSpec(game);
    	// A level spec stored in the game replaces the current one, which also changes level and
    	// therefore what detectColors uses.
    	if (spec != null) setLevelSpec(spec);

        detectColors();
        detectRule();

        modified();
        cursor.setGame(game);
    }

    public void setFile(SGFFile f)
    {
        this.file= f;
        if (f == null) setGame(null);
        else setGame(f.getGame(0));
    }

    protected void modified()
    {
        this.modified= true;
    }

    protected void clearModified()
    {
        this.modified= false;
    }

    private void setLevelSpec(LevelSpec s)
    {
    	this.levelSpec= s;
    	this.level= levelSpec.getLevel();
    }

    public int getLevelNro()
    {
        return levelSpec.getLevelNro();
    }

    public void loadSGF(SGFFile f)
    {
    	setFile(f);

        // Taken from the loaded file's game info, so an existing game keeps its identity; unlike
        // the template and parameter paths no new guid is created.
        this.guid= getGameGuid(game);

    	// State is rebuilt from the tree instead of being written to it, so the file's game info
    	// stays untouched.
    	reconstructGameState();
    }

    public void loadTemplate(String name, String clientId, SGFFile f)
    {
        // this is a new template based SGF file so reset guid
        this.guid= UUID.randomUUID();

        setFile(f);
        initGameData(name, clientId, null);
    }

    // new game built from the level parameters, so reset guid
    public void createFromParameters(String name, String clientId)
    {
        this.guid= UUID.randomUUID();

        GameParameters pars= level.getParams();
        int boardsize= pars.getBoardsize();

        Game g= new Game(boardsize, boardsize);
        // The color set here is recomputed by setFile/setGame through detectColors, which also
        // prefers level parameters.
        setEngineColor(SGFUtil.swapColor(pars.getHumanColor()));

        // Try-with-resources closes the editor, which here plays the role of the explicit commit
        // used elsewhere.
        try (GameEditor editor= g.getBackgroundEditor())
        {
            Node rootNode= g.getRootNode();

            ValueInfo info= editor.editCreateInfo(rootNode);

            // A handicap of 1 is recorded in the game info but places no stones; stones are only
            // added from 2 upward.
            if (pars.getHandicap() > 0)
            {
                info.setHandicap(pars.getHandicap());

                if (pars.getHandicap() > 1)
                {
                    editor.editAddBoardObject(rootNode,
                        g.handicapStones(13, pars.getHandicap()));
                }
            }

            // Komi is kept doubled in the parameters, e.g. a stored 13 becomes 6.5 here.
            info.setKomi(pars.getKomi2() / 2.0);
        }

        setFile(new SGFFile(g));

        initGameData(name, clientId, null);
    }

    private void detectRule()
    {
        // detect atarigo setup
        GameRule rule= getRule(game);
        // A non-atarigo rule leaves earlier atarigo settings untouched instead of resetting them.
        if (rule != null && rule.isAtarigo())
        {
            this.atarigo= true;
            this.atariCapture= rule.getAtarigoCapture();
        }
    }

    private void detectColors()
    {
        // Level parameters win over anything recorded in the game; only without them does the
        // game's own info decide.
        if (level != null && level.getParams() != null)
        {
           setEngineColor(SGFUtil.swapColor(level.getParams().getHumanColor()));
        }
        else setEngineColor(getEngineColor(game));
    }

	private void initGameData(String human, String clientId, GameRule rule)
	{
		Node n= getGame().getRootNode();
		GameEditor edit= getGame().getBackgroundEditor();

		try
        {
            // Editing starts on the root node, and a missing game info is created so the root
            // always ends up carrying one.
            edit.editPropertyEditStart(n);

            ValueInfo info= n.getValueInfo();
            if (info == null) info= new ValueInfo();

            String hactar="Hactar";

	        int ecolor= getEngineColor();

	        // set player info
	        if (ecolor == 2)
	        {
		        info.setWhitePlayer(hactar);
		        info.setBlackPlayer(human);
                info.getTextValues().put("GWRIEC", "w");
	        }
	        else
            if (ecolor == 1)
	        {
		        info.setWhitePlayer(human);
		        info.setBlackPlayer(hactar);
                info.getTextValues().put("GWRIEC", "b");
	        }

            info.setDate(new GameDate(new Date()));

            if (levelSpec != null)
            {
                info.getTextValues().put("GWRIGP",  levelSpec.toString());
                info.getTextValues().put("GWRIEL",  levelSpec.toStringCompat());
            }

            if (guid != null) info.getTextValues().put("GWRIGI",  guid.toString());
            if (clientId != null) info.getTextValues().put("GWRICI", clientId);

            // Only an explicit rule updates the atarigo fields and the stored rule; null keeps
            // whatever the game already holds.
            if (rule != null)
            {
            	this.atarigo= rule.isAtarigo();
            	this.atariCapture= rule.getAtarigoCapture();
                info.setRules(rule);
            }

            info.setGameVersion(gameVersion);
            edit.editProperty(n, info);
	    } finally { edit.commit(); }
	}

	public String getResultString()
	{
		Node n= game.getFirstGameinfoNode();
		return n.getValueInfo().getResultRaw();
	}

	public GameResult getResult()
	{
	    Node n= game.getFirstGameinfoNode();
		return n.getValueInfo().getResult();
	}

	public boolean hasResult()
	{
        GameResult res= getResult();
		return (( res != null ) && res.hasResult());
	}

	/**
	 * Reads prisoner counts from the diagram at the last main-line node; 1 once the black count
	 * reaches atariCapture, -1 once the white count does, black checked first. With atariCapture 1
	 * and one black prisoner the result is 1.
	 */
	public int atarigoScore()
	{
		Variation root= game.getRoot();
		Node n= root.getLastNode();

		Diagram d= cursor.getCurrentDiagramFor(n);

        int wp= d.getWhitePrisoners();
        int bp= d.getBlackPrisoners();

        if ( bp >= atariCapture ) return 1;
        if ( wp >= atariCapture ) return -1;
        return 0;
	}

	// stop immediately if atarigo rule and finished
	public boolean gameEnded()
	{
        // In atarigo the game ends as soon as either side reaches the capture target; pass
        // counting and results are ignored.
        if (atarigo) return atarigoScore() != 0;

        int passes= 0;

        Variation root= game.getRoot();

        // Walks back from the last node to index 1, stopping at the first real move or at a setup
        // with stones. Two trailing passes end the game: for moves ..., D4, pass, pass the counter
        // reaches 2 and it returns true.
        for (int ct= root.getChildCount()-1; ct > 0; ct--)
        {
            Node n= root.getNodeAt(ct);

            ValueMove move= n.getValueMove();
            if ((move != null) && (move.getMove() != null))
            {
                if (!move.getMove().getPosition().isPass()) break;
                if (++passes > 1) return true;
            }

            ValueSetup setup= n.getValueSetup();
            if ((setup != null) && (setup.getMove() != null)
                && (!setup.getMove().isEmpty()))
            break;
        }

        // Without consecutive passes the game is over only when a result is recorded, or when
        // there is no game info at all.
        if (game.getFirstGameinfo() == null) return true;
		return hasResult();
	}

	public int getLastMoveNumber()
	{
	    return (lastMove != null ? lastMove.getCachedNumber() : 0);
	}

	public String getLastEngineState()
    {
        return getLastEngineState(game);
    }

    public void setLastEngineState(String stat)
    {
        // Null or empty states are ignored, so an earlier stored state is never overwritten with
        // nothing.
        if (stat == null || stat.length() == 0) return;
        GameEditor edit= game.getBackgroundEditor();

        try
        {
            // The state is attached to the current last node, which is why getLastEngineState
            // scans backward.
            Node n= game.getRoot().getLastNode();

            ValueUnknown vu= n.getValueUnknown();
            if (vu == null) vu= new ValueUnknown();

            vu.getTextValues().put(ENGINESTATE_PROPERTY, stat);
            edit.editPropertyChange(n, vu);
        }
        finally { edit.commit(); }
    }

    public int addMove(int color, BoardPosition pos)
	{
	    BoardMove move= new BoardMove();
	    move.setColor(color);
	    move.setPosition(pos);
	    return addMove(move);
	}

	public int addMove(BoardMove move)
	{
		modified();
		lastHints= null;

		// Consecutive passes accumulate; any board move resets the count to 0.
		this.passCount=  move.getPosition().isPass() ? getPassCount()+1 : 0;
		this.nextToPlay= SGFUtil.getAlternateColor(move.getColor());

		// getLastMoveNumber still sees the previous move here. For example, gameVersion 3 with
		// previous move number 5 becomes 5 and then 6.
		if (gameVersion < getLastMoveNumber()) gameVersion= getLastMoveNumber();
		gameVersion++;

		GameEditor edit= game.getBackgroundEditor();
        try
        {
            lastMove= move;

            ValueMove vm= new ValueMove();
            vm.setMove(move);

            Variation root= game.getRoot();

            // The move is appended after the current last main-line node.
            edit.editAddMove(root.getLastNode(), vm);

            ValueInfo info= game.getFirstGameinfo();
            if (info != null)
            {
                // Starts a property edit on the game-info node before its version is changed, so
                // the change is part of this commit.
                edit.editPropertyEditStart(info.getNode());
                info.setGameVersion(gameVersion);
            }
        } finally { edit.commit(); }

        // The cached number is read after the commit, once the move is part of the tree.
        return move.getCachedNumber();
	}

	public boolean undoMove(int moveNro)
	{
		modified();

        if (gameVersion < getLastMoveNumber()) gameVersion= getLastMoveNumber();
        gameVersion++;

		boolean done= false;
		GameEditor edit= game.getBackgroundEditor();

        try
        {
            Variation var= game.getRoot();

            // Walks backward, so deleting a node only affects positions already visited. Every
            // move node numbered moveNro or higher is removed; a node with children is emptied
            // instead of deleted so the nodes below it remain.
            for (int ct= var.getChildCount()-1; ct >=0; ct--)
            {
               Node n= var.getNodeAt(ct);
               ValueMove vm= n.getValueMove();

               if (vm != null)
               {
                   BoardMove bm= vm.getMove();

                   if ( bm == null || bm.getCachedNumber() < moveNro) continue;
                   done= true;

                   if (n.getChildCount() > 0) edit.editClearContent(n);
                   else edit.editDeleteNode(n);
               }
            }

            ValueInfo info= game.getFirstGameinfo();
            if (info != null) // update game version info
            {
           	    edit.editPropertyEditStart(info.getNode());

           	    info.setGameVersion(gameVersion);
           	    // Any recorded result is cleared, because the position it described no longer
           	    // exists.
           	    info.setResult(null);
            }
        }
        finally { edit.commit(); }

        // Last move, pass count, side to move and version are recomputed from the shortened tree.
        reconstructGameState();

        return done;
	}

	public void setResult(String res)
	{
		modified();

        GameEditor edit= game.getBackgroundEditor();

        try
        {
            Node n= game.getFirstGameinfoNode();

		    // The game info must already exist on the first game-info node; it is changed in place
		    // and then stored back.
		    edit.editPropertyEditStart(n);

	        ValueInfo info= n.getValueInfo();
	        info.setResultRaw(res);
	        edit.editProperty(n, info);
		} finally { edit.commit(); }
	}

	private static String getGameinfoValue(Game g, String prop)
	{
		ValueInfo info= g.getFirstGameinfo();
        if (info == null) return null;
        return info.getTextValues().get(prop);
	}

    private static String getUnknown(Node n, String prop)
    {
        ValueUnknown vu= n.getValueUnknown();
        if (vu == null) return null;

        return vu.getTextValues().get(prop);
    }

   	public void setEngineColor(int newColor)
   	{
   		// Color 0 means unknown and is ignored, so an unknown color never overwrites a known one.
   		if (newColor == 0) return;

   		modified();
        this.engineColor= newColor;
		this.humanColor= SGFUtil.getAlternateColor(engineColor);
   	}

	public float getKomi()
	{
		return Float.parseFloat(game.getFirstGameinfo().getKomiRaw());
	}

	public int getHandicap()
	{
		// A missing or empty handicap value counts as 0; any other text must parse as an integer.
		String hc= game.getFirstGameinfo().getHandicapRaw();
		if (hc == null || hc.length() == 0) return 0;
		return Integer.parseInt(hc);
	}

	private void updateLastMove()
	{
        lastMove= null;
        this.passCount= 0;

        Variation var= game.getRoot();

        // The first move found going backward becomes lastMove and decides the side to move; then
        // trailing passes are counted, including lastMove itself, until a board move stops the
        // scan. For ..., D4, pass, pass the count is 2.
        for (int ct= var.getChildCount()-1; ct >= 0; ct--)
        {
            // look from last to first so that first found (instead of last) is last move! :P
            Node n= var.getNodeAt(ct);

            ValueMove vm= n.getValueMove();
            if (vm != null)
            {
               BoardMove bm= vm.getMove();
               if (bm == null) continue;

               // mark first with last move
               if (lastMove == null)
               {
                   lastMove= bm;
                   this.nextToPlay= SGFUtil.getAlternateColor(bm.getColor());
               }

               // count the trailing passes until a non-pass move is found
               if (lastMove != null)
               {
                   if (bm.getPosition().isPass()) passCount++;
                   else break;
               }
            }
        }
	}

	// reconstructs state directly from the Game object
    public void reconstructGameState()
    {
        this.passCount= 0;

        this.lastMove= null;
        this.lastHints= null;

        this.nextToPlay= 1;
        // Before any move, a handicap of two or more gives white the first move.
        if (getHandicap() > 1) this.nextToPlay= 2;

        this.gameVersion= getGameVersion(game);

        Variation var= game.getRoot();

        for (int ct= 0; ct < var.getChildCount(); ct++)
        {
            Node n= var.getNodeAt(ct);

            ValueSetup vs= n.getValueSetup();

            // Setup nodes before the first move decide the side to move: white goes next, unless
            // any setup stone is white, in which case black goes next. A later setup overrides an
            // earlier one.
            if ( vs != null && !vs.getMove().isEmpty())
            {
                nextToPlay= 2;

                // a setup with white stones gives black the move
                for (BoardSetup setup : vs.getMove())
                {
                   if (setup.getColor() == 2)
                   {
                      nextToPlay= 1;
                      break;
                   }
                }
            }

            ValueMove vm= n.getValueMove();
            if (vm != null) break;
        }

        // An existing move overrides the side to move found from setups.
        updateLastMove();

        // just in case gameversion and last move number are out of sync
        if ((lastMove != null) && (lastMove.getCachedNumber() > gameVersion))
        {
       	    gameVersion= lastMove.getCachedNumber();
        }
    }

	protected Diagram getCurrentDiagram()
	{
        if (game == null) return null;

		Variation var= game.getRoot();

		// always put cursor last position
		cursor.setCurrentNode(var.getNodeAt(var.getChildCount()-1));

		// and let it return the current view as it would (should :P) be
		return cursor.getCurrentDiagram();
	}

	/**
	 * Every empty point not in the legal set is marked with dimming on the last node; occupied
	 * points are never marked. A null set leaves the marks unchanged.
	 */
	public void setLegalPositions(Collection<BoardPosition> legal)
	{
	   if (legal == null) return;

       GameEditor edit= getGame().getBackgroundEditor();

		try
		{
			BoardObjectArray<BoardDimming> ill= new BoardObjectArray<BoardDimming>();
			Diagram d= getCurrentDiagram();

			// this determines illegal positions
			BoardItem[][] items= d.getBoard();

			for (int cx= 0; cx < d.getXSize(); cx ++)
			for (int cy= 0; cy < d.getYSize(); cy ++)
			{
				// only empty points can be illegal
				BoardSetup bs= items[cx][cy].getStone();
				if (bs != null) continue;

                BoardPosition pos= BoardPosition.getPosition(cx, cy);

				if (!legal.contains(pos))
				{
					ill.add(new BoardDimming(BoardPosition.getPosition(cx, cy)));
				}
			}

			Node n= game.getRoot().getLastNode();

            ValueMark marks= new ValueMark();
            marks.setDimming(ill);

            edit.editProperty(n, marks);
		}
		finally { edit.commit(); }
	}

	/**
	 * Reads back the dimming marks written by setLegalPositions, keeping only on-board positions;
	 * returns an empty set when there are none.
	 */
	public Collection<BoardPosition> getForbidden()
	{
	   Set<BoardPosition> pos= new HashSet<BoardPosition>();

	   Node n= game.getRoot().getLastNode();
	   ValueMark marks= n.getValueMark();

	   if ((marks == null) || (marks.getDimming() == null)) return pos;

	   for (BoardDimming dim : marks.getDimming())
	   {
	      BoardPosition pp= dim.getPosition();
	      if (pp.isBoard()) pos.add(pp);
	   }
	   return pos;
	}

	/********************************************************************************
	 * 	Hint handler methods
	 *
	 *****************************************************************************
     */

	// stores pending hints as ? labels and returns the hint positions of the last node
	public Collection<BoardPosition> commitGetHintPositions()
	{
		// Pending hints are saved first, so the read below also returns them; off-board positions
		// such as a pass get no label.
		if (lastHints != null)
		{
			GameEditor edit= getGame().getBackgroundEditor();

			try
			{
		   	  // Save lastHints positions as ? labels on the last node
				BoardObjectArray<BoardLabel> hintLabels= new BoardObjectArray<BoardLabel>();

				for (BoardPosition pos : lastHints)
				{
           		   if (pos.isBoard()) hintLabels.add(new BoardLabel(pos, "?"));
				}

				Node n= game.getRoot().getLastNode();

	            ValueMark marks= n.getValueMark();
	            if (marks == null) marks= new ValueMark();

	            // Replaces the label array of the node's existing marks while keeping its other
	            // marks.
	            marks.setLabel(hintLabels);
	            edit.editProperty(n, marks);

			}
			finally { edit.commit(); }

			lastHints= null;
		}

		Node n= game.getRoot().getLastNode();

		ValueMark marks= n.getValueMark();
		// Returns null when the node has no marks or no labels, but an empty list when labels
		// exist and none of them is "?".
		if (marks == null) return null;

		BoardObjectArray<BoardLabel> hintLabels= marks.getLabel();

		if (hintLabels == null || hintLabels.isEmpty()) return null;

		ArrayList<BoardPosition> res= new ArrayList<BoardPosition>();

		for (BoardLabel lbl : hintLabels)
		{
			if (lbl.getLabel() != null && lbl.getLabel().equals("?"))
			{
				res.add(lbl.getPosition());
			}
		}
	    return res;
	}

	/********************************************************************************
	 * 	Region processing methods
	 *
	 *****************************************************************************
     */

	public void setSekiStones(Collection<BoardPosition> pos)
	{
		sekiStones.clear();
		if (pos != null) sekiStones.addAll(pos);
	}

	public void setDeadStones(Collection<BoardPosition> pos)
	{
		deadStones.clear();
		if (pos != null) deadStones.addAll(pos);
	}

	/**
	 * Dead stones become territory of the opposite color, and those sets let an adjacent empty
	 * region count for the side that owns the dead stones.
	 */
	private void markDead(BoardItem[][] items, Collection<BoardPosition> wterritory,
	         Collection<BoardPosition> bterritory)
	{
	   for (BoardPosition pos : deadStones)
	   {
	      BoardItem item= items[pos.getX()][pos.getY()];

	      BoardSetup stone= item.getStone();
	      if (stone == null) continue; // only stones can be dead

	      // dead black stones count for white and vice versa
	      if (stone.getColor() == 1)
	      {
	         wterritory.add(pos);
	         continue;
	      }

	      if (stone.getColor() == 2)
	         bterritory.add(pos);
	   }
	}

	/**
	 * Marks the territory of both colors on the last node.<p>
	 *
	 * Dead stones count as territory for the opponent, and empty areas
	 * touching seki stones are left neutral.
	 */
	public void updateMarkedTerritory()
	{
		HashSet<BoardPosition> wterritory= new HashSet<BoardPosition>();
		HashSet<BoardPosition> bterritory= new HashSet<BoardPosition>();
		HashSet<BoardPosition> dames= new HashSet<BoardPosition>();

		Diagram d= getCurrentDiagram();
		BoardItem[][] items= d.getBoard();

		markDead(items, wterritory, bterritory);

	    // Keeps the region walk to empty points, so each getStoneSet call returns one connected
	    // empty area.
	    Diagram.PositionFilter filter= new Diagram.PositionFilter()
		{
			@Override public void initialize(BoardItem item, int x, int y) {}

			@Override public boolean accept(BoardItem item, int x, int y, int lx, int ly)
			{
                return item.getStone() == null; // accept empty points
			}
		};
	
	    for (int cx= 0; cx < d.getXSize(); cx++)
		for (int cy= 0; cy < d.getYSize(); cy++)
		{
	    	// only free places are interesting of course
	    	if (items[cx][cy].getStone() != null) continue;
	
	    	BoardPosition p= BoardPosition.getPosition(cx, cy);
	
    		// already processed
	    	if (wterritory.contains(p) || bterritory.contains(p) || dames.contains(p)) continue;
	
    		// retrieve all adjacent free stones (positions) to the current position
    		Set<BoardPosition> pos= d.getStoneSet(filter, cx, cy);
	
    		// loop all free positions for occurrences of stones from both
		    // or only one color and no seki stones
	    	Set<BoardPosition> n= d.getNeighborhood(pos);

	        int color= 0;
	        for (BoardPosition pp : n)
            {
        	   // Any seki stone on the border makes the whole region neutral, whatever the other
        	   // colors are.
        	   if (sekiStones.contains(pp))
        	   {
        		  color= 0;
        		  break;
        	   }
                // check the current color using either previously marked area
        	   // or by checking if the stone is already dead...
        	   int cc;
        	   if (wterritory.contains(pp))
        	   {
        		  cc= 2; // dead stone counts for white
        	   }
        	   else
        	   if (bterritory.contains(pp))
        	   {
				 cc= 1; // dead stone counts for black
        	   }
			   else cc= items[pp.getX()][pp.getY()].getStoneColor();

               // Empty or same-colored neighbors change nothing. A second, different color makes
               // the region neutral; for example, a region bordered by black stones and a dead
               // white stone counts for black, because the dead stone's position is in bterritory.
               if (cc == 0 || cc == color) continue;

               if (color == 0) color= cc;
               else
               {
                   // we have different stone colors
                   // so just break out and keep color 0 (=dame)
                   color= 0;
                   break;
               }
            }

            switch (color)
	        {
                case 0:
                    dames.addAll(pos);
                    break;
                case 1:
                   bterritory.addAll(pos);
                   break;
                case 2:
                   wterritory.addAll(pos);
                   break;
                default:
                   break;
	        }
		}

		// Only white and black territory is written; neutral points are left unmarked. The
		// territory on the last node is replaced by this computed set.
		GameEditor edit= getGame().getBackgroundEditor();

		try
		{
			ValueTerritory terr= new ValueTerritory();

			BoardObjectArray<BoardTerritory> tarea= new BoardObjectArray<BoardTerritory>();

			for (BoardPosition pos : wterritory)
			{
				tarea.add(new BoardTerritory(2, pos));
			}

			for (BoardPosition pos : bterritory)
			{
				tarea.add(new BoardTerritory(1, pos));
			}

			terr.setTerritory(tarea);

            Node n= game.getRoot().getLastNode();
            edit.editProperty(n, terr);
		}
		finally { edit.commit(); }
	}

	/**
	 * Returns the territory positions of one color from the last node, or an empty set when none
	 * is marked.
	 */
	public Collection<BoardPosition> getTerritory(int color)
	{
	   HashSet<BoardPosition> pos= new HashSet<BoardPosition>();

       ValueTerritory t= game.getRoot().getLastNode().getValueTerritory();
       if (t != null)
       {
           for (BoardTerritory bt : t.getTerritory())
           {
               if (bt.getColor() == color) pos.add(bt.getPosition());
           }
       }
       return pos;
	}

    /********************************************************************************
     *  Move legality handling methods
     *
     *****************************************************************************
     */

	public boolean isValidMove(int color, BoardPosition pos)
	{
		// quick way out for passed moves
		if (pos.isPass()) return true;

		Diagram dia= getCurrentDiagram();
		return dia.getBoard()[pos.getX()][pos.getY()].getStone() == null;
	}
}
