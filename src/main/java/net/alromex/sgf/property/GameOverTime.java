package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

/**
 * The OT value. Two forms are read: "5x30 byo-yomi" (5 periods of 30 seconds, one move each, the
 * form FamilyInfo makes from LT/LC) and "25/600 Canadian" (25 moves in 600 seconds); the words
 * after the numbers are kept as comment. Other text is all comment, with no periods.
 */
public class GameOverTime extends SGFValue {

    /**
     * Groups: 1 periods, 2 period time (byo-yomi form); 3 moves, 4 period time (Canadian form).
     */
    private static final Pattern FORMS = Pattern.compile(
            "(\\d+)\\s*x\\s*(\\d+(?:\\.\\d+)?)|(\\d+)\\s*/\\s*(\\d+(?:\\.\\d+)?)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Number of overtime periods; 0 when the text has no known form.
     */
    private @Getter final int periods;
    /**
     * Moves to play in each period.
     */
    private @Getter final int moves;
    /**
     * Seconds in each period.
     */
    private @Getter final double periodTime;
    private final String form;

    public GameOverTime(String raw) {
        String txt = raw.trim();
        Matcher match = FORMS.matcher(txt);
        if (match.lookingAt()) {
            boolean byoYomi = match.group(1) != null;
            periods = byoYomi ? toNum(match.group(1)) : 1;
            moves = byoYomi ? 1 : toNum(match.group(3));
            periodTime = Double.parseDouble(byoYomi ? match.group(2) : match.group(4));
            form = match.group();
            comment = txt.substring(match.end()).trim();
        } else {
            periods = 0;
            moves = 0;
            periodTime = 0;
            form = "";
            comment = txt;
        }
    }

    @Override
    public String getSgfString() {
        return withComment(form);
    }
}
