package net.alromex.gtp.engine;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.Writer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.java.Log;

/**
 * Reads GTP commands from input stream and writes the results to output stream.
 * Uses an instance of {@link GtpEngineProcessor} to process commands.
 */
@Log
public class GtpEngine {
    private LineNumberReader in;
    private Writer out;
    private GtpEngineProcessor proc;

    // Matches an optional command id and the command name
    // Example: "15 command args"
    private static final Pattern cmdPattern = Pattern.compile("^(\\d+ )?+([-a-zA-Z_0-9_]+)");


    public GtpEngine(Reader input, Writer output, GtpEngineProcessor processor) {
        in = new LineNumberReader(input);
        out = output;
        proc = processor;
    }

    // Close reading input and writing results. Allow to continue even with I/O problems.
    public void close() {
        try {
            in.close();
        } catch (IOException e) {
            // Ignore error
        }
        try {
            out.close();
        } catch (IOException e) {
            // Ignore error
        }
    }

    /**
     * Execute command with the engine processor. Subclasses may override to intercept commands.
     */
    protected String executeCmd(String cmd, GtpParameters args) throws EngineError {
        return proc.executeCmd(cmd, args);
    }

    public boolean poll() throws IOException {
        String line = in.readLine();
        if (line == null) {
            return false;
        }

        int cStart = line.indexOf("#");
        if (cStart >= 0) {
            line = line.substring(0, cStart);
        }
        line = line.trim();
        if (line.length() == 0) {
            return true;
        }
        log.log(Level.INFO, "GTP: in {0}", line);

        Matcher cmdMatch = cmdPattern.matcher(line);
        if (! cmdMatch.find()) {
            // No command name to answer: an error reply, and the engine goes on
            out.write("? Invalid GTP command\n\n");
            out.flush();
            return true;
        }
        String cmdNro = cmdMatch.group(1);
        String cmd = cmdMatch.group(2);

        String result;
        String resType = "=";
        try {
            result = executeCmd(cmd, new GtpParameters(line.substring(cmdMatch.end())));
        }
        catch (GtpParameterError ex) {
            result = ex.getMessage();
            if (result == null || result.length() == 0) {
                result = "Invalid parameters";
            }
            resType = "?";
        }
        catch (EngineError ex) {
            log.log(Level.SEVERE, "Internal GTP error in " + line, ex);
            result = ex.getMessage();
            if (result == null || result.length() == 0) {
                result = "Unknown error";
            }
            resType = "?";
        }
        if (cmdNro == null || cmdNro.length() <= 0) {
            out.write(String.format("%s %s\n\n", resType, result));
        }
        else {
            // The captured id includes its trailing space
            out.write(String.format("%s%s %s\n\n", resType, cmdNro.trim(), result));
        }
        log.log(Level.INFO, "GTP: out {0}", result);
        out.flush();

        return !proc.isTerminating();
    }

    public void pollLoop() throws IOException {
        while (poll()) {
            // Loop until poll returns false
        }
    }


}
