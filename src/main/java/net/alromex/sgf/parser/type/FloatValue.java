/*
 * Holds an SGF real number as a double and writes it through getString for both SGF and plain
 * text; isType accepts any type mask with the TYPE_REAL bit set.
 */
package net.alromex.sgf.parser.type;

import java.math.BigDecimal;

import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.PropertyConstants;

/** An SGF real value.
 */
public class FloatValue extends ElementaryValue {

    private final double value;

    public FloatValue(double value) {
        this.value = value;
    }

    @Override
    public String getSGFString(GameIOConfig conf) {
        // conf is not used, so the SGF text is the same whatever the charset.
        return getString();
    }

    /**
     * Plain decimal form without exponent or trailing zeros: 300.0 gives "300", 0.25 "0.25".
     */
    @Override
    public String getString() {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    @Override
    public boolean isType(int type) {
        return (type & PropertyConstants.TYPE_REAL) != 0;
    }

    @Override
    public int getInt() {
        // The cast drops the fraction toward zero: 2.75 gives 2, and -2.75 gives -2.
        return (int) value;
    }

    @Override
    public double getFloat() {
        return value;
    }
}
