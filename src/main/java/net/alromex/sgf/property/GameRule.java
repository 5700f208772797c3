package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

/**
 * The RU value. Known rule names (any case, so the lower-case names sent to KataGo read back)
 * get a rule number: 1 AGA, 2 GOE, 3 Japanese, 4 NZ, 5 Chinese, 6 Tromp-Taylor, 7 Atarigo; other
 * text gets 0 and is kept as comment. Atarigo may be followed by the number of captures that
 * wins, e.g. "Atarigo 3"; without a number one capture wins.
 */
public class GameRule extends SGFValue {

    /**
     * SGF names by rule number.
     */
    private static final String[] NAMES = { null, "AGA", "GOE", "Japanese", "NZ", "Chinese",
            "Tromp-Taylor", "Atarigo" };

    private static final int RULE_ATARIGO = 7;

    /**
     * Groups: 1 rule name, 2 the capture count after Atarigo.
     */
    private static final Pattern NAME = Pattern.compile(
            "(AGA|GOE|Japanese|NZ|Chinese|Tromp-Taylor|Atarigo)\\b(?:\\s*(\\d+))?",
            Pattern.CASE_INSENSITIVE);

    public static final GameRule RULE_DEFAULT = new GameRule("Japanese");

    private @Getter final int ruleNro;
    private @Getter final int atarigoCapture;

    public GameRule(String raw) {
        String txt = raw.trim();
        Matcher match = NAME.matcher(txt);
        int nro = 0;
        int capture = 0;
        if (match.lookingAt()) {
            for (int ct = 1; ct < NAMES.length; ct++) {
                if (NAMES[ct].equalsIgnoreCase(match.group(1))) {
                    nro = ct;
                }
            }
            if (nro == RULE_ATARIGO) {
                capture = match.group(2) != null ? toNum(match.group(2)) : 1;
            }
            txt = txt.substring(nro == RULE_ATARIGO ? match.end() : match.end(1)).trim();
        }
        ruleNro = nro;
        atarigoCapture = capture;
        comment = txt;
    }

    /**
     * Atari-go won by the first player to capture capture stones.
     */
    public static GameRule createAtarigo(int capture) {
        return new GameRule(NAMES[RULE_ATARIGO] + " " + capture);
    }

    public boolean isAtarigo() {
        return ruleNro == RULE_ATARIGO;
    }

    @Override
    public String getSgfString() {
        if (ruleNro == 0) {
            return comment;
        }
        String res = NAMES[ruleNro];
        if (isAtarigo()) {
            res += " " + atarigoCapture;
        }
        return withComment(res);
    }
}
