package net.alromex.engine;

import java.io.IOException;
import java.util.Map;

import net.alromex.sgf.Game;

/**
 * A game session with an engine. Requests return at once; replies arrive through the
 * {@link EngineSessionListener}. {@link SyncEngine} gives a blocking view of it.
 */
public interface EngineInterface {

    public void setSessionListener(EngineSessionListener sessionListener);

    /**
     * Sends the game (setup and main line) and the settings ("color", "moveTimeSettings", ...) to
     * the engine.
     */
    public void sessionInit(Game g, Map<String, String> settings) throws IOException;

    public void sessionStop();

    public boolean isEngineSetup();

    /** Plays the opponent's move on the engine's board. */
    public void sessionSetMove(EngineSetRequestInfo move) throws IOException;

    /** Asks a move; the reply is engineMove or engineResign. */
    public void sessionMoveRequest(EngineMoveRequestInfo move) throws IOException;

    public void sessionSetMoveRequest(EngineSetRequestInfo move, EngineMoveRequestInfo next) throws IOException;

    /** Asks the score; the reply is engineScore. */
    public void sessionResultRequest() throws IOException;
}
