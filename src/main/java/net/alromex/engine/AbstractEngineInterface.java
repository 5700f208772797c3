/*
 * Base for engine interfaces that relays engine responses to a single registered session listener.
 * Each message method logs the event at FINE level tagged with the guid, reads the listener once
 * into a local, returns quietly if none is set, and otherwise forwards the response. Responses
 * that arrive before setSessionListener is called are dropped rather than queued. Subclasses
 * supply the session request methods of EngineInterface.
 */
package net.alromex.engine;

import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.java.Log;

import net.alromex.sgf.BoardPosition;

/**
 *
 * EngineInterface implementers external state of engine. 
 * Shared methods for example for handling listener.
 */
@Log
public abstract class AbstractEngineInterface implements EngineInterface {

    @Getter
    private EngineSessionListener listener;

    /**
     * Identifier used here only to tag log lines.
     */
    @Getter @Setter
    private UUID guid;

    @Override
    public void setSessionListener(EngineSessionListener sessionListener) {
        this.listener = sessionListener;
    }

    public void messageMove(EngineMoveResponseInfo moveInfo) {
        log.log(Level.FINE, "remote game {0}: responseMove {1} {2}, {3}", new Object[]{guid, moveInfo.move, moveInfo.lastState, moveInfo.legal});
        // Reading the field once into a local means a concurrent setSessionListener(null) cannot
        // slip in between the null check and the call.
        EngineSessionListener lst = this.listener;
        if (lst == null) {
            return;
        }
        lst.engineMove(moveInfo);
    }

    public void messageScore(String res,List<BoardPosition> dead,List<BoardPosition> seki)  {

        log.log(Level.FINE, "remote Game {0}: responseScore {1}", new Object[]{guid, res});
        EngineSessionListener lst = this.listener;
        if (lst == null) {
            return;
        }
        // The score text and the dead and seki stone lists are wrapped into one result object
        // before forwarding.
        lst.engineScore(new EngineResultInfo(res,dead,seki));
    }

    public void messageResign(int color)  {

        log.log(Level.FINE, "remote game {0}: responseResign {1}", new Object[]{guid, color});
        EngineSessionListener lst = this.listener;
        if (lst == null) {
            return;
        }
        lst.engineResign(color);
    }

    public void messageOther(EngineExtraResponseInfo extra)  {

        log.log(Level.FINE, "remote game {0}: messageOther {1}", new Object[]{guid, extra});
        EngineSessionListener lst = this.listener;
        if (lst == null) {
            return;
        }
        lst.engineOther(extra);
    }

    public void messageClosed(int code) {

        log.log(Level.FINE, "remote game {0}: responseClosed {1}", new Object[]{guid, code});
        EngineSessionListener lst = this.listener;
        if (lst == null) {
            return;
        }
        lst.engineClosed(code);
    }
}
