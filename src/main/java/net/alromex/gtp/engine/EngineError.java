package net.alromex.gtp.engine;

/**
 * Failure of a GTP command inside the engine; GtpEngine answers it with a '?' reply.
 */
public class EngineError extends Exception {

    public EngineError(String message) {
        super(message);
    }

    public EngineError(String message, Throwable cause) {
        super(message, cause);
    }
}
