/*
 * Turns an asynchronous engine into blocking calls. The constructor installs a listener whose
 * callbacks store the move, score, resignation, extra reply or exit status in fields and then call
 * responseOk, which sets the responded flag and wakes waiters. Each request method resets the flag
 * and results with clearData, sends the request, blocks in waitResponse and returns the field its
 * callback filled. Async extra replies skip this handshake and pile up in a slot that
 * getOtherAsync drains.
 */
package net.alromex.engine;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import lombok.Getter;
import lombok.extern.java.Log;

import net.alromex.sgf.Game;

@Log
public class SyncEngine {

    @Getter
    private final EngineInterface engine;
    /**
     * Monitor guarding responded and otherAsync; waitResponse sleeps on it and responseOk notifies
     * it.
     */
    private final Object lock = new Object();
    private boolean disposing = false;
    private boolean responded = false;
    @Getter
    private EngineMoveResponseInfo moveInfo;
    @Getter
    private EngineResultInfo resultInfo;
    @Getter
    private Integer resignColor;
    private EngineExtraResponseInfo otherAsync;
    @Getter
    private EngineExtraResponseInfo other;
    @Getter
    private Integer exitStatus;

    public SyncEngine(EngineInterface e) {
        this.engine = e;
        e.setSessionListener(new EngineSessionListener() {
            @Override
            public void engineMove(EngineMoveResponseInfo info) {
                moveInfo = info;
                responseOk();
            }

            @Override
            public void engineScore(EngineResultInfo info) {
                resultInfo = info;
                responseOk();
            }

            @Override
            public void engineResign(int color) {
                resignColor = color;
                responseOk();
            }

            @Override
            public void engineOther(EngineExtraResponseInfo extra) {
                // Only a non-async extra reply answers a pending request; async ones are stored
                // without waking anyone.
                if (!extra.isAsync()) {
                    other = extra;
                    responseOk();
                } else {
                    synchronized (lock) {
                        // The first async reply is kept and later ones are merged into it until
                        // getOtherAsync takes it.
                        if (otherAsync == null) {
                            otherAsync = extra;
                        } else {
                            otherAsync.merge(extra);
                        }
                    }
                }
            }

            @Override
            public void engineClosed(int status) {
                // The new Exception only puts the calling stack trace into the warning log.
                log.log(Level.WARNING, "engineClosed", new Exception());
                exitStatus = status;
                responseOk();
            }
        });
    }

    void responseOk() {
        synchronized (lock) {
            responded = true;
            lock.notifyAll();
        }
    }

    /**
     * Once dispose has run, this throws at once, and a waiter woken by dispose throws too. An
     * interrupt is logged, the thread's interrupt flag is set again and the call returns with
     * whatever data is set.
     */
    void waitResponse() {
        synchronized (lock) {
            try {
                if (disposing) {
                    throw new RuntimeException("Disposing SyncEngine");
                }
                // Looping covers spurious wakeups; since clearData never resets exitStatus, after
                // the engine has closed this no longer blocks.
                while (!responded && exitStatus == null && !disposing) {
                    lock.wait();
                }
                if (disposing) {
                    throw new RuntimeException("Disposed SyncEngine");
                }
            } catch (InterruptedException ex) {
                log.log(Level.SEVERE, null, ex);
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs before each request is sent, so a reply arriving quickly is not wiped; exitStatus and
     * the async slot are left alone.
     */
    void clearData() {
        synchronized (lock) {
            responded = false;
        }
        moveInfo = null;
        resultInfo = null;
        resignColor = null;
        other = null;
    }

    public void sessionInit(Game game, Map<String, String> settings) throws IOException {
        clearData();
        engine.sessionInit(game, settings);
    }

    public void sessionStop() {
        clearData();
        engine.sessionStop();
    }

    public boolean isEngineSetup() {
        return engine.isEngineSetup();
    }

    public void sessionSetMove(EngineSetRequestInfo move) throws IOException {
        clearData();
        engine.sessionSetMove(move);
    }

    public EngineMoveResponseInfo sessionMoveRequest(EngineMoveRequestInfo move) throws IOException {
        clearData();
        engine.sessionMoveRequest(move);
        waitResponse();
        // Null when the wait ended another way, such as a score, resignation, engine exit or
        // interrupt, since only engineMove fills moveInfo.
        return moveInfo;
    }

    public EngineMoveResponseInfo sessionSetMoveRequest(
            EngineSetRequestInfo move,
            EngineMoveRequestInfo next
    ) throws IOException {
        clearData();
        engine.sessionSetMoveRequest(move, next);
        waitResponse();
        return moveInfo;
    }

    public EngineResultInfo sessionResultRequest() throws IOException {
        clearData();
        engine.sessionResultRequest();
        waitResponse();
        return resultInfo;
    }

    public boolean engineResigned() {
        return resignColor != null;
    }

    public boolean engineExit() {
        return exitStatus != null;
    }

    /**
     * Reads and empties the slot under the lock, so each merged reply is returned once; null when
     * none arrived.
     */
    public EngineExtraResponseInfo getOtherAsync() {
        synchronized (lock) {
            EngineExtraResponseInfo d = otherAsync;
            otherAsync = null;
            return d;
        }
    }

    /**
     * disposing is set before responseOk so that a woken waiter sees it and throws instead of
     * returning.
     */
    public void dispose() {
        disposing = true;
        engine.setSessionListener(null);
        responseOk();
    }

}
