package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

/**
 * The TM value: the main time in seconds, e.g. "1800"; text after the number is kept as comment.
 */
public class GameTime extends SGFValue {

    private static final Pattern NUMBER = Pattern.compile("\\d+(?:\\.\\d*)?|\\.\\d+");

    /**
     * Main time in seconds; 0 when the text starts with no number.
     */
    private @Getter final double seconds;
    private final String number;

    public GameTime(String raw) {
        String txt = raw.trim();
        Matcher match = NUMBER.matcher(txt);
        if (match.lookingAt()) {
            number = match.group();
            seconds = Double.parseDouble(number);
            comment = txt.substring(match.end()).trim();
        } else {
            number = "";
            seconds = 0;
            comment = txt;
        }
    }

    @Override
    public String getSgfString() {
        return withComment(number);
    }
}
