package net.alromex.gtp;

import static java.util.logging.Level.FINE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import lombok.extern.java.Log;

/**
 * Runner implementation based on socket connection.
 */
@Log
public class GtpSocketRunner extends GtpRunner {
    private Socket socket;

    /**
     * Ignored while a socket is open; a failed start closes the socket again. cmdLine is sent as
     * one newline-terminated line in the default charset before any GTP traffic, without a flush
     * here.
     */
    public void startRunner(String host, int port, String cmdLine) throws IOException {
        if (this.socket != null) {
            return;
        }
        OutputStream out;
        try {
            this.socket = new Socket(host, port);
            out = this.socket.getOutputStream();
        } catch (IOException ex) {
            stopRunner();
            // Wrapped so the message names host and port.
            throw new IOException("Host " + host + " " + port + " cannot be opened", ex);
        }
        try {
            out.write(cmdLine.getBytes());
            out.write("\n".getBytes());
        } catch (IOException ex) {
            stopRunner();
            throw new IOException("Host " + host + " " + port + " cannot be written", ex);
        }
    }

    @Override
    public void stopRunner() {
        if (this.socket != null) {
            log.log(FINE, "Closing GTP socket ({0})", !this.socket.isClosed());
            closeClosable(this.socket);
            this.socket = null;
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Valid only between startRunner and stopRunner; socket is null otherwise.
        return this.socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return this.socket.getOutputStream();
    }
}
