package net.alromex.engine;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import lombok.extern.java.Log;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.gtp.GtpTimeSettings;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueInfo;

/**
 * EngineInterface implementers internal state of engine.
 * 
 */
@Log
public abstract class AbstractEngine {
    
    /**
     * Becomes true only at the end of a setState call, after the engine has received the game.
     * close and computerSessionClosed set it back to false.
     */
    protected boolean engineSetupDone = false;
    /**
     * Set by every setState variant and by computerSessionClosed. It is read through
     * initEngineNeeded.
     */
    protected boolean engineInitNeeded = false;
    /**
     * The difference board.moves - startBoard.moves gives the starting lastMoveNro in setState.
     */
    protected GroupBoard startBoard; // setup + loaded moves
    protected GroupBoard board; // changed board
    protected double currentKomi = 0;
    protected RuleSet rules = RuleSet.GO_JAPANESE;
    /** Last move nro sent to engine, or 0 if none; allows resending moves.
     */
    protected int lastMoveNro = 0;
    /**
     * Color of engine player. 
     */
    protected int engineColor;
    protected GtpTimeSettings engineTimeSettings;
    
    private EngineSessionListener listener;

    /**
     * setState calls this after board, startBoard, rules, lastMoveNro and engineTimeSettings are
     * set. It runs before engineSetupDone becomes true.
     */
    protected abstract void initGameCurrentState(Game g) throws IOException;
    
    protected boolean initEngineNeeded() {
        return engineInitNeeded;
    }
    
    /**
     * Parse time settings from settings map.
     * Keys:
     * - 'moveTimeSettings': gtp time settings text
     * - 'moveWallTimeMax': string, seconds, i.e. "30" - wall time for move
     * 
     * @param settings settings map, may be null
     * @param defaultTime use if none found in settings
     * @return parsed value or default time
     */
    protected GtpTimeSettings parseTimeSettings(Map<String,String> settings,GtpTimeSettings defaultTime) {
        if (settings == null) {
            return defaultTime;
        }
        
        // If both keys are present, moveTimeSettings wins and moveWallTimeMax is ignored.
        String time = settings.get("moveTimeSettings");
        if (time != null) {
            return new GtpTimeSettings(time);
        }
        
        String wallTime = settings.get("moveWallTimeMax");
        if (wallTime != null) {
            // The value "30" gives GtpTimeSettings(0, 30.0f, 1). Non-numeric text throws
            // NumberFormatException.
            return new GtpTimeSettings(0,Float.parseFloat(wallTime), 1);
        }
        
        return defaultTime;
    }
    
    protected int parseEngineColor(Map<String,String> settings,int defaultColor) {
        if (settings == null) {
            return defaultColor;
        }
        String colorText = settings.get("color");
        if (colorText!=null) {
            // Non-numeric text throws NumberFormatException instead of falling back to
            // defaultColor.
            return Integer.parseInt(colorText);
        }
        return defaultColor;
    }
    
    /**
     * Returns true if this engine is one move ahead of other engine 
     * (both engines have same state apart from last move)
     * 
     * @param other engine
     * @return true if one move ahead
     */
    public boolean isOneAhead(AbstractEngine other) {
        // The other engine's lastMoveNro must be exactly one higher than this one's. The setup
        // move count, komi and color must also match before the histories are compared.
        if (((this.lastMoveNro+1) == other.lastMoveNro) &&
            (this.startBoard.moves == other.startBoard.moves) &&
            (this.currentKomi == other.currentKomi) &&
            (this.engineColor == other.engineColor)) {
            return board.historyEquals(other.board,startBoard.moves,this.lastMoveNro);
        }
        return false;
    }
    
    /**
     * @return BoardPosition of last move
     */
    public BoardPosition getLastMovePos() {
        // The last move sits at history index moves-1.
        return board.getHistoryPosition(board.moves-1);
    }
    /**
     * 
     * @return Color of last move
     */
    public int getLastMoveColor() {
        return GroupBoard.getHistoryColor(board.moves-1);
    }
    
    /**
     * Get move nro of last move in toplay move series; allows requesting to
     * start next move series from correct spot.
     * 
     * @return lastMoveNro, if 0, current board state set through initGame...
     */
    public int getLastMoveNro() { return lastMoveNro; }
    
    /**
     * nro 0, or no numbered move yet, is always accepted. A repeated nro is ignored by returning
     * false, and any other gap throws. Example with lastMoveNro 5: nro 5 gives false, 6 gives
     * true, 7 throws.
     */
    protected boolean isNextMove(int color, BoardPosition pos, int nro) throws IOException {
        if ((nro > 0 && lastMoveNro > 0)) {
            if (lastMoveNro == nro) {
                return false;
            }
            if (lastMoveNro +1 != nro) {
                throw new IOException("move generation out-of-sync (isNextMove "+lastMoveNro+" "+nro+")");
            }
        }
        return true;
    }
    /**
     * Make move to board; a pass is played first if col is not next to play.
     */
    public final void moveToBoard(int col,BoardPosition pos) {
        // A pass is inserted so that colors keep alternating on this board. The pass also counts,
        // so one call can raise lastMoveNro by two.
        if (board.nextToPlay != col) {
            board.makeMove(BoardPosition.getPassPosition());
            lastMoveNro++;
        }
        board.makeMove( pos);
        lastMoveNro++;
    }

    /**
     * Make move to board; synchronized and checks if new move
     * @param color
     * @param pos
     * @param nro
     * @throws IOException 
     */
    public final void moveToBoard(int color,BoardPosition pos,int nro) throws IOException {
        if (isNextMove(color,pos,nro)) {
            moveToBoard(color,pos);
            // Replaces the count from the two-argument call with the caller's number. With nro 0
            // it resets lastMoveNro to 0, so the next numbered move skips the sequence check.
            lastMoveNro = nro;
        }
    }
    protected void clearState(int eColor) {
        this.engineColor = eColor;
        this.lastMoveNro = 0;
    }
    
    protected void initGameInfo(ValueInfo info) {
        
        // Defaults are reset first, so a missing info or missing rules never keeps values from a
        // previous game.
        this.rules = RuleSet.GO_JAPANESE;
        this.currentKomi = 0;
        if (info != null) {
            this.currentKomi = info.getKomi();

            GameRule grule = info.getRules();
            if (grule != null) {
                this.rules = RuleSet.getRuleSet(grule);
            }
        }
        
    }
    
    /** Clone state of other AbstractEngine
     * 
     * @param other
     */
    public void setState(AbstractEngine other) {

        // The underlying engine has not received this copied state, so it must be initialized
        // again.
        this.engineInitNeeded = true;
        this.engineColor = other.engineColor;

        this.lastMoveNro = other.lastMoveNro;
        
        this.currentKomi = other.currentKomi;
        this.rules = other.rules;
        
        // New board objects are created, so later moves on this engine do not go to the other
        // engine's boards.
        this.board = new GroupBoard(other.board);
        this.startBoard = new GroupBoard(other.startBoard);
        this.board.copyBoard(other.board);
        this.startBoard.copyBoard(other.startBoard);
        
        this.engineSetupDone = true;
        // The time settings object is shared with the other engine, not copied.
        this.engineTimeSettings = other.engineTimeSettings;
    }
    

    /** Setup engine state; position = MOVETOPLAY; move not play on board
     * 
     * engineTimeSettings set on this method; this.engineSetupDone set true
     * after full setup
     * 
     * @param game
     * @param settings engine defined settings for engine
     * @throws IOException on error
     * @see AbstractEngine#parseTimeSettings(java.util.Map, net.alromex.gtp.GtpTimeSettings) 
     */
    public void setState(Game game,Map<String,String> settings) throws IOException {
        setState(game, settings, 0);
    }
    /** Setup engine state; position = MOVETOPLAY; move not play on board
     * 
     * engineTimeSettings set on this method; this.engineSetupDone set true
     * after full setup
     * 
     * @param game
     * @param settings engine defined settings for engine
     * @param eColor engines color or 0 if not defined
     * @throws IOException on error
     * @see AbstractEngine#parseTimeSettings(java.util.Map, net.alromex.gtp.GtpTimeSettings) 
     */
    public void setState(Game game,Map<String,String> settings,int eColor) throws IOException {
        this.engineInitNeeded = true;
        // An explicit eColor wins. With 0, the "color" setting is used, and if that is absent the
        // color stays 0.
        if (eColor==0) {
            eColor = parseEngineColor(settings,0);
        }
        clearState(eColor);
                
        ValueInfo info = game.getFirstGameinfo();
        // Komi and rules must be set before the board is built, because the GroupBoard constructor
        // takes the rules.
        initGameInfo(info);
        
        this.board = new GroupBoard(rules,game);
        this.startBoard = board.replayMainVariation(game);
        // The rules are read back from the board, so the board's rule set replaces the one derived
        // from game info.
        this.rules = board.getRules();
        // Example: a board at 120 moves with a start board at 100 gives lastMoveNro 20.
        this.lastMoveNro = board.moves - startBoard.moves;
        
        // The current settings are the default, so a map without time keys keeps the previous
        // settings.
        this.engineTimeSettings = parseTimeSettings(settings,engineTimeSettings);
        
        // If this throws, engineSetupDone keeps its earlier value.
        initGameCurrentState(game); // move to engine
        this.engineSetupDone = true;
    }
    
    public void setSessionListener(EngineSessionListener sessionListener) {
        this.listener = sessionListener;
    }
    
    protected EngineSessionListener getListener() { return listener; }
    
    /** Close listener. 
     * 
     * @param code 0 if normal
     */
    protected void close(int code) {
        // The setup flag is cleared before the listener hears about the close.
        engineSetupDone = false;
        EngineSessionListener lst = this.listener;
        if (lst != null) {
            lst.engineClosed(code);
        }
    }
    
    /**
     * Listener callbacks are dropped when no listener is set. The field is read once into a local
     * variable, so a concurrent change cannot swap it between the check and the call.
     */
    public void computerPlay(EngineMoveResponseInfo state) {
        EngineSessionListener lst = this.listener;
        if (lst != null) {
            lst.engineMove(state);
        }
    }
    
    public void computerScore(String res,List<BoardPosition> deadList,List<BoardPosition> sekiList) {
        EngineSessionListener lst = this.listener;
        if (lst != null) {
            lst.engineScore(new EngineResultInfo(res,deadList,sekiList));
        }
    }
    
    public void computerResign(int color) {
        EngineSessionListener lst = this.listener;
        if (lst != null) {
            lst.engineResign(color);
        }
    }
    
    public void computerOther(EngineExtraResponseInfo extra) {
        EngineSessionListener lst = this.listener;
        if (lst != null) {
            lst.engineOther(extra);
        }
    }
    
    public void computerSessionClosed(int code) {
        engineSetupDone = false;
        // Unlike close, this also requires a new engine init before the next use.
        engineInitNeeded = true;

        EngineSessionListener lst = this.listener;
        if (lst != null) {
            lst.engineClosed(code);
        }
    }
    
    protected void logIrregularColor(int color,int nextToPlay) {
        log.log(Level.SEVERE, "Irregular color {0} should be {1} (moves {2})", new Object[]{color, nextToPlay, board.moves});
    }    
}
