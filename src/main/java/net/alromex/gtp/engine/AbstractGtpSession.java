/*
 * Drives an external engine process over a GTP channel for the board kept by the base engine.
 * Before each request it replays the game if a reinit is needed: board size, komi and time
 * settings, then setup stones, then moves, then any saved engine state. Replies arrive through
 * gtpComputerResponse. A genmove or hactar_search reply builds an EngineMoveResponseInfo in
 * lastState, and later state and tree replies fill that same object. The reply flagged as ending
 * the send sequence, or an off-board genmove, hands it to computerPlay. Scoring also spans
 * replies: dead and seki lists are stored and then joined when final_score arrives.
 */
package net.alromex.gtp.engine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

import lombok.extern.java.Log;

import net.alromex.engine.AbstractEngine;
import net.alromex.engine.EngineExtraResponseInfo;
import net.alromex.engine.EngineMoveResponseInfo;
import net.alromex.engine.EngineResultInfo;
import net.alromex.engine.EngineSessionListener;
import net.alromex.engine.EngineState;
import net.alromex.engine.MoveEstimate;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.levels.AttemptGameState;
import net.alromex.gtp.GtpChannel;
import net.alromex.gtp.GtpListener;
import net.alromex.gtp.presets.EngineGtp;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.board.BoardMove;

@Log
public abstract class AbstractGtpSession extends AbstractEngine implements GtpListener {
    
    /**
     * Key under which the raw reply text is put in the map passed to engineOther for replies that
     * no branch handles.
     */
    public static final String GTP_RESPONSE = "GtpSession.GTP_RESPONSE";
    
    /** Get the communications channel to the process. */
    public abstract GtpChannel getChannel();

    /**
     * Engine state read from the game record in initGameCurrentState and replayed at the end of
     * every reinit; null when the record holds none.
     */
    private EngineState savedState;

    /**
     * Filled by the final_status_list dead and seki replies and kept until final_score, which
     * passes both along; each stays null until its reply has arrived.
     */
    private ArrayList<BoardPosition> dead;
    private ArrayList<BoardPosition> seki;

    /**
     * Supplies the timing support flags, the command names looked up by index, and engine state
     * parsing and restoring.
     */
    protected EngineGtp econf;
    
    /**
     * Reads every parameter of every data line, where a null parameter ends its line. Only tokens
     * that decode to an on-board position are kept.
     */
    private ArrayList<BoardPosition> parsePositions(GtpChannel.Response resp) {
        ArrayList<BoardPosition> pos = new ArrayList<>();
        int ct=0;
        while ( ct < resp.getDataLines()) {
            int cc=0;
            while (true) {
                String p = resp.getDataParam(ct, cc);
                if ( p==null ) break;
                BoardPosition pp = BoardPosition.getGtpPosition(board, p);
                if ( pp!=null && pp.isBoard() ) pos.add(pp);
                cc++;
            }
            ct++;
        }        
        return pos;
    }
    
    /**
     * Move response being built from the current genmove or hactar_search reply. Later state and
     * tree replies attach to it, and it is cleared once handed to computerPlay.
     */
    private EngineMoveResponseInfo lastState;
    
    @Override
    protected void initGameCurrentState(Game game) {
        // Cleared first so that a game without recorded state does not inherit the previous game's
        // state.
        savedState = null;
        String engineState = AttemptGameState.getLastEngineState(game);
        if (engineState == null || engineState.length() == 0) {
        } else {
            savedState = EngineMoveResponseInfo.parseStateString(engineState);
        }
    }
    
    /**
     * The setup commands carry no listener and no sequence flag, and noResponseCommands keeps
     * their replies from being forwarded. Komi is left out when it is zero. Time settings go only
     * when settings exist and timing support is non-zero; the KGS bit picks kgs-time_settings over
     * time_settings.
     */
    protected void engineInitGameStart(GroupBoard start, GroupBoard current) throws IOException {
        GtpChannel cc = getChannel();
        if (cc == null) return;
        // Only the x size is sent as the board size.
        cc.sendAsyncronous(false, null, "boardsize", Integer.toString(start.getXSize()));
        cc.sendAsyncronous(false, null, "clear_board");
        if (currentKomi != 0) {
            cc.sendAsyncronous(false, null, "komi", Double.toString(currentKomi));
        }
        if ((engineTimeSettings != null) && econf.getTimingSupport()!=0) {
            if ( (econf.getTimingSupport()&EngineGtp.GTP_TIME_KGS)!=0 )
                cc.sendAsyncronous(false, null, "kgs-time_settings", engineTimeSettings.kgsTimeSettings());
            else
                cc.sendAsyncronous(false, null, "time_settings", engineTimeSettings.gtpTimeSettings());
        }
    }

    /**
     * An empty collection sends nothing. Positions are turned into GTP coordinates for the current
     * board.
     */
    protected void engineSendHandicap(Collection<BoardPosition> v) throws IOException {
        GtpChannel cc = getChannel();
        if (cc == null) return;
        if (v.isEmpty()) {
            return;
        }
        ArrayList<String> vec = new ArrayList<>();
        for (BoardPosition pos : v) {
            vec.add(pos.toGtpPos(board));
        }
        cc.sendAsyncronous(false, null, "set_free_handicap", vec.toArray(String[]::new));
    }

    /**
     * The reply to play is ignored by the response handler. Nothing is sent when there is no
     * channel.
     */
    protected void engineSendMove(int col, BoardPosition pos) throws IOException {
        GtpChannel cc = getChannel();
        if (cc == null) return;
        cc.sendAsyncronous(false, null, "play", GtpChannel.getColorCoding(col), pos.toGtpPos(board));
    }

    /**
     * Runs last, so the saved state is applied after the engine already has the full position.
     */
    protected void engineInitGameEnd(GroupBoard start, GroupBoard current) throws IOException {
        sendStateToEngine(null, savedState);
    }

    /**
     * opponentMove, sendResultRequest and sendMoveGeneration call this first, so the engine is
     * rebuilt lazily just before it is used.
     */
    protected void initEngine() throws IOException {
        if (initEngineNeeded()) {
            initEngineState();
        }
    }

    /**
     * A move rejected by isNextMove is dropped, leaving both the board and the engine unchanged.
     * The local board is updated before play is sent.
     */
    protected void opponentMove(int color, BoardPosition pos, int nro) throws IOException {
        initEngine();
        if (isNextMove(color, pos, nro)) {
            moveToBoard(color, pos);
            lastMoveNro = nro;
            engineSendMove(color, pos);
        }
    }

    /**
     * Applies an externally chosen move like an opponent move, then reports it through
     * computerPlay together with the legal moves after it. Unlike opponentMove it does not call
     * initEngine.
     */
    protected void computerMove(int color, BoardPosition pos, int nro) throws IOException {
        if (isNextMove(color, pos, nro)) {
            moveToBoard(color, pos);
            lastMoveNro = nro;
            engineSendMove(color, pos);
            computerPlay(new EngineMoveResponseInfo(new BoardMove(color, pos), board.getAllLegal()));
        }
    }

    /**
     * Splits the setup history by colour, counting only on-board stones. With black stones only,
     * they go in one set_free_handicap; with any white stone, the whole setup history is replayed
     * as play commands. Example: three black stones give one set_free_handicap with three
     * coordinates, while two black and one white give three plays.
     */
    protected void sendEngineHandicapMoves() throws IOException {
        ArrayList<BoardPosition> black = new ArrayList<>();
        ArrayList<BoardPosition> white = new ArrayList<>();
        for (int ct = 0; ct < startBoard.moves; ct++) {
            int color = GroupBoard.getHistoryColor(ct);
            BoardPosition pos = startBoard.getHistoryPosition(ct);
            // 1 = black, 2 = white
            if (color==1) {
                if ( pos.isBoard() ) black.add(pos);
            } else if (color==2) {
                if ( pos.isBoard()) white.add(pos);
            }
        }
        if (black.isEmpty() && white.isEmpty()) {
            return;
        }
        if (white.isEmpty()) {
            engineSendHandicap(black);
        } else {
            // No isBoard filter here, so every setup history entry is sent as play.
            for (int ct = 0; ct < startBoard.moves; ct++) {
                int color = GroupBoard.getHistoryColor(ct);
                BoardPosition pos = startBoard.getHistoryPosition(ct);
                engineSendMove(color, pos);
            }
        }
    }

    /**
     * Sends only the moves made after the setup, history indices startBoard.moves up to
     * board.moves.
     */
    protected void sendEngineMoves() throws IOException {
        for (int ct = startBoard.moves; ct < board.moves; ct++) {
            int color = GroupBoard.getHistoryColor(ct);
            BoardPosition pos = board.getHistoryPosition(ct);
            engineSendMove(color, pos);
        }
    }

    /**
     * Order matters: board setup and time settings, then setup stones, then moves, then saved
     * state.
     */
    public void initEngineState() throws IOException {
        engineInitNeeded = false;
        engineInitGameStart(startBoard, board);
        sendEngineHandicapMoves();
        sendEngineMoves();
        engineInitGameEnd(startBoard, board);
    }

    /**
     * Index into the configured command names; the response handler treats 0 as reading state, 1
     * as sending state and 2 as reading the analysis tree.
     */
    public String getEngineCommand(int inx) {
        return econf.getGtpCmd()[inx];
    }

    public GtpChannel.Command sendEngineCommand(boolean sequence, EngineSessionListener listener, GtpChannel gc, int inx,
            String... args) {        
        return gc.sendAsyncronous(sequence, listener, getEngineCommand(inx), args);
    }

    public GtpChannel.Command sendEngineCommand(boolean sequence, EngineSessionListener listener, GtpChannel gc, int inx) {
        return gc.sendAsyncronous(sequence, listener, getEngineCommand(inx));
    }

    /**
     * Every query is flagged as a sequence end. Replies are handled in send order: dead and seki
     * are stored first, and final_score then calls engineScore with both lists.
     */
    protected void sendResultRequest(EngineSessionListener listener) throws IOException {
        initEngine();
        GtpChannel cc = getChannel();
        if (cc == null) return;
        cc.sendAsyncronous(true, listener, "final_status_list", "dead");
        cc.sendAsyncronous(true, listener, "final_status_list", "seki");
        cc.sendAsyncronous(true, listener, "final_score");
    }
    
    /**
     * When both are requested, the state query is not flagged, so only the tree reply ends the
     * sequence.
     */
    private void sendGetState(EngineSessionListener listener, boolean doState, boolean doTree) throws IOException {
        GtpChannel cc = getChannel();
        if ( doState ) 
            sendEngineCommand(!doTree, listener, cc, 0);
        if ( doTree )
            sendEngineCommand(true, listener, cc, 2);            
    }

    /**
     * The move command ends the sequence only when no follow-up query goes out. Otherwise the last
     * follow-up carries the flag, so computerPlay gets the move with state and tree attached.
     * Example: getState and getTree true, both supported, gives genmove unflagged, state unflagged
     * and tree flagged.
     */
    protected void sendMoveGeneration(String cmd, EngineSessionListener listener,  int color, boolean getState, boolean getTree) throws IOException {
        initEngine();
        GtpChannel cc = getChannel();
        if ( cc==null ) return;
        boolean doState = getState && econf.isSaveEngineState();
        boolean doTree = getTree && econf.isReadTree();
        cc.sendAsyncronous(!(doState|doTree), listener, cmd,  GtpChannel.getColorCoding(color));
        sendGetState(listener, doState, doTree);
    }
    
    /**
     * The sync check runs only when both numbers are positive. Example: lastMoveNro 10 requires
     * nro 11; anything else throws before any command is sent, and nro 0 skips the check.
     */
    public void sendGenmove(EngineSessionListener listener, int color, int nro, boolean getState, boolean getTree) throws IOException {
        if ( nro>0 && lastMoveNro>0 ) {
            if ( lastMoveNro+1 != nro )
                throw new IOException("move generation out-of-sync (sendGenmove,"+lastMoveNro+","+nro+")");
        }
        sendMoveGeneration("genmove", listener, color, getState, getTree);
    }
    
    public void sendGenmove(int color, int nro, boolean getState, boolean getTree) throws IOException {
        sendGenmove(null, color, nro, getState, getTree);
    }
    
    /**
     * No listener, no sync check, no state or tree follow-up.
     */
    public void sendGenmove(int color) throws IOException {
        sendGenmove(color, 0, false, false);
    }

    /**
     * Same flow as genmove, but the hactar_search reply only builds a move response and never
     * applies the move to the board.
     */
    protected void sendBuildTree(EngineSessionListener listener, int color, boolean getState, boolean getTree) throws IOException {
        sendMoveGeneration("hactar_search", listener, color, getState, getTree);
    }

    protected void sendBuildTree(int color, boolean getState, boolean getTree) throws IOException {
        sendBuildTree(null, color, getState, getTree);
    }

    /**
     * A null or empty state is skipped; restoring is left to the configuration.
     */
    public void sendStateToEngine(EngineSessionListener listener, EngineState state) {
        GtpChannel cc = getChannel();
        if (cc == null) return;
        if (state != null && !state.isEmpty()) {
            econf.restoreEngineState(listener, cc, state);
        }
    }
    
    /**
     * Setup commands whose replies are neither handled nor forwarded to engineOther.
     */
    private Set<String> noResponseCommands = new HashSet<>(Arrays.asList(new String[] {"boardsize", 
            "clear_board", 
            "komi", 
            "time_settings", 
            "kgs-time_settings", 
            "set_free_handicap"}));

    /**
     * Replies are matched to their command. The per-command listener is used if set, otherwise the
     * session listener.
     */
    @Override
    public void gtpComputerResponse(GtpChannel.Response res) {
        String txt = res.toString();
        // Reply text longer than 50 characters is cut to 50 plus "..." for the log.
        txt = "GTP: " + res.getCommand().getProtocolMessage() + "->" + ((txt.length() < 50) ? txt : (txt.substring(0, 50) + "..."));
        log.log(Level.FINEST, txt);
        boolean sendSequence = res.getCommand().isSendSequence();
        EngineSessionListener currentListener = res.getCommand().getListener();
        if (currentListener == null) {
            currentListener = getListener();
        }
        GtpChannel.Command cmd = res.getCommand();
        String ccmd = cmd.getCmd();
        // First token of the first data line, which is the move for genmove.
        String resPar1 = res.getDataParam(0, 0);
        // Resign, an undecodable move or an illegal move all call engineResign for the colour in
        // the command parameter. lastState is reset first, so a failed move leaves nothing to hand
        // off.
        if (ccmd.equals("genmove")) {
            int color = GtpChannel.getDecodeColor(res.getCommand().getPar()[0]);
            lastState = null;
            if (resPar1.equals("resign")) {
                if (currentListener!=null) currentListener.engineResign(color);
            } else {
                BoardPosition pos = BoardPosition.getGtpPosition(board, resPar1);
                if ( pos==null ) {
                    logInvalidMove(resPar1);
                    if (currentListener!=null) currentListener.engineResign(color);
                } else if (!board.isLegalMove(pos)) {
                    log.log(Level.WARNING,  "Invalid move {0} {1}",
                            new Object[] {cmd, cmd.getProtocolMessage()});
                    System.err.print(board.printBoard(pos));
                    logIllegalMove(pos);
                    if (currentListener!=null) currentListener.engineResign(color);                    
                } else {
                    moveToBoard(color, pos);
                    lastState = new EngineMoveResponseInfo(new BoardMove(color, pos),
                            board.getAllLegal());
                    // An off-board move is handed off at once, even when state or tree queries are
                    // still pending.
                    if ( !pos.isBoard() ) sendSequence=true;
                }
            }
        } else if (ccmd.equals("play")) {
            // ignoring response, always accepted
        } else if (cmd.getCmd().equals("final_status_list")) {
            ArrayList<BoardPosition> pos = parsePositions(res);
            if (cmd.getPar()[0].equalsIgnoreCase("dead")) {
                dead = pos;
            } else if (cmd.getPar()[0].equalsIgnoreCase("seki")) {
                seki = pos;
            }
        } else if (cmd.getCmd().equals("final_score")) {
            // dead and seki are null if their replies never arrived.
            if (currentListener!=null) currentListener.engineScore(new EngineResultInfo(resPar1, dead, seki));
        } else if (ccmd.equals("showboard")) {
            System.err.println("board:\n" + res.toString());
        } else if (ccmd.equals("hactar_search")) {
            int color = GtpChannel.getDecodeColor(res.getCommand().getPar()[0]);
            lastState = null;
            // The position is neither checked for legality nor applied to the board.
            BoardPosition pos = BoardPosition.getGtpPosition(board, resPar1);
            lastState = new EngineMoveResponseInfo(new BoardMove(color, pos));
        } else if ( ccmd.equals(getEngineCommand(0))) {
            // get current state
            if ( lastState!=null ) lastState.lastState = econf.parseState(res);
            // pass state to sendSequence
        } else if ( ccmd.equals(getEngineCommand(1))) {
            // send_state, response ignored
        } else if (ccmd.equals(getEngineCommand(2))) {
            // get move analysis tree
            if ( lastState!=null ) {
                // Orders by visits, highest first, and then by packed position, highest first. Two
                // estimates with equal visits and an equal packed position compare as 0, so only
                // one of them is kept.
                SortedSet<MoveEstimate> tree = new TreeSet<>(
                    new Comparator<MoveEstimate>() {
                        @Override
                        public int compare(MoveEstimate o1, MoveEstimate o2) {
                            if ( o1.visits < o2.visits ) return 1;
                            if ( o1.visits > o2.visits ) return -1;
                            if ( o1.pos.getPackedPosition()>o2.pos.getPackedPosition()) return -1;
                            if ( o1.pos.getPackedPosition()<o2.pos.getPackedPosition()) return 1;
                            return 0;
                        }
                    }
                );
                // Each data line is read as position, visits and winrate. Lines with an empty
                // position, a missing field or an unparsable number are skipped.
                for ( int ct=0; ct<res.getDataLines(); ct++) {
                    String ptxt = res.getDataParam(ct, 0);
                    if ( ptxt==null ) continue;
                    if ( ptxt.length()>0 ) {
                        try {
                            String visits = res.getDataParam(ct, 1);
                            String winrate = res.getDataParam(ct, 2);
                            if ( visits!=null && winrate!=null ) {
                                BoardPosition pos = BoardPosition.getGtpPosition(board, ptxt);
                                tree.add(new MoveEstimate(pos, Integer.parseInt(visits), Float.parseFloat(winrate)));
                            }
                        } catch (NumberFormatException ex) {}
                    }
                }
                lastState.treeData = tree;
            }
        } else if ( !noResponseCommands.contains(ccmd)) {
            // The reply text is forwarded under GTP_RESPONSE only when some listener is available.
            if ( currentListener!=null ) {
                Map<String, String> ext = new HashMap<>();
                ext.put(GTP_RESPONSE, res.toString());
                currentListener.engineOther(new EngineExtraResponseInfo(true, ext));
            }
        }

        // Hands off only when a move response exists, then clears it so later replies cannot
        // deliver it again.
        if (sendSequence && lastState != null) {
            computerPlay(lastState);
            lastState=null;
        }
    }

    protected void logInvalidMove(String resPar1) {
        log.log(Level.WARNING, "Invalid move from engine ({0}), resigning.", resPar1);
    }
    
    /**
     * Logs the move colour and the validity and legality flags at that board index, to show why
     * the engine's move was rejected.
     */
    protected void logIllegalMove(BoardPosition pos) {
        int inx = board.getIndex(pos);
        final int color = board.getMoveColor(inx);
        boolean valid = board.isValidMove(inx);
        boolean legal = board.isLegalMove(inx);
        log.log(Level.SEVERE, "Illegal move from engine ({0}), {1} {2} {3} resigning.",
                new Object[]{pos, valid, legal, color});
    }
    
}
