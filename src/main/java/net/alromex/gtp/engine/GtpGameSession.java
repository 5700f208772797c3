/*
 * Runs a GTP engine session behind the engine interface. startSession tears down any earlier
 * session, builds a runner that either launches the engine as a process or connects to it over a
 * socket, wraps the runner's streams in a GtpChannel that calls back into this object, and sends a
 * config string when one exists. The runner and channel are the shared state: sessionStop clears
 * both, and it is reached from startSession and when the channel reports it closed. computerPlay
 * adds hints and a legal-move list to each engine reply before passing it on.
 */
package net.alromex.gtp.engine;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;

import lombok.extern.java.Log;

import net.alromex.engine.EngineInterface;
import net.alromex.engine.EngineMoveRequestInfo;
import net.alromex.engine.EngineMoveResponseInfo;
import net.alromex.engine.EngineSetRequestInfo;
import net.alromex.engine.MoveEstimate;
import net.alromex.gtp.EngineType;
import net.alromex.gtp.GtpChannel;
import net.alromex.gtp.GtpProcessRunner;
import net.alromex.gtp.GtpRunner;
import net.alromex.gtp.GtpSocketRunner;
import net.alromex.gtp.presets.EngineGtp;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.board.BoardMove;

@Log
public class GtpGameSession extends AbstractGtpSession implements EngineInterface {
    /**
     * Passed to createRunner and from there to getEnginePath; it stays empty unless something sets
     * it.
     */
    protected String instanceId = "";
    private GtpRunner runner;
    private GtpChannel gc;
    /**
     * Debug file path from startSession. getConfig, getStartParameters and the process runner's
     * debug file all read it, so it must be set before createRunner runs.
     */
    protected String debugOutput;

    @Override
    public GtpChannel getChannel() {
        return gc;
    }

    /**
     * Closing the wrapping writer flushes it, and closes os only when closeStream is true, so a
     * stream the caller still owns can be left open.
     */
    public void startSession(EngineInstance instance, OutputStream os, boolean closeStream) throws IOException {
        startSession(instance, os == null ? null : new PrintWriter(os) {
            @Override
            public void close() {
                flush();
                if (closeStream && os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, null);
    }

    public void startSession(EngineInstance instance, Writer debugOut) throws IOException {
        startSession(instance, debugOut, null);
    }

    public void startSession(EngineInstance instance, String debugPath) throws IOException {
        startSession(instance, (Writer) null, debugPath);
    }

    /**
     * Stopping first means an earlier channel and runner are shut down before new ones replace
     * them. The order of steps matters: debugOutput is assigned before createRunner reads it, and
     * the channel is started before configureEngine sends through it.
     */
    public void startSession(EngineInstance instance, Writer debugOut, String debugPath) throws IOException {
        sessionStop();
        econf = ((EngineGtp) instance.getConfig());
        debugOutput = debugPath;
        runner = createRunner(instance, debugOut, instanceId);
        gc = new GtpChannel(runner.getInputStream(), runner.getOutputStream(), this);
        gc.startChannel();
        if (!instance.getConfig(debugOutput).isEmpty()) {
            configureEngine(instance, gc);
        }
    }

    @Override
    public synchronized void sessionStop() {
        GtpChannel ch = getChannel();
        if (ch != null) {
            ch.stopChannel();
            gc = null;
        }
        if (runner != null) {
            runner.stopRunner();
            runner = null;
        }
    }

    @Override
    public void sessionInit(Game g, Map<String, String> settings) throws IOException {
        setState(g, settings);
        initEngineState();
    }

    public void configureEngine(EngineInstance instance, GtpChannel gc) throws IOException {
        // Only the first config entry is sent; startSession calls this only when the list is
        // non-empty.
        String config = instance.getConfig(debugOutput).get(0);
        log.log(Level.FINE, "GTP config: {0}", config);
        gc.sendConfigString(config);
    }

    /**
     * The engine path comes first, followed by the start parameters. For example, path eng with
     * parameters [--gtp] gives [eng, --gtp].
     */
    public String[] getCommandLine(EngineInstance instance, String instanceId) {
        ArrayList<String> pars = new ArrayList<>();
        pars.add(instance.getEnginePath(instanceId));
        pars.addAll(instance.getStartParameters(debugOutput));
        return pars.toArray(new String[pars.size()]);
    }

    /**
     * Joins the parts with a space after each one, including the last, and is used only for the
     * log line.
     */
    private String mergeArray(String[] cmd) {
        StringBuilder sb = new StringBuilder();
        for (String c : cmd)
            sb.append(c).append(" ");
        return sb.toString();
    }

    /**
     * Writes a start marker to debugOut when a writer is given. Returns null for any engine type
     * other than the two handled.
     */
    public GtpRunner createRunner(EngineInstance instance, Writer debugOut, String instanceId) throws IOException {
        EngineType type = instance.getType();
        if (debugOut != null)
            debugOut.write("Start of debug\n");
        switch (type) {
            case GTP_PROCESS: {
                GtpProcessRunner gtpRunner = new GtpProcessRunner(debugOut, debugOutput != null ? new File(debugOutput) : null);
                String[] cmdLine = getCommandLine(instance, instanceId);
                log.log(Level.FINE, "Config: GTP_PROCESS: {0}", mergeArray(cmdLine));
                gtpRunner.startRunner(cmdLine);
                return gtpRunner;
            }
            case GTP_SOCKET: {
                GtpSocketRunner gtpRunner = new GtpSocketRunner();
                String hostAddr = instance.getEngineSocket();
                // The address is split at its first colon, so "localhost:1234" gives host
                // "localhost" and port 1234.
                int separator = hostAddr.indexOf(":");
                String host = hostAddr.substring(0, separator);
                int port = Integer.parseInt(hostAddr.substring(separator + 1));
                ArrayList<String> pars = new ArrayList<>();
                pars.addAll(instance.getStartParameters(debugOutput));
                // Each parameter is followed by a tab, including the last, and the whole line is
                // sent as one string.
                StringBuilder sb = new StringBuilder();
                for (String p : pars) {
                    sb.append(p).append("\t");
                }
                log.log(Level.FINE, "Config: GTP_SOCKET: {0}  {1}  {2}",
                        new Object[]{host, Integer.valueOf(port), sb});
                gtpRunner.startRunner(host, port, sb.toString());
                return gtpRunner;
            }
            default:
                return null;
        }
    }

    @Override
    public void gtpChannelClosed(int code) {
        close(code);
        sessionStop();
    }

    @Override
    public void gtpChannelEmpty() {

    }

    @Override
    public boolean isEngineSetup() {
        return getChannel() != null;
    }

    @Override
    public void sessionSetMove(EngineSetRequestInfo move) throws IOException {
        opponentMove(move.getColor(), move.getPos(), move.getNro());
    }

    @Override
    public void sessionMoveRequest(EngineMoveRequestInfo move) throws IOException {
        sendGenmove(move.getColor(), move.getNro(), true, true);
    }

    @Override
    public void sessionSetMoveRequest(EngineSetRequestInfo move, EngineMoveRequestInfo next) throws IOException {
        // The move is set before the genmove is sent, so the engine plays from the updated
        // position.
        sessionSetMove(move);
        sessionMoveRequest(next);
    }

    @Override
    public void sessionResultRequest() throws IOException {
        sendResultRequest(null);
    }

    @Override
    public void computerPlay(EngineMoveResponseInfo state) {
        // With no move, no hints or legal list are added and super.computerPlay is not called.
        BoardMove engineMove = state.move;
        if (engineMove == null)
            return;
        ArrayList<BoardPosition> pos = null;
        if (state.treeData != null) {
            // Up to three hints with at least a third of the top move's visits
            pos = new ArrayList<>(3);
            // maxVisit takes the first entry's visits, and the threshold uses integer division.
            // For example, visits 900, 400 and 250 give a threshold of 300, so 900 and 400 become
            // hints and the loop stops at 250.
            int maxVisit = 0;
            for (MoveEstimate e : state.treeData) {
                if (maxVisit == 0)
                    maxVisit = e.visits;
                if (e.visits >= maxVisit / 3) {
                    pos.add(e.pos);
                    if (pos.size() >= 3)
                        break;
                } else
                    break;
            }
        }
        state.hints = pos;

        // Collects every empty point that is legal. state.legal gets this same list only when an
        // empty illegal point is found and state.legal was null. The list keeps filling after
        // that, so it ends up holding all legal empty points. With no illegal empty point,
        // state.legal is left as it was.
        ArrayList<BoardPosition> legals = new ArrayList<>();
        for (int cx = 0; cx < board.getXSize(); cx++) {
            for (int cy = 0; cy < board.getYSize(); cy++) {
                if (board.getMoveColor(cx, cy) == 0) {
                    BoardPosition bp = BoardPosition.getPosition(cx, cy);
                    if (board.isLegalMove(bp))
                        legals.add(bp);
                    else if (state.legal == null) {
                        state.legal = legals;
                    }
                }
            }
        }
        super.computerPlay(state);
    }
}
