package net.alromex.sgf;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.board.BoardBase;

/**
 * Something placed on one board point by a node: a stone, mark, label and so on. The owning
 * FamilyValue is set when the object is put into the value's BoardObjectArray.
 */
public abstract class BoardObject extends BoardBase {

    /**
     * Types whose presence on a point keeps a new mark or label off it.
     */
    public static final String[] FILTER_MARK = { "Markup", "Label" };
    /**
     * Types whose presence on a point keeps a new setup stone off it.
     */
    public static final String[] FILTER_SETUP = { "Move", "Setup" };
    /**
     * Types whose presence on a point keeps new territory off it.
     */
    public static final String[] FILTER_TERRITORY = { "Territory" };

    private @Getter @Setter BoardPosition position;

    private @Getter @Setter FamilyValue familyValue;

    /**
     * The node of the owning value; null while the object belongs to no value.
     */
    public Node getNode() {
        return familyValue == null ? null : familyValue.getNode();
    }

    /**
     * Type name, such as "Move", "Setup" or "Label", used in the FILTER_* lists.
     */
    public abstract String getType();

    /**
     * Whether this object is written to the SGF property sgfId.
     */
    public abstract boolean includeThis(String sgfId);

    /**
     * The copy belongs to no value until it is added to one.
     */
    @Override
    public BoardObject clone() {
        BoardObject obj = (BoardObject) super.clone();
        obj.familyValue = null;
        return obj;
    }

    @Override
    public String toString() {
        return getType() + position;
    }
}
