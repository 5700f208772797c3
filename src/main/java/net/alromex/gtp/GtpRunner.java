package net.alromex.gtp;

import static java.util.logging.Level.INFO;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.extern.java.Log;

/**
 * Abstract GtpRunner is used for creating a connection with a GTP game
 * engine.
 */
@Log
public abstract class GtpRunner {

    /**
     * Stop the connection and free the resources.
     */
    public abstract void stopRunner();

    /**
     * Get input stream that the GTP commands use for responses.
     *
     * @return an InputStrean
     * @throws IOException if the underlying stream open fails
     */
    public abstract InputStream getInputStream() throws IOException;

    /**
     * Get output stream for commands.
     *
     * @return OutputStream
     * @throws IOException if the underlying stream open fails
     */
    public abstract OutputStream getOutputStream() throws IOException;

    /**
     * A null argument is ignored. Close errors are logged, not thrown, so stop methods still
     * release the remaining resources.
     */
    void closeClosable(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ex) {
            log.log(INFO, "Closing GTP", ex);
        }
    }
}
