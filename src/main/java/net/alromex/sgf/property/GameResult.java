package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

/**
 * The RE value: "B+R", "W+3.5", "B+T", "W+F", "B+" (margin unknown), "0" or "Draw", "Void", "?".
 * Letters may come in any case; text after the result is kept as comment.
 */
public class GameResult extends SGFValue {

    /**
     * Groups: 1 winner letter, 2 margin (R, T or F, with or without the rest of the word, or a
     * number; may be empty).
     */
    private static final Pattern WIN = Pattern.compile(
            "([BW])\\s*\\+\\s*(R(?:esign)?|T(?:ime)?|F(?:orfeit)?|\\d*\\.?\\d*)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern DRAW = Pattern.compile("0|Draw", Pattern.CASE_INSENSITIVE);
    private static final Pattern VOID = Pattern.compile("Void", Pattern.CASE_INSENSITIVE);

    /**
     * 1 black, 2 white, 0 none.
     */
    private @Getter final int winner;
    private final boolean draw;
    private final boolean noResult;
    /**
     * "R", "T", "F", a number, or "" when a win has no margin.
     */
    private final String margin;

    public GameResult(String raw) {
        String txt = raw.trim();
        int w = 0;
        boolean d = false;
        boolean v = false;
        String m = "";
        Matcher match;
        if ((match = WIN.matcher(txt)).lookingAt()) {
            w = match.group(1).equalsIgnoreCase("B") ? 1 : 2;
            m = match.group(2);
            if (m.length() > 0 && Character.isLetter(m.charAt(0))) {
                m = m.substring(0, 1).toUpperCase();
            }
        } else if ((match = DRAW.matcher(txt)).lookingAt()) {
            d = true;
        } else if ((match = VOID.matcher(txt)).lookingAt()) {
            v = true;
        } else {
            match = null;
        }
        winner = w;
        draw = d;
        noResult = v;
        margin = m;
        comment = match == null ? txt : txt.substring(match.end()).trim();
    }

    /**
     * A winner or a draw is known.
     */
    public boolean hasResult() {
        return winner != 0 || draw;
    }

    @Override
    public String getSgfString() {
        String res;
        if (winner != 0) {
            res = (winner == 1 ? "B+" : "W+") + margin;
        } else if (draw) {
            res = "Draw";
        } else if (noResult) {
            res = "Void";
        } else {
            return comment.isEmpty() ? "?" : comment;
        }
        return withComment(res);
    }
}
