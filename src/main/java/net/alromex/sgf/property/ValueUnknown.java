package net.alromex.sgf.property;

import lombok.ToString;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;

/**
 * unknown property value (preserved but not interpreted) many of the fields for
 * this class are from the base class ValueTextBase
 */
@ToString
public class ValueUnknown extends ValueTextBase {

    public ValueUnknown() {
        // Unknown properties keep only text values; the long map stays null, so merge skips it and
        // setLongValue cannot be used.
        super(false);
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyUnknown.getFamilyUnknown();
    }

    /**
     * The value is kept but not interpreted, so nothing is applied to or cleared from the board.
     */
    @Override
    public void applyValue(Game game, Node node, Diagram d, boolean clearAfter) {
    }

    @Override
    public void clearValue(Game game, Node node, Diagram d) {
    }


}
