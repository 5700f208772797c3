package net.alromex.gtp.engine;

import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

/**
 * The whitespace separated arguments that follow a GTP command name, read one at a time. A
 * missing or malformed argument throws {@link GtpParameterError}.
 */
public class GtpParameters {
    private final String[] tokens;
    private int next = 0;

    public GtpParameters(String rest) {
        String s = rest.trim();
        tokens = s.isEmpty() ? new String[0] : s.split("\\s+");
    }

    public boolean hasNext() {
        return next < tokens.length;
    }

    public String nextString() {
        if (!hasNext()) {
            throw new GtpParameterError("missing argument");
        }
        return tokens[next++];
    }

    public int nextInt() {
        String s = nextString();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            throw new GtpParameterError("not an integer: " + s);
        }
    }

    public double nextDouble() {
        String s = nextString();
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            throw new GtpParameterError("not a number: " + s);
        }
    }

    /**
     * @return 1 for b/black, 2 for w/white
     */
    public int nextColor() {
        String s = nextString().toLowerCase();
        switch (s) {
            case "b": case "black": return 1;
            case "w": case "white": return 2;
            default: throw new GtpParameterError("invalid color " + s);
        }
    }

    /**
     * Reads a vertex such as D4 or pass, the inverse of {@link BoardPosition#toGtpPos}.
     */
    public BoardPosition nextPosition(GameConf board) {
        String s = nextString();
        BoardPosition pos = BoardPosition.getGtpPosition(board, s);
        if (pos == null) {
            throw new GtpParameterError("invalid vertex " + s);
        }
        return pos;
    }

    /** Reads every remaining vertex. */
    public List<BoardPosition> nextPositionList(GameConf board) {
        List<BoardPosition> res = new ArrayList<>();
        while (hasNext()) {
            res.add(nextPosition(board));
        }
        return res;
    }
}
