package net.alromex.sgf.parser.type;

import net.alromex.sgf.Game;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.PropertyConstants;

/** An SGF text value. Unlike the simple text of CharValue it keeps its line breaks.
 */
public class StringValue extends ElementaryValue {

    private String val;
    /**
     * The raw text read from a file, still quoted and encoded; null for a value built from
     * plain text.
     */
    private String original;

    /**
     * @param value plain text
     */
    public StringValue(String value) {
        val = value;
    }

    /**
     * A value holding raw SGF text as read between the brackets; doInputConversion turns it
     * into plain text.
     */
    public static StringValue fromSGF(String raw) {
        StringValue v = new StringValue(raw);
        v.original = raw;
        return v;
    }

    @Override
    public String testInputConversion(GameIOConfig conf) {
        if (original == null) return val;
        return conf.decode(unquoteString(original), true);
    }

    @Override
    public void doInputConversion(Game g) {
        if (original == null) return;
        val = g.getConfig().decode(unquoteString(original));
    }

    @Override
    public String getSGFString(GameIOConfig conf) {
        String v = val == null ? "" : val;
        if (conf != null) {
            v = conf.encode(v);
        }
        return quoteString(v);
    }

    @Override
    public String getString() {
        return val;
    }

    @Override
    public boolean isType(int type) {
        return (type & PropertyConstants.TYPE_TEXT) != 0;
    }
}
