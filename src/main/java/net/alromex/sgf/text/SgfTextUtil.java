package net.alromex.sgf.text;

import java.util.SortedMap;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.view.Diagram;

/**
 * Text forms of SGF values for display and print.
 */
public final class SgfTextUtil {

    /**
     * Western column letters; I is skipped.
     */
    private static final String COLUMNS = "ABCDEFGHJKLMNOPQRSTUVWXYZ";

    /**
     * Variation letters by variation number; 0 is the main continuation.
     */
    private static final String VARIATIONS = "abcdefghijklmnopqrstuvwxyz";

    private SgfTextUtil() {
    }

    /**
     * The value of property id, or "" when it is absent.
     */
    public static String getPropertyValue(String id, SortedMap<String, String> values) {
        String val = values.get(id);
        return val == null ? "" : val;
    }

    /**
     * Letter of variation number nro ("a" for 0), or null past "z".
     */
    public static String variation2Char(int nro) {
        if (nro < 0 || nro >= VARIATIONS.length()) {
            return null;
        }
        return VARIATIONS.substring(nro, nro + 1);
    }

    /**
     * Inverse of variation2Char, in either case; -1 for text that is not a variation letter.
     */
    public static int char2Variation(String ch) {
        if (ch == null || ch.length() != 1) {
            return -1;
        }
        return VARIATIONS.indexOf(Character.toLowerCase(ch.charAt(0)));
    }

    /**
     * Column label: a letter (without I) in Western style, the column number from 1 in Japanese
     * style.
     */
    public static String getXCoord2Text(boolean japanese, int size, int pos) {
        if (japanese) {
            return Integer.toString(pos + 1);
        }
        return COLUMNS.substring(pos, pos + 1);
    }

    /**
     * Row label: counted from the bottom in Western style, from the top in Japanese style, both
     * from 1.
     */
    public static String getYCoord2Text(boolean japanese, int size, int pos) {
        if (japanese) {
            return Integer.toString(pos + 1);
        }
        return Integer.toString(size - pos);
    }

    /**
     * "C4" in Western style, "3-16" (column-row) in Japanese style; "pass" for pass.
     */
    public static String getLocationText(GameConf conf, BoardPosition pos, boolean japanese) {
        if (pos.isPass()) {
            return "pass";
        }
        String x = getXCoord2Text(japanese, conf.getXSize(), pos.getX());
        String y = getYCoord2Text(japanese, conf.getYSize(), pos.getY());
        return japanese ? x + "-" + y : x + y;
    }

    /**
     * Short reference to a numbered move, e.g. "B23".
     */
    public static String getMoveReference(int color, int num) {
        return colorLetter(color) + num;
    }

    /**
     * Long reference to a numbered move, e.g. "Black 23".
     */
    public static String getMoveReferenceLong(int color, int num) {
        switch (color) {
            case 1:
                return "Black " + num;
            case 2:
                return "White " + num;
            default:
                return Integer.toString(num);
        }
    }

    private static String colorLetter(int color) {
        return color == 1 ? "B" : color == 2 ? "W" : "";
    }

    /**
     * Title of a diagram: its own title, then the range of the move numbers it shows, e.g.
     * "Joseki (moves 1-12)", "moves 1-12", or "" when it has neither.
     */
    public static String mergeDiagramRangeTitle(Diagram d) {
        String title = d.getDiagramTitle();
        if (title == null) {
            title = "";
        }
        title = title.trim();
        if (!d.isMoveNumberSet()) {
            return title;
        }
        String range = d.getFirstMoveNumber() == d.getLastMoveNumber()
                ? "move " + d.getFirstMoveNumber()
                : "moves " + d.getFirstMoveNumber() + "-" + d.getLastMoveNumber();
        return title.isEmpty() ? range : title + " (" + range + ")";
    }
}
