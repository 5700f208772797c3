package net.alromex.sgf.parser;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;

/**
 * One part of an SGF property value: the whole value, or one side of a composed value
 * {@code v1:v2}.
 */
public abstract class ElementaryValue {

    /**
     * The value as the given configuration would decode it, without changing this object.
     * Values that hold no text return their string form.
     */
    public String testInputConversion(GameIOConfig conf) {
        return getString();
    }

    /**
     * Converts the value read from a file with the configuration of the game. Only text values
     * need it.
     */
    public void doInputConversion(Game g) {
    }

    /**
     * The value as written between the brackets of an SGF file.
     *
     * @param conf the configuration that encodes text, may be null
     */
    public abstract String getSGFString(GameIOConfig conf);

    public abstract String getString();

    /**
     * @param mask a mask of PropertyConstants TYPE_* bits
     * @return whether this value is of one of the types in the mask
     */
    public abstract boolean isType(int mask);

    public int getInt() {
        return Integer.parseInt(getString().trim());
    }

    public double getFloat() {
        return Double.parseDouble(getString().trim());
    }

    /**
     * The point of a point value; null for other values.
     */
    public BoardPosition getPosition() {
        return null;
    }

    public int getLocationX() {
        return -1;
    }

    public int getLocationY() {
        return -1;
    }

    /**
     * Whether the value is a point on the board of the game.
     */
    public boolean isBoard(Game g) {
        return false;
    }

    /**
     * Escapes the characters that end or escape an SGF value: "]" and "\".
     */
    protected static String quoteString(String s) {
        if (s.indexOf('\\') < 0 && s.indexOf(']') < 0) return s;
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int ct = 0; ct < s.length(); ct++) {
            char ch = s.charAt(ct);
            if (ch == '\\' || ch == ']') {
                sb.append('\\');
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * The reverse of quoteString: a backslash takes the next character as it is, and a
     * backslash before a line break (a soft line break) removes both.
     */
    protected static String unquoteString(String s) {
        if (s.indexOf('\\') < 0) return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int ct = 0; ct < s.length(); ct++) {
            char ch = s.charAt(ct);
            if (ch != '\\' || ct + 1 == s.length()) {
                sb.append(ch);
                continue;
            }
            ch = s.charAt(++ct);
            if (ch == '\n' || ch == '\r') {
                // soft line break: \r\n and \n\r count as one break
                if (ct + 1 < s.length()) {
                    char nx = s.charAt(ct + 1);
                    if ((nx == '\n' || nx == '\r') && nx != ch) ct++;
                }
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
