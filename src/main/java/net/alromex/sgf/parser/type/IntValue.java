package net.alromex.sgf.parser.type;

import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GameIOConfig;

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
        return (type & 1) != 0;
    }

    @Override
    public int getInt() {
        return value;
    }

    @Override
    public double getFloat() {
        return value;
    }
}
