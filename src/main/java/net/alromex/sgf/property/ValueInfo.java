/*
 * Holds game-information text such as players, ranks, result, date, handicap, komi, rules and
 * times as strings in the inherited text map under SGF property keys. Typed accessors parse or
 * format those strings, and handicap and the version counter fall back to 0 on text that is not a
 * number. applyValue marks the node as the diagram's game-info node, may add its comment, and
 * passes the rules and komi into the Diagram.
 */
package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

public class ValueInfo extends
        ValueTextBase {

    public ValueInfo() {
        super(true);
    }

    /**
     * Groups: 1 is an optional minus, 2 a decimal number that may be empty, and 3 and 4 an
     * optional fraction joined by 又 or whitespace. Group 5 is the optional 子 unit, which marks the
     * value as counted in stones.
     */
    static Pattern komiPattern = Pattern.compile(
        "^\\s*(\\-?)\\s*(\\d*\\.?\\d*)" + "(?:(?:\\s*又\\s*|\\s*)(\\d+)/(\\d+))?\\s*(子)?");

    /**
     * Traces: "-1 1/2" gives sign -1 and k = 1 + 0.5, so the result is -1.5. For "3子" the unit
     * sets chinese, giving 6. Empty text leaves group 2 empty, parseDouble throws, and defKomi is
     * returned. A lone "." leaves k at 0, and a zero denominator skips the fraction.
     */
    public static double parseKomi(String txt, double defKomi, boolean chinese) {
        double k = 0;
        int neg = 1;
        try {
            Matcher match = komiPattern.matcher(txt);
            if (match.find()) {
                if (match.group(1).equals("-"))
                    neg = -1;
                if (!match.group(2).equals("."))
                    k = Double.parseDouble(match.group(2));
                String unit = match.group(5);
                if (unit != null && unit.length() > 0)
                    chinese = true;
                String nom = match.group(3);
                String denom = match.group(4);
                if (nom != null && denom != null) {
                    double den = Double.parseDouble(denom);
                    if (den > 0)
                        k += Double.parseDouble(nom)
                            / Double.parseDouble(denom);
                }
            } else
                return defKomi;
        } catch (NumberFormatException e) {
            return defKomi;
        }
        // Stone counts are doubled into points; for example, "3.5子" gives 7.0.
        return neg * (chinese ? 2 : 1) * k;
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyInfo.getFamilyInfo();
    }

    public String getBlackPlayer() {
        return combineSGFString(getTextValues().get("PB"));
    }

    public void setBlackPlayer(String p) {
        getTextValues().put("PB", p);
    }

    public String getWhitePlayer() {
        return combineSGFString(getTextValues().get("PW"));
    }

    public void setWhitePlayer(String p) {
        getTextValues().put("PW", p);
    }

    public String getBlackRank() {
        return combineSGFString(getTextValues().get("BR"));
    }

    public void setBlackRank(String r) {
        getTextValues().put("BR", r);
    }

    public String getWhiteRank() {
        return combineSGFString(getTextValues().get("WR"));
    }

    public void setWhiteRank(String r) {
        getTextValues().put("WR", r);
    }

    public String getResultRaw() {
        return combineSGFString(getTextValues().get("RE"));
    }

    public void setResultRaw(String r) {
        getTextValues().put("RE", r);
    }

    public String getDateRaw() {
        return combineSGFString(getTextValues().get("DT"));
    }

    public void setDateRaw(String d) {
        getTextValues().put("DT", d);
    }

    public String getHandicapRaw() {
        return combineSGFString(getTextValues().get("HA"));
    }

    public void setHandicapRaw(String hc) {
        getTextValues().put("HA", hc);
    }

    public int getHandicap() {
        // Text that is not an integer after trimming, such as "2 stones", gives 0.
        String txt = getHandicapRaw().trim();
        try {
            return Integer.parseInt(txt);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setHandicap(int hc) {
        setHandicapRaw(Integer.toString(hc));
    }

    public String getKomiRaw() {
        return combineSGFString(getTextValues().get("KM"));
    }

    public void setKomiRaw(String k) {
        getTextValues().put("KM", k);
    }

    /**
     * Parses the amount of Komi in the raw text.
     * 
     * @return after parsing raw text, returns number of points, doubled
     *         when given in stones, negated if specified. If parsing failed,
     *         returns 6.5 for 0 handicap or 0.0 for handicap.
     */
    public double getKomi() {
        String txt = getKomiRaw();
        // The fallback depends on the handicap, and chinese starts false, so only a 子 unit in the
        // text doubles the value.
        if (getHandicap() > 0) {
            return parseKomi(txt, 0, false);
        } else {
            return parseKomi(txt, 6.5, false);
        }
    }

    public void setKomi(double k) {
        // Written with Double.toString, so 6.5 becomes "6.5", which parseKomi reads back as 6.5.
        setKomiRaw(Double.toString(k));
    }

    /**
     * Missing or empty result text gives null instead of a parsed object; getDate, getTime and
     * getOverTime follow the same rule.
     */
    public GameResult getResult() {
        String raw = getResultRaw();
        if (raw == null || raw.length() == 0)
            return null;
        return new GameResult(raw);
    }

    public void setResult(GameResult res) {
        setResultRaw(res == null ? "" : res.toString());
    }

    public GameDate getDate() {
        String raw = getDateRaw();
        if (raw == null || raw.length() == 0)
            return null;
        return new GameDate(raw);
    }

    public void setDate(GameDate d) {
        // The date must be non-null, since getSgfString is called on it directly.
        setDateRaw(d.getSgfString());
    }

    public String getGamename() {
        return combineSGFString(getTextValues().get("GN"));
    }

    public void setGamename(String p) {
        getTextValues().put("GN", p);
    }

    public GameTime getTime() {
        String raw = combineSGFString(getTextValues().get("TM"));
        if (raw == null || raw.length() == 0)
            return null;
        return new GameTime(raw);
    }

    public GameOverTime getOverTime() {
        String raw = combineSGFString(getTextValues().get("OT"));
        if (raw == null || raw.length() == 0)
            return null;
        return new GameOverTime(raw);
    }

    public String getRulesRaw() {
        return combineSGFString(getTextValues().get("RU"));
    }

    public void setRulesRaw(String rules) {
        getTextValues().put("RU", rules);
    }

    public GameRule getRules() {
        // Empty rule text yields null rather than a GameRule.
        if (getRulesRaw().isEmpty())
            return null;
        return new GameRule(getRulesRaw());
    }

    public void setRules(GameRule rule) {
        // A null rule passes null to setRulesRaw instead of removing the key.
        if (rule == null)
            setRulesRaw(null);
        else
            setRulesRaw(rule.toString());
    }

    /**
     * Game version counter.
     * 
     * @return game version number, 0 if missing or not a number
     */
    public int getGameVersion() {
        try {
            return Integer.parseInt(
                combineSGFString(getTextValues().get("GWRVER")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Sets the game version counter.
     * 
     * @param ver
     *        game version value, null to remove value
     */
    public void setGameVersion(Integer ver) {
        if (ver == null)
            getTextValues().remove("GWRVER");
        else
            getTextValues().put("GWRVER", ver.toString());
    }

    @Override
    public void applyValue(Game game, Node node, Diagram d,
            boolean clearAfter) {
        // The node becomes the diagram's game-info node, and its text is added as a comment only
        // when the diagram state collects comments.
        d.setGameInfoNode(node);
        if (d.getState().isCollectComment()) {
            d.addComment(new TextComment(d, node, this));
        }
        GameRule rule = getRules();
        if (rule != null)
            d.setRules(rule);
        String komir = getKomiRaw();
        // Komi is passed only when KM text exists, so a missing KM does not push the 6.5 fallback
        // of getKomi into the diagram.
        if (komir != null && !komir.isEmpty())
            d.setKomi(getKomi());
    }

    /**
     * Clearing undoes nothing; the settings that applyValue made on the diagram stay in place.
     */
    @Override
    public void clearValue(Game game, Node node,
            Diagram d) {
    }
}
