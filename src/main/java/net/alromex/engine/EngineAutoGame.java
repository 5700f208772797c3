/*
 * Runs an engine-versus-engine game. Each engine is wrapped in a SyncEngine listener, move
 * requests alternate between them, and every returned move is sent to the opponent and applied to
 * a local GroupBoard. Play ends on a resignation, a second consecutive pass, a missing move, a
 * result from the engine or the stop flag. An unexpected engine exit returns early with an error.
 * If no resignation result exists, the optional scorer is tried first and then the engines
 * selected by the scoreColors bits. AutoGameResult collects the moves, per-move extra info and
 * results, and can write them into an SGF game.
 */
package net.alromex.engine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Data;
import lombok.extern.java.Log;

import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.property.GameResult;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueInfo;

/**
 * Plays full game: must be initialized with black & white EngineInterface, and 
 * after this, play is called to play full game.
 * 
 * <p> Two pass in sequence ends the game and game is scored with scorer 
 * passed on constructor.
 */
@Log
public class EngineAutoGame {
    
    /**
     * Pairs a played move with the extra response info the engine had pending when the move was
     * recorded; extra may be null.
     */
    @Data
    public static class MoveData {
        private BoardMove move;
        private EngineExtraResponseInfo extra;
    }
    public interface Scorer {
        /** Calculate score on board
         * 
         * @param board
         * @return place everything except resign, in addition if scored as real
         *   score, place it as score.
         */
        public EngineResultInfo score(GroupBoard board);
    }
    
    @Data
    public static class AutoGameResult {
        private GroupBoard game;
        private Exception error;
        /**
         * createGameResult matches entry i to node i+1 of the root variation, so entries must stay
         * in play order.
         */
        private final List<MoveData> moveInfo = new ArrayList<>();
        private final List<EngineResultInfo> engineResults = new ArrayList<>();
        private Game sgfGame;
        private GameResult firstResult;
        public void addResult(EngineResultInfo res) {
            if (res != null) {
                engineResults.add(res);
            }
        }
        
        /** Create SGF Game with results and moves
         * 
         * @param g template game, created if null
         * @param blackPlayer black name
         * @param whitePlayer white name
         * @param comment comment on root
         * @return template or new game 
         */
        public Game createGameResult(Game g,String blackPlayer,String whitePlayer,String comment) {
            GroupBoard gb = this.getGame();
            // With no template the board's own SGF is used; otherwise the board is written into
            // the given game.
            if (g==null) {
                g = gb.boardAsSgf();
            } else {
                gb.boardToSgf(g, gb.getSetupMoves(), null, false);
            }
            
            GameEditor editor = g.getBackgroundEditor();
            // The finally block commits whatever edits were made, even when one of them throws.
            try {
                Node rn = g.getRootNode();
                editor.editPropertyEditStart(rn);
                
                ValueInfo info = rn.getValueInfo();
                if (info==null) {
                    info = new ValueInfo();
                }
                info.setBlackPlayer(blackPlayer);
                info.setWhitePlayer(whitePlayer);
                info.setHandicap(gb.guessHandicapCount());
                info.setResult(this.firstResult);
                editor.editPropertyChange(rn,info);
                editor.editPropertyChange(rn,new ValueComment(comment));
                
                Variation var = g.getRoot();
                 List<MoveData> mdList = this.getMoveInfo();
                // Node 0 is skipped and node ct takes move data ct-1; the size check skips nodes
                // that have no recorded move data.
                for (int ct=1;ct<var.getChildCount();ct++) {
                    if (mdList.size() > (ct-1)) {
                        MoveData md = mdList.get(ct-1);
                        if (md != null && md.getExtra() != null) {
                            EngineExtraResponseInfo extra = md.getExtra();
                            // Only the ENGINE_LOG text from the extra info is kept, written as a
                            // comment on that move's node.
                            String logTxt = extra.getExt().get(EngineExtraResponseInfo.ENGINE_LOG);
                            if (logTxt!=null) {
                                Node n = var.getNodeAt(ct);
                                editor.editProperty(n, new ValueComment(logTxt));
                            }
                        }
                    }
                }
                
                return g;
            } finally {
                editor.commit();
            }
        }
    }
    
    /**
     * Adds the player color to a SyncEngine so move requests can carry it; play uses 1 for black
     * and 2 for white.
     */
    class EngineListener extends SyncEngine {
        final int color;
        
        EngineListener(int color,EngineInterface engine) {
            super(engine);
            this.color = color;
        }
    }
    
    private final EngineInterface black;
    private final EngineInterface white;
    private final Scorer scorer;
    /**
     * Bit mask: value 1 asks black's engine for a result and value 2 asks white's. It is used only
     * when neither a resignation nor the scorer produced a result.
     */
    private int scoreColors;
    private GroupBoard board;
    private int passCount = 0;
    /**
     * Can be replaced through setStop so a caller can abort the game; it is checked before each
     * move request.
     */
    private AtomicBoolean stop = new AtomicBoolean(false);
    
    public EngineAutoGame(EngineInterface black,EngineInterface white,
                          Game game,int scoreColors,Scorer scorer) {
        this.black = black;
        this.white = white;
        
        this.scoreColors = scoreColors;
        this.scorer = scorer;
        // The null cast selects the GroupBoard(Game, GroupBoard) constructor overload; the
        // resulting board's nextToPlay decides who moves first.
        this.board = new GroupBoard(game,(GroupBoard)null);
    }
    
    public void setStop(AtomicBoolean stopFlag) {
        // A null flag is ignored and the current one is kept.
        if (stopFlag!=null) {
            this.stop = stopFlag;
        }
    }
    
    /** Play game to result
     * 
     * @return game result, or null if stopped
     * @throws IOException on error
     */
    public AutoGameResult play() throws IOException {
        
        AutoGameResult res = new AutoGameResult();
        EngineListener be = new EngineListener(1,black);
        EngineListener we = new EngineListener(2,white);
        try {
            
            // Only a nextToPlay of 1 starts with black; any other value starts with white.
            EngineListener next = (this.board.nextToPlay == 1) ? be : we;
            
            while (true) {
                if (stop.get()) {
                    return null;
                }
                // The wrapper returns the move response directly, and its resign, exit and result
                // states are checked right after.
                EngineMoveResponseInfo move = next.sessionMoveRequest(new EngineMoveRequestInfo(next.color));

                if (next.engineResigned()) {
                    // Resigning records a win for the opposite color of the resigner, and this
                    // non-empty result list later keeps the scorer from running.
                    res.getEngineResults().add(new EngineResultInfo(SGFUtil.swapColor(next.getResignColor())));
                    break;
                } else if (next.engineExit()) {
                    res.setError(new Exception("Unexpected engine exit"));
                    return res;
                }
                // A null move or a result supplied by the engine stops play without recording a
                // move.
                if (move == null || next.getResultInfo() != null) {
                    break;
                }

                MoveData md = new MoveData();
                md.setMove(move.move);
                // Extra info, possibly null, is kept so createGameResult can add engine logs as
                // comments.
                md.setExtra(next.getOtherAsync());
                if (move.move.getPosition().isPass()) {
                    // handle passes
                    passCount++;
                    // The second consecutive pass ends play before it is recorded, sent to the
                    // opponent or put on the board; a single pass is handled like any other move.
                    if (passCount == 2) {
                        break;
                    }
                } else {
                    passCount = 0;
                }
                res.getMoveInfo().add(md);

                // next player plays
                next = (next == be) ? we : be;
                // set last move
                next.getEngine().sessionSetMove(new EngineSetRequestInfo(move.move,0));
                // The move is applied with its own color rather than the board's nextToPlay, so
                // the board matches what the engine played.
                board.makeMove(move.move.getPosition(),move.move.getColor());
            }
            
            // Results are looked for in priority order: resignation, then the scorer, then the
            // engines chosen by scoreColors. addResult drops null answers, and the first result
            // found becomes firstResult.
            if (res.getEngineResults().isEmpty()) {
                if (scorer != null) {
                    res.addResult(scorer.score(board));
                }
                if (res.getEngineResults().isEmpty()) {
                    if ((scoreColors & 1) != 0) {
                        res.addResult(be.sessionResultRequest());
                    }
                    if ((scoreColors & 2) != 0) {
                        res.addResult(we.sessionResultRequest());
                    }
                }
            }
            if (!res.getEngineResults().isEmpty()) {
                res.setFirstResult(new GameResult(res.getEngineResults().get(0).res));
            }
        } finally {
            // Runs on every exit, including errors, so both engine wrappers are always disposed
            // and the board state reached so far is captured.
            res.game = board.clone();
            we.dispose();
            be.dispose();
        }
        return res;
    }
}
