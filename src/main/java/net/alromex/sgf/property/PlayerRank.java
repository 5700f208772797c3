/*
 * Parses a player strength string into a numeric rank, a unit (kyu, dan or pro) and a trailing
 * comment, and orders such ranks. The constructor matches the combined pattern at the start of the
 * trimmed text, picks the unit from whichever named group matched, and keeps the rest as the
 * comment. getSgfString and toString rebuild text from rank, unit and comment, and compareTo
 * places every kyu rank below every dan rank and every dan rank below every pro rank.
 */
package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.EqualsAndHashCode;

/**
 * Class for parsing International strength values
 * <p/>
 * <p>Supported formats:
 * <p/>
 * <ul>
 * <li>Nd or Ndan or N段
 * <li>Np or Npro or pN
 * <li>Mk or Mkyu or M級
 * <p/>
 * <p>After this can follow an arbitrary text
 */

@EqualsAndHashCode(callSuper = true)
public class PlayerRank extends SGFValue implements Comparable<PlayerRank> {

    public static final int RANK_KYU = 0;

    public static final int RANK_DAN = 1;

    public static final int RANK_PRO = 2;

    private final int rank;
    private final int unit;

    private static final String kyu = "(?<kv>[0-9]+) *(?<k>k(yu)?|\u7ea7|\u7d1a|\u7d1a|\uae09|\u7d1a)";
    private static final String dan = "(?<dv>[0-9]+) *(?<d>d(an)?|\u6bb5|\u6bb5|\ub2e8)";
    /**
     * Accepts "3p", "3pro" and "p3"; the prefix form needs its own group names p2 and pv2 because
     * a pattern cannot reuse a group name.
     */
    private static final String pro = "((?<pv>[0-9]+) *(?<p>p(ro)?)|(?<p2>p)(?<pv2>[0-9]+))";
    private static final String p = "(" + kyu + "|" + dan + "|" + pro + ")";
    /**
     * Case-insensitive, so "5D" and "2Kyu" match as well.
     */
    private static final Pattern rp = Pattern.compile(p, Pattern.CASE_INSENSITIVE);

    @Override
    public String getSgfString() {

        // Puts a space between number and unit, as in "3 dan", while toString gives "3dan".
        return rank + " " + getUnitString(unit) + addComment();
    }

    public PlayerRank(String sgfValue) {
        this(sgfValue, false);

    }

    public PlayerRank(String sgfValue, boolean preferPro) {
        int r = 0;
        int u = 0;

        Matcher m;
        sgfValue = sgfValue.trim();

        m = rp.matcher(sgfValue);
        // lookingAt anchors only at the start, so "5k (KGS)" matches "5k", giving rank 5 kyu with
        // the trimmed comment "(KGS)".
        if (m.lookingAt()) {

            comment = sgfValue.substring(m.end());
            if (m.group("k") != null) {

                u = RANK_KYU;
                if (m.group("kv") != null) {

                    r = Integer.parseInt(m.group("kv"));
                }

            } else if (m.group("p") != null) {

                u = RANK_PRO;
                if (m.group("pv") != null) {

                    r = Integer.parseInt(m.group("pv"));
                }

            } else if (m.group("p2") != null) {

                u = RANK_PRO;
                if (m.group("pv2") != null) {

                    r = Integer.parseInt(m.group("pv2"));
                }

            } else {

                // Only the dan group is left once the match succeeded; with preferPro, "9d"
                // becomes 9 pro.
                u = RANK_DAN;
                if (m.group("dv") != null) {

                    r = Integer.parseInt(m.group("dv"));
                    if (preferPro) {

                        u = RANK_PRO;
                    }
                }
            }

            comment = sgfValue.substring(m.end());
        } else {

            // With no match, rank stays 0 and unit RANK_KYU, so "unknown" is written back as "0
            // kyu unknown".
            comment = sgfValue;
        }

        if (comment != null) {

            comment = comment.trim();
        } else {

            comment = "";
        }

        rank = r;
        unit = u;
    }

    public int getUnit() {

        return unit;
    }

    public int getRank() {

        return rank;
    }

    private static String getUnitString(int u) {

        switch (u) {

            case PlayerRank.RANK_KYU:
                return "kyu";
            case PlayerRank.RANK_DAN:
                return "dan";
            case PlayerRank.RANK_PRO:
                return "pro";
        }
        return "";
    }

    private String addComment() {

        if (comment.length() == 0) {

            return "";
        }
        return " " + comment;
    }

    public String toString() {

        return rank + getUnitString(unit) + addComment();
    }

    /**
     * Unit decides first; within kyu the order is reversed: 2k against 5k gives compare(2,5) = -1,
     * times -1 = 1, so 2k ranks higher.
     */
    public int compareTo(PlayerRank t) {

        int u1 = getUnit();
        int cmp;

        cmp = Integer.compare(u1, t.getUnit());

        if (cmp != 0) {

            return cmp;
        }
        // a smaller kyu number is the stronger rank
        return Integer.compare(getRank(), t.getRank()) * (u1 == PlayerRank.RANK_KYU ? -1 : 1);
    }

    /**
     * Returns the argument only when it is strictly higher; on equal ranks this instance is kept.
     * Both ranks are also printed to standard error.
     */
    public PlayerRank max(PlayerRank r) {
        System.err.println(this + " " + r);
        return compareTo(r) < 0 ? r : this;
    }
}
