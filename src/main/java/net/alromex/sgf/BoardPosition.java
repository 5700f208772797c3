package net.alromex.sgf;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A board point, or the pass position. There is one instance per point (and one for pass), so
 * positions are compared with ==; deserialization returns the shared instance too.
 * <p>
 * x counts columns from the left and y rows from the top, both from 0, as in SGF.
 */
public final class BoardPosition implements Serializable {

    /**
     * SGF letters a..z and A..Z give 52 coordinates per axis.
     */
    private static final int MAX_SIZE = 52;

    /**
     * GTP column letters; I is skipped.
     */
    private static final String GTP_COLUMNS = "ABCDEFGHJKLMNOPQRSTUVWXYZ";

    private static final BoardPosition[][] cache = new BoardPosition[MAX_SIZE][MAX_SIZE];

    public static final BoardPosition PASS = new BoardPosition(-1, -1);

    static {
        for (int x = 0; x < MAX_SIZE; x++) {
            for (int y = 0; y < MAX_SIZE; y++) {
                cache[x][y] = new BoardPosition(x, y);
            }
        }
    }

    private final byte x;
    private final byte y;

    private BoardPosition(int x, int y) {
        this.x = (byte) x;
        this.y = (byte) y;
    }

    /**
     * A read copy is not yet the shared instance, so pass is told by its coordinates.
     */
    private Object readResolve() {
        return x < 0 ? PASS : getPosition(x, y);
    }

    /**
     * Coordinates outside 0..51, such as those of a board's pass index, give the pass position.
     */
    public static BoardPosition getPosition(int x, int y) {
        if (x < 0 || y < 0 || x >= MAX_SIZE || y >= MAX_SIZE) {
            return PASS;
        }
        return cache[x][y];
    }

    public static BoardPosition getPassPosition() {
        return PASS;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isPass() {
        return this == PASS;
    }

    /**
     * A real point, on some board.
     */
    public boolean isBoard() {
        return !isPass();
    }

    /**
     * A point on the board of conf.
     */
    public boolean isBoard(GameConf conf) {
        return x >= 0 && y >= 0 && x < conf.getXSize() && y < conf.getYSize();
    }

    /**
     * Unique int for the point: x in the high bits, y in the low ones; -1 for pass.
     */
    public int getPackedPosition() {
        return isPass() ? -1 : (x << 8) | y;
    }

    @Override
    public int hashCode() {
        return getPackedPosition();
    }

    /**
     * Two letters, a..z then A..Z per axis; the empty string for pass (SGF FF4).
     */
    public String toSGFPos() {
        if (isPass()) {
            return "";
        }
        return "" + sgfChar(x) + sgfChar(y);
    }

    private static char sgfChar(int c) {
        return (char) (c < 26 ? 'a' + c : 'A' + c - 26);
    }

    private static int sgfCoord(char c) {
        if (c >= 'a' && c <= 'z') {
            return c - 'a';
        }
        if (c >= 'A' && c <= 'Z') {
            return c - 'A' + 26;
        }
        return -1;
    }

    /**
     * Reads an FF4 position: "" is pass, anything else two letters. "tt" stays the point (19,19),
     * since the board size is not known here. Text that is not two SGF letters gives null.
     */
    public static BoardPosition getSGFPositionNew(String txt) {
        if (txt.isEmpty()) {
            return PASS;
        }
        if (txt.length() != 2) {
            return null;
        }
        int px = sgfCoord(txt.charAt(0));
        int py = sgfCoord(txt.charAt(1));
        if (px < 0 || py < 0) {
            return null;
        }
        return getPosition(px, py);
    }

    /**
     * As getSGFPositionNew, but "tt" is pass on boards up to 19x19 (FF3).
     */
    public static BoardPosition getSGFPosition(String txt, int size) {
        if (size <= 19 && txt.equals("tt")) {
            return PASS;
        }
        return getSGFPositionNew(txt);
    }

    /**
     * GTP vertex such as "D4": column letter without I, row counted from the bottom from 1;
     * "pass" for pass.
     */
    public String toGtpPos(GameConf conf) {
        if (isPass()) {
            return "pass";
        }
        return GTP_COLUMNS.charAt(x) + Integer.toString(conf.getYSize() - y);
    }

    /**
     * Inverse of toGtpPos, ignoring case and surrounding blanks. Text that names no point of
     * the board gives null.
     */
    public static BoardPosition getGtpPosition(GameConf conf, String txt) {
        txt = txt.trim().toUpperCase();
        if (txt.equals("PASS")) {
            return PASS;
        }
        if (txt.length() < 2) {
            return null;
        }
        int px = GTP_COLUMNS.indexOf(txt.charAt(0));
        int py;
        try {
            py = conf.getYSize() - Integer.parseInt(txt.substring(1));
        } catch (NumberFormatException e) {
            return null;
        }
        if (px < 0 || px >= conf.getXSize() || py < 0 || py >= conf.getYSize()) {
            return null;
        }
        return getPosition(px, py);
    }

    /**
     * Every point of the board, column by column (x outer, y inner), then pass when withPass
     * is set.
     */
    public static Iterator<BoardPosition> iterateBoard(final GameConf conf, final boolean withPass) {
        final int size = conf.getXSize() * conf.getYSize();
        return new Iterator<BoardPosition>() {
            private int next = 0;

            @Override
            public boolean hasNext() {
                return next < size || (withPass && next == size);
            }

            @Override
            public BoardPosition next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                int inx = next++;
                if (inx == size) {
                    return PASS;
                }
                return getPosition(inx / conf.getYSize(), inx % conf.getYSize());
            }
        };
    }

    @Override
    public String toString() {
        return isPass() ? "pass" : "(" + x + "," + y + ")";
    }
}
