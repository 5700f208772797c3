/*
 * Holds an SGF number as an int and writes it in decimal for both SGF and plain text; isType
 * accepts any type mask with the TYPE_NUMBER bit set.
 */
package net.alromex.sgf.parser.type;

import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.PropertyConstants;

/** An SGF number value.
 */
public class IntValue extends ElementaryValue {

    private final int value;

    public IntValue(int value) {
        this.value = value;
    }

    @Override
    public String getSGFString(GameIOConfig conf) {
        return Integer.toString(value);
    }

    @Override
    public String getString() {
        return Integer.toString(value);
    }

    @Override
    public boolean isType(int type) {
        return (type & PropertyConstants.TYPE_NUMBER) != 0;
    }

    @Override
    public int getInt() {
        return value;
    }

    @Override
    public double getFloat() {
        // Every int widens exactly to a double, so 7 gives 7.0.
        return value;
    }
}
