package net.alromex.sgf.parser.type;

import net.alromex.sgf.Game;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.PropertyConstants;

/** A SGF value for a character or text string.
 */

public class CharValue extends ElementaryValue {
    /**
     * Holds the converted value that is returned and written back, while original keeps the raw
     * input so every conversion starts again from it.
     */
    private String val;
    private String original;

    public CharValue(String value) {
        val = value;
        original = value;
    }

    /** Remove linefeed characters. Each run of whitespace that contains or
     *  follows a linefeed is replaced by a single space.
     * @param sval input string
     * @return output string without linefeed characters
     */
    private String removeLinefeed(String sval) {
        // most values won't have these characters anyway:
        if (sval.indexOf('\n') < 0) return sval;
        // now convert the white spaces
        StringBuilder rval = new StringBuilder(sval.length());
        // Once the text contains a linefeed, every whitespace run is collapsed, not only runs next
        // to the linefeed. A run becomes one space only when a non-white character follows, so
        // trailing whitespace is dropped: "a \n\tb  " gives "a b".
        boolean wasWhite = false;
        for ( int ct = 0; ct<sval.length(); ct++) {
            char ch = sval.charAt(ct);
            if (ch == '\n') {
                wasWhite = true;
            } else if ( Character.isWhitespace( ch ) ) {
                wasWhite = true;
            } else {
                if (wasWhite) {
                    rval.append(' ');
                    wasWhite = false;
                }
                rval.append(ch);
            }
        }
        return rval.toString();
    }

    /**
     * Decode the original value with the given configuration without
     * setting any new values in the object.
     * @param conf the configuration used for decoding
     * @return the decoded string
     */
    @Override
    public String testInputConversion(GameIOConfig conf) {
        // Reads only original and never assigns val, so it can be called any number of times.
        return conf.decode(unquoteString(original),true);
    }


    /** Run the import conversion on this character string value: unquote and
     * decode the original value and remove linefeed characters from it.
     *
     * @param g the game whose configuration is used for decoding.
     */
    @Override
    public void doInputConversion( Game g ) {
        // Starts from original rather than val, so running it twice gives the same result instead
        // of decoding twice.
        val = removeLinefeed( g.getConfig().decode( unquoteString( original ) ) );
    }

    /** Return an SGF encoded string representation of this value, encoded
     * with the given configuration if one is given.
     *
     * @param conf the configuration, may be null
     * @return the quoted string representation
     */
    @Override
    public String getSGFString(GameIOConfig conf) {
        // Writes the converted val, not original. With a null conf it is quoted without encoding.
        String v = val;
        if ( conf != null ) {
            v = conf.encode(v);
        }

        return quoteString( v );
    }

    @Override
    public String getString( ) {
        return val;
    }

    @Override
    public boolean isType(int type) {
        // Any mask with bit 4 set matches, whatever its other bits.
        return (type & PropertyConstants.TYPE_SIMPLETEXT) != 0;
    }
}
