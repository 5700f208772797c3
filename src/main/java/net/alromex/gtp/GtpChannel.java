/*
 * Speaks the numbered GTP text protocol over a pair of streams: callers send commands, and a
 * background reader parses the replies and hands them to a GtpListener. sendAsyncronous numbers
 * each command, appends it to the shared pending queue and writes it while holding the lock on
 * that queue, so the queue order matches the order written. The reader thread, started by
 * startChannel, gathers reply lines up to a blank line, parses them into a Response and pairs it
 * with the head of the queue, checking that the numbers match. The shared shutdown flag, set by
 * stopChannel or when the reader ends, makes the reader stop at its next character read, and the
 * listener then gets gtpChannelClosed with a reason code. Static helpers convert colors and board
 * coordinates, and config text or files are sent as one command per line.
 */
package net.alromex.gtp;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.FINEST;
import static java.util.logging.Level.SEVERE;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.extern.java.Log;

import net.alromex.engine.EngineSessionListener;
import net.alromex.sgf.BoardPosition;

/**
 * GTP protocol channel. Start the reader thread with startChannel().
 *
 */
@Log
public class GtpChannel {
    
    /**
     * Process termination reasons: normal exit, EOF, or failure.
     */
    public static final int EXIT_NORMAL = 0;
    /**
     * Reason codes passed to gtpChannelClosed: EXIT_EOF when the input ended and EXIT_FAILURE on
     * other I/O errors, both only while no shutdown was requested.
     */
    public static final int EXIT_EOF = 0x10000;
    public static final int EXIT_FAILURE = 0x20000;
    
    /**
     * Next command number; it starts at 1 and is read and incremented only while holding the lock
     * on pending, so numbers rise in send order.
     */
    protected int cmdNro = 1;
    protected OutputStream out;
    protected InputStream in;
    protected GtpListener listener;
    /**
     * Commands written but not yet answered, oldest at the head; the reader removes the head for
     * each parsed reply.
     */
    protected final ConcurrentLinkedQueue<Command> pending = new ConcurrentLinkedQueue<>();
    /**
     * Set by stopChannel and by the reader when it exits; getChar checks it before and after each
     * byte.
     */
    protected AtomicBoolean shutdown = new AtomicBoolean(false);
    protected Thread readThread;

    /**
     * A class needed to inform given engine component about response from
     * the engine.
     */
    public class Command {
        private boolean sendSequence = true;
        private EngineSessionListener listener;
        private int nro;
        private String name;
        private String[] par;

        public Command(boolean sequence, EngineSessionListener eventListener, String cmdName, String... params) {
            sendSequence = sequence;
            listener = eventListener;
            name = cmdName;
            par = params;
        }

        public EngineSessionListener getListener() {
            return listener;
        }

        public boolean isSendSequence() {
            return sendSequence;
        }

        public String getCmd() {
            return name;
        }

        public String[] getPar() {
            return par;
        }

        /**
         * Builds the wire line "nro name params" and skips null params; e.g. nro 3, name play,
         * params {b, null, D4} gives "3 play b D4". nro is assigned only in sendAsyncronous, so
         * before that it reads 0.
         */
        public String getProtocolMessage() {
            StringBuilder sb = new StringBuilder();
            sb.append(nro);
            sb.append(" ");
            sb.append(name);
            for (String param : par) {
                if (param != null) {
                    sb.append(" ");
                    sb.append(param);
                }
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return "" + nro + " " + name;
        }
    }
    
    /**
     * Parsed GTP protocol response.
     *
     */
    public static class Response {
        private char type;
        private int nro;
        private ArrayList<ArrayList<String>> result;
        private Command cmd;
        
        private Response() {
        }
        
        public boolean isEmpty() {
            // Row 0 stays after the id is removed, so a reply without data has one empty row.
            return this.result.size() == 1 && this.result.get(0).isEmpty();
        }
        
        /**
         * Get command corresponding this response.
         * 
         * @return command
         */
        public Command getCommand() {
            return cmd;
        }

        /**
         * Creates GTP response from the lines read from the engine. Returns
         * null if the first line is empty.
         *
         */
        static Response parse(ArrayList<ArrayList<String>> inData) {
            String msgId;
            ArrayList<String> fline = inData.get(0);
            if (fline.isEmpty()) {
                return null;
            }
            msgId = fline.get(0);
            Response response = new Response();
            // The first character is the GTP status, '=' for success or '?' for failure; the rest
            // is the command number with an optional trailing comma removed, e.g. "=12," gives
            // type '=' and nro 12.
            response.type = msgId.charAt(0);
            String nroStr = msgId.substring(1);
            if (nroStr.charAt(nroStr.length() - 1) == ',') {
                nroStr = nroStr.substring(0, nroStr.length() - 1);
            }
            try {
                response.nro = Integer.parseInt(nroStr);
            } catch (NumberFormatException e) {
                throw new RuntimeException("GTP: Number parse error in line " + fline, e);
            }
            // The caller's lists are kept as they are; removing the id word leaves row 0 holding
            // only the data that followed it on the first line.
            response.result = inData;
            fline.remove(0);
            return response;
        }

        public char getType() {
            return this.type;
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(this.cmd).append("\n");
            for (ArrayList<String> row : this.result) {
                for(String item: row) {
                    sb.append(item);
                    sb.append(' ');
                }
                sb.append('\n');
            }
            return sb.toString();
        }
        
        /**
         * Counts rows including row 0, so a one-line reply gives 1.
         */
        public int getDataLines() {
            return result.size();
        }
        
        /**
         * Get data parameter from GTP response. Line (0..) and position
         * (0 ..).
         * 
         * @param line
         * @param pos
         * @return parameter
         */
        public String getDataParam(int line, int pos) {
            // Out-of-range indexes give null rather than throwing. A trailing '#' word, which
            // readLine keeps as one whole comment, also counts as absent; e.g. row [D4, #note]
            // gives D4 at pos 0 and null at pos 1.
            if (line >= result.size()) {
                return null;
            }
            ArrayList<String> row = result.get(line);
            if (pos >= row.size()) {
                return null;
            }
            if (pos == row.size() - 1 && row.get(pos).charAt(0) == '#') {
                return null;
            }
            return row.get(pos);
        }
    }

    public GtpChannel(InputStream inputStream, OutputStream outputStream, GtpListener gtpListener) {
        this.in = inputStream;
        this.out = outputStream;
        this.listener = gtpListener;
    }

    public void startChannel() {
        if (this.readThread != null) {
            return;
        }
        // Reading runs on its own thread because readLine blocks; a second call returns without
        // starting another reader.
        this.readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                GtpChannel.this.readLoop();
            }
        });
        this.readThread.start();
    }

    public void stopChannel() {
        // The flag is set before the interrupt, so once getChar's read returns it throws
        // TerminateGtpException and the loop ends.
        this.shutdown.set(true);
        this.readThread.interrupt();
    }
    
    /**
     * Number of commands waiting for a response.
     *
     */
    public int getPendingEvents() {
        return this.pending.size();
    }

    /**
     * Returns proper GTP coding of color value (b/w).
     *
     */
    public static String getColorCoding(int color) {
        // Color 1 is black; any other value, including 0, encodes as white.
        return color == 1 ? "b" : "w";
    }

    /**
     * Convert GTP color encoding back to color value.
     *
     */
    public static int getDecodeColor(String color) {
        if (color.equalsIgnoreCase("b")) {
            return 1;
        } else if (color.equalsIgnoreCase("w")) {
            return 2;
        }
        // Text that is neither b nor w, in any case, decodes to 0.
        return 0;
    }

    /**
     * Parse GTP position argument (with case, y from 1 ...).
     *
     */
    public static BoardPosition getPosition(String txt) {
        if (txt.toLowerCase().equals("pass")) {
            return BoardPosition.getPassPosition();
        }
        // GTP columns skip the letter I, so letters after 'i' shift down by one: "J10" turns 'j'
        // into 'i', giving x = 8 and y = 9.
        char ch = Character.toLowerCase(txt.charAt(0));
        if (ch > 'i') {
            ch--;
        }
        int x = ch - 'a';
        try {
            int y = Integer.parseInt(txt.substring(1)) - 1;
            return BoardPosition.getPosition(x, y);
        } catch (NumberFormatException e) {
            // not a valid row number
        }
        // A row part that is not an integer gives null.
        return null;
    }

    /**
     * Convert board position to GTP expression (with case, 1 ...).
     *
     * @param pos board position
     */
    public static String getPosition(BoardPosition pos) {
        if (pos.isPass()) {
            return "pass";
        }
        // The reverse of the skip above: x = 8 gives 'I', which is bumped to 'J', so with y = 9
        // the result is "J10".
        int ch = pos.getX() + 'A';
        if (ch >= 'I') {
            ch++;
        }
        return ((char) ch) + Integer.toString(pos.getY() + 1);
    }

    /**
     * Reads one byte and turns end of stream into EOFException. The checks before the read and in
     * finally turn a stop request, even one that arrives while read blocks, into
     * TerminateGtpException, which replaces any result or exception of the read.
     */
    private int getChar(InputStream inStream) throws IOException {
        if (this.shutdown.get()) {
            throw new TerminateGtpException();
        }
        try {
            int ch = inStream.read();
            if (ch == -1) {
                throw new EOFException("GTP: EOF on game process");
            }
            return ch;
        } finally {
            if (this.shutdown.get()) {
                throw new TerminateGtpException();
            }
        }
    }

    /**
     * Read single GTP response line (split into words).
     *
     */
    protected ArrayList<String> readLine(InputStream inStream) throws IOException {
        ArrayList<String> res = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        // Words are split on space or tab, other control bytes such as '\r' are dropped, and each
        // byte becomes one char. A '#' ends the line: the rest, newline included, is stored as a
        // single last word. A line with no words gives an empty list, which readLoop treats as the
        // end of a reply.
        for (;;) {
            int ch = getChar(inStream);
            if (ch == '#') {
                if (sb.length() > 0) {
                    res.add(sb.toString());
                }
                sb.setLength(0);
                sb.append("#");
                do {
                    ch = getChar(inStream);
                    sb.append((char) ch);
                } while (ch != '\n');
                if (sb.length() > 0) {
                    res.add(sb.toString());
                }
                break;
            } else if (ch > ' ') {
                sb.append((char) ch);
            } else if (ch == '\t' || ch == ' ') {
                if (sb.length() > 0) {
                    res.add(sb.toString());
                    sb.setLength(0);
                }
            } else if (ch == '\n') {
                if (sb.length() > 0) {
                    res.add(sb.toString());
                }
                break;
            }
        }
        return res;
    }

    /**
     * Reader loop
     */
    void readLoop() {
        boolean exitSent = false;
        try {
            for (;;) {
                // Leading empty lines are skipped; the first empty line after data ends the reply,
                // as GTP ends each response with a blank line.
                ArrayList<ArrayList<String>> inData = new ArrayList<ArrayList<String>>();
                for (;;) {
                    ArrayList<String> line = readLine(in);
                    if (line.isEmpty()) {
                        if (inData.size() > 0) {
                            break;
                        }
                    } else {
                        inData.add(line);
                    }
                    log.log(FINEST, "GTP: read {0}", line);
                }
                Response res = Response.parse(inData);
                if (res == null) {
                    continue;
                }
                // Each reply is matched to the oldest pending command. The head is removed even
                // when the numbers differ, and in that case the reply is only logged, not
                // delivered.
                Command cmd = this.pending.peek();
                if (cmd == null) {
                    log.log(SEVERE, "GTP: No command nor res {0}", res.nro);
                    continue;
                } else {
                    this.pending.remove();
                    if (res.nro != cmd.nro) {
                        log.log(SEVERE, "GTP: Out of sync: {0} {1} ", new Object[]{res.nro, cmd});
                    } else {
                        res.cmd = cmd;
                        listener.gtpComputerResponse(res);
                    }
                }
                // Checked after every reply, so the listener learns when all sent commands have
                // been answered.
                if (this.pending.isEmpty()) {
                    this.listener.gtpChannelEmpty();
                }
            }
        } catch (EOFException ex) {
            if (!this.shutdown.get()) {
                log.log(SEVERE, "GTP: EOF in GTP command IO");
                listener.gtpChannelClosed(EXIT_EOF);
                exitSent = true;
            }
        } catch (IOException ex) {
            if (!this.shutdown.get()) {
                log.log(SEVERE, "GTP: Exception in GTP command IO", ex);
                listener.gtpChannelClosed(EXIT_FAILURE);
                exitSent = true;
            }
        } finally {
            // Marks the channel shut, so later getChar calls through this channel, such as config
            // sends, throw at once; EXIT_NORMAL covers every exit not already reported, including
            // TerminateGtpException.
            this.shutdown.set(true);
            if (!exitSent) {
                listener.gtpChannelClosed(EXIT_NORMAL);
            }
        }
    }

    /**
     * Creates command with all required parameters.
     *
     */
    public Command sendAsyncronous(boolean sendSeq, EngineSessionListener listener, String name, String... par) {
        // Returns the command so the caller can compare it with Response.getCommand.
        Command cmd = new Command(sendSeq, listener, name, par);
        this.sendAsyncronous(cmd);
        return cmd;
    }

    /**
     * Sends the command to the engine. Commands are queued, and the reader
     * thread matches the responses to them in sequence.
     * 
     * @param cmd command
     */
    public void sendAsyncronous(Command cmd) {
        try {
            synchronized (this.pending) {
                // We need to ensure that pending commands are produced in same order
                // with commands sent to the engine.
                this.pending.add(cmd);
                cmd.nro = cmdNro++;
                String txt = cmd.getProtocolMessage();
                log.log(FINEST, "GTP: write {0} ({1})", new Object[]{cmd, txt});
                // Adding to pending before writing lets the reader find the command even if the
                // reply comes back at once. Text goes out as UTF-8 followed by a newline, and the
                // flush happens outside the lock.
                out.write(txt.getBytes("UTF-8"));
                out.write('\n');
            }
            out.flush();
        } catch (IOException ex) {
            log.log(SEVERE, "GTP: Sending command to engine", ex);
        }
    }

    /**
     * Send different asynchronous commands from input stream.
     *
     * @param listener listener to receive responses
     * @param inStream source stream
     */
    public void sendAsyncronous(EngineSessionListener listener, InputStream inStream) {
        // Each line of inStream becomes one command with sendSeq true: the first word is the name
        // and the rest are parameters. Blank lines and lines whose first word starts with '#' are
        // skipped, and reading stops at the first IOException, including EOFException at the end
        // of the stream.
        do {
            ArrayList<String> line;
            try {
                line = this.readLine(inStream);
            } catch (IOException e) {
                break;
            }
            if (line == null) {
                break;
            } else if (line.size() > 0) {
                String cmd = line.get(0);
                if (cmd.length() == 0 || cmd.charAt(0) == '#') {
                    // Comment
                    continue;
                }
                line.remove(0);
                if (line.isEmpty()) {
                    sendAsyncronous(true, listener, cmd);
                } else {
                    String[] par = line.toArray(new String[line.size()]);
                    sendAsyncronous(true, listener, cmd, par);
                }
            }
        } while (true);
    }

    public void sendConfigString(String config) throws IOException {
        // Encoded with the platform default charset; the commands carry a null session listener.
        ByteArrayInputStream bs = new ByteArrayInputStream(config.getBytes());
        sendAsyncronous(null, bs);
    }

    public void sendConfigFile(File file) throws IOException {
        log.log(FINE, "Using config {0}", file.getName());
        // The stream is closed once its commands are written; their replies arrive later through
        // the reader thread.
        try (InputStream configStream = new FileInputStream(file)) {
            sendAsyncronous(null, configStream);
        }
    }
}
