/*
 * Wraps another EngineInterface and forwards each session call to it unchanged. Only
 * setSessionListener does more: it stores the listener in the base class and also on the wrapped
 * engine. That way the message methods inherited here and the wrapped engine's own responses reach
 * the same listener.
 */
package net.alromex.engine;

import java.io.IOException;
import java.util.Map;

import lombok.Getter;

import net.alromex.sgf.Game;

/**
 * 
 * EngineInterfaceProxy forwards calls to the wrapped engine.
 */
public class EngineInterfaceProxy extends AbstractEngineInterface {

    @Getter
    private EngineInterface engine;

    public EngineInterfaceProxy(EngineInterface engine) {
        this.engine = engine;
    }

    @Override
    public void setSessionListener(EngineSessionListener sessionListener) {
        super.setSessionListener(sessionListener);        
        // The wrapped engine is given the listener itself, not this proxy, so its responses go to
        // the listener without passing through this proxy's message methods.
        engine.setSessionListener(sessionListener);
    }
    
    @Override
    public void sessionInit(Game g,Map<String,String> settings) throws IOException {
        this.engine.sessionInit(g,settings);
    }
    
    @Override
    public void sessionStop() {
        this.engine.sessionStop();
    }

    @Override
    public boolean isEngineSetup() {
        return this.engine.isEngineSetup();
    }

    @Override
    public void sessionSetMove(EngineSetRequestInfo move) throws IOException {
        this.engine.sessionSetMove(move);
    }

    @Override
    public void sessionMoveRequest(EngineMoveRequestInfo move) throws IOException {
        this.engine.sessionMoveRequest(move);
    }

    @Override
    public void sessionSetMoveRequest(EngineSetRequestInfo move, EngineMoveRequestInfo next) throws IOException {
        this.engine.sessionSetMoveRequest(move,next);
    }

    @Override
    public void sessionResultRequest() throws IOException {
        this.engine.sessionResultRequest();
    }
}
