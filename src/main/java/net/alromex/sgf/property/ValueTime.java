/*
 * Stores clock state for black and white, with remaining time as a Double and a period count as an
 * Integer, each null until set. The value belongs to the time family, is always reported as a
 * transform extra, and changes nothing when applied to or cleared from a game, node or diagram.
 * Swapping colors exchanges the black and white remaining times and periods together.
 */
package net.alromex.sgf.property;

import lombok.ToString;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;

@ToString
public class ValueTime extends FamilyValue {

    /** remaining time for each side */
    private Double fieldBlackLeft = null;
    private Double fieldWhiteLeft = null;
    /** period values for each side */
    private Integer fieldBlackPeriod = null;
    private Integer fieldWhitePeriod = null;

    /**
     * Double and Integer are immutable, so the copy can share the field values without further
     * copying.
     */
    @Override
    public Object clone() {
        ValueTime val = (ValueTime) super.clone();
        return val;
    }

    public Double getBlackLeft() {
        return fieldBlackLeft;
    }

    public Integer getBlackPeriod() {
        return fieldBlackPeriod;
    }

    public Double getWhiteLeft() {
        return fieldWhiteLeft;
    }

    public Integer getWhitePeriod() {
        return fieldWhitePeriod;
    }

    public void setBlackLeft(Double blackLeft) {
        fieldBlackLeft = blackLeft;
    }

    public void setBlackPeriod(Integer blackPeriod) {
        fieldBlackPeriod = blackPeriod;
    }

    public void setWhiteLeft(Double whiteLeft) {
        fieldWhiteLeft = whiteLeft;
    }

    public void setWhitePeriod(Integer whitePeriod) {
        fieldWhitePeriod = whitePeriod;
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyTime.getFamilyTime();
    }

    /**
     * time info is always treated as an extra.
     */
    @Override
    public boolean isTransformExtra() {
        return true;
    }
    
    @Override
    public void applyValue(Game game, Node node, Diagram d, boolean clearAfter) {
    }

    @Override
    public void clearValue(Game game, Node node, Diagram d) {
    }

    /**
     * Both pairs are swapped so each side keeps its own time and period together; e.g. black
     * 30.0/2 and white 45.0/1 become black 45.0/1 and white 30.0/2.
     */
    @Override
    public void swapColors() {
        Double tmpLeft = fieldBlackLeft;
        fieldBlackLeft = fieldWhiteLeft;
        fieldWhiteLeft = tmpLeft;
        Integer tmpPeriod = fieldBlackPeriod;
        fieldBlackPeriod = fieldWhitePeriod;
        fieldWhitePeriod = tmpPeriod;
    }
}
