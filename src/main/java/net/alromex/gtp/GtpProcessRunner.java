package net.alromex.gtp;

import static java.util.logging.Level.INFO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;

import lombok.extern.java.Log;

/**
 * Runner implementation based on process execution. Works trough stdin/stdout
 * and redirects stderr to a debugging log.
 */
@Log
public class GtpProcessRunner extends GtpRunner {

    private Process proc;
    private Thread debugMsg;
    Writer debugOut;
    private File debugFile;
    
    InputStream in;
    InputStream err;
    OutputStream out;
    
    /**
     * A non-null file is opened for appending and takes precedence over writer. With neither,
     * stderr lines are read and discarded.
     */
    public GtpProcessRunner(Writer writer, File file) throws IOException {
        if (this.debugOut == null && file != null) {
            debugFile = file;
            debugOut = new BufferedWriter(new FileWriter(file, true));
        } else {
            debugOut = writer;
        }
    }
    
    /**
     * Ignored while a process is running. stopRunner clears proc, so the runner can be started
     * again; the debug file is then opened again, as the last run closed it.
     */
    public void startRunner(String[] cmdLine) throws IOException {
        if (proc != null) {
            return;
        }
        if (debugMsg != null && debugFile != null) {
            debugOut = new BufferedWriter(new FileWriter(debugFile, true));
        }
        final Writer db = debugOut;
        proc = Runtime.getRuntime().exec(cmdLine);
        this.out = proc.getOutputStream();
        this.in = proc.getInputStream();
        this.err = proc.getErrorStream();
        // stderr is drained on its own thread; a full stderr pipe can block the engine and stall
        // its stdout replies.
        debugMsg = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader stream = new BufferedReader(new InputStreamReader(GtpProcessRunner.this.err));
                    do {
                        String line = stream.readLine();
                        if (line == null) {
                            break;
                        }
                        if (db != null) {
                            db.write(line);
                            db.write("\n");
                            db.flush();
                        }
                    } while (true);
                } catch (IOException e) {
                    // stderr closed
                } finally {
                    // Also closes a writer supplied by the caller. This run's own writer, so a
                    // late end of an earlier run leaves the next run's file open.
                    closeClosable(db);
                }
            }
        });
        debugMsg.start();
    }

    @Override
    public void stopRunner() {
        if (proc != null) {
            log.log(INFO, "Closing GTP process ({0})", proc.isAlive());
            closeClosable(this.in);
            closeClosable(this.out);
            closeClosable(this.err);
            proc.destroy();
            proc = null;
        }
        if (debugMsg != null) {
            debugMsg.interrupt();
        }
    }

    @Override
    public InputStream getInputStream() {
        return this.in;
    }

    @Override
    public OutputStream getOutputStream() {
        return this.out;
    }
}
