package net.alromex.gtp.engine;

/**
 * A missing or malformed GTP command argument. Unchecked, so the gtp_* methods can throw it
 * without declaring it; GtpEngine answers it with a '?' reply.
 */
public class GtpParameterError extends RuntimeException {

    public GtpParameterError() {
        super();
    }

    public GtpParameterError(String message) {
        super(message);
    }
}
