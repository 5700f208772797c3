/*
 * Serves a SyncEngine through the GTP command processor. Board changes made by the processor are
 * mirrored into the engine: single moves are forwarded, while handicap setup and game end
 * reinitialize the engine session from the board as SGF. Move generation and dead-stone queries
 * are answered by synchronous engine requests. IO failures while playing or generating a move are
 * logged and give no move, while a failed reset is rethrown unchecked.
 */
package net.alromex.gtp.engine;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.java.Log;

import net.alromex.engine.EngineMoveRequestInfo;
import net.alromex.engine.EngineMoveResponseInfo;
import net.alromex.engine.EngineResultInfo;
import net.alromex.engine.EngineSetRequestInfo;
import net.alromex.engine.SyncEngine;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;

@Log
public class EngineGtpBridge extends GtpDefaultProcessor {

    @Getter
    protected SyncEngine engine;
    
    /**
     * Passed to sessionInit on every reset.
     */
    @Getter @Setter
    private Map<String, String> settings;
    
    public EngineGtpBridge(String n, String ver, SyncEngine e, Map<String,String> s) {
        super(n, ver);
        engine = e;
        settings = s;
    }
    
    
    /**
     * Current board as an SGF game, used to reinitialize the engine session.
     */
    protected Game boardToGame() {
        return board.boardAsSgf();
    }
    
    @Override
    protected void resetEngine() {
        // The engine is reinitialized from the current board first. An IOException is logged, the
        // super reset is then skipped, and the command fails.
        try {
            if ( engine!=null ) engine.sessionInit(boardToGame(), settings);
            super.resetEngine();
        } catch (IOException ex) {
            log.log(Level.SEVERE, "Engine initialization failed", ex);
            throw new UncheckedIOException(ex);
        }
    }
    
    @Override
    protected void playEngineMove(BoardPosition pos, int color) {
        try {
            // The processor's board is updated first. Without an engine, only the processor board
            // changes.
            super.playEngineMove(pos, color);
            if ( engine!=null ) 
                engine.sessionSetMove(new EngineSetRequestInfo(color, pos, 0));
        } catch (IOException ex) {
            log.log(Level.SEVERE, null, ex);
        } 
    }

    @Override
    protected void putEngineHandicap(List<BoardPosition> pos, int color) {
        // The given stones and colour are not used; the engine is rebuilt from the board as it
        // stands.
        resetEngine();
    }

    @Override
    protected void gameOver() {
        resetEngine();
    }

    @Override
    protected BoardPosition genmove(int color, StringBuilder out, boolean captureDead) {
        try {
            EngineMoveResponseInfo res = engine.sessionMoveRequest(EngineMoveRequestInfo.builder().color(color).removeDead(captureDead).build());
            // A missing response or move gives null, and so does an IOException.
            if ( res==null || res.move==null ) return null;
            return res.move.getPosition();
        } catch (IOException ex) {
            log.log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /**
     * Only the dead type produces output; any other type gives an empty answer. Positions are
     * separated by spaces, and a trailing space is left.
     */
    public void gtp_final_status_list(String cmd, GtpParameters args, StringBuilder out) throws EngineError {
        try {
            String type = args.nextString();
            if ( type.equals("dead")) {
                EngineResultInfo result = engine.sessionResultRequest();
                if ( result.getDead()!=null) {
                    for ( BoardPosition pp : result.getDead() ) {
                        out.append(pp.toGtpPos(board)).append(" ");
                    }
                }
            }
        } catch (IOException ex) {
            throw new EngineError("Engine error", ex);
        }
    }
    
}
