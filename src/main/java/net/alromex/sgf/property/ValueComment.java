/*
 * Stores a node's comment (C), node name (N) and four GWRI-prefixed text properties in the base
 * class's long-value and text-value maps, plus a numeric field value and position flags held here.
 * isEmpty and neutralContent judge whether anything meaningful is present, merge combines another
 * value into this one, and applyValue hands a non-empty value to the diagram as a TextComment when
 * the diagram state collects comments.
 */
package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

/**
 * Inner node value parser
 * <p/>
 * <p>Holds the comment (C), the node name (N) and the GWRI* extension texts</p>
 */

public class ValueComment extends ValueTextBase {

    /**
     * Null means unset; isEmpty counts any non-null value as content, and merge only fills it
     * while it is still null.
     */
    private Double fieldValue = null;

    /**
     * Bit flags: merge ORs both sides, so 0 merged with POSITION_SEE_EQUAL gives 1.
     */
    private int positionFlags;

    public static final int POSITION_NOTHING = 0;
    public static final int POSITION_SEE_EQUAL = 1;

    public ValueComment() {

        super(true);
    }

    public ValueComment(String txt) {

        super(true);
        setComment(txt);
    }

    @Override
    public Object clone() {

        ValueComment val = (ValueComment) super.clone();

        return val;
    }

    public String getComment() {

        // The comment lives in the long-value map, while the node name and GWRI texts live in the
        // text-value map.
        return getLongValues().get("C");
    }

    public String getNodeName() {

        return getTextValues().get("N");
    }

    public Double getValue() {

        return fieldValue;
    }

    public void setComment(String comment) {

        setLongValue("C", comment);
    }

    public void setNodeName(String nodeName) {

        setTextValue("N", nodeName);
    }

    public String getLocalizationId() {

        return getTextValues().get("GWRILID");
    }

    public void setLocalizationId(String lid) {

        setTextValue("GWRILID", lid);
    }

    public String getExceptionText() {

        return getTextValues().get("GWRIMEX");
    }

    public void setExceptionText(String lid) {

        setTextValue("GWRIMEX", lid);
    }

    public String getTsumegoDef() {

        return getTextValues().get("GWRITSU");
    }

    public void setTsumegoDef(String tdef) {

        setTextValue("GWRITSU", tdef);
    }

    public String getNodeId() {

        return getTextValues().get("GWRINID");
    }

    public void setNodeId(String nid) {

        setTextValue("GWRINID", nid);
    }

    public void setValue(Double value) {

        fieldValue = value;
    }

    @Override
    public FamilyDef getFamily() {

        return FamilyComment.getFamilyComment();
    }

    /**
     * Tsumego definition and node id count as content too.
     */
    @Override
    public boolean isEmpty() {

        // Returns false at the first non-empty part; a value with only positionFlags set to 1 is
        // therefore not empty.
        String com = getComment();

        if (com != null && com.length() > 0) {

            return false;
        }
        String nam = getNodeName();
        if (nam != null && nam.length() > 0) {

            return false;
        }

        if (fieldValue != null) {

            return false;
        }

        if (positionFlags != POSITION_NOTHING) {

            return false;
        }

        String lid = getLocalizationId();
        if (lid != null && lid.length() > 0) {

            return false;
        }

        String ex = getExceptionText();
        if (ex != null && ex.length() > 0) {

            return false;
        }

        String tsu = getTsumegoDef();
        if (tsu != null && tsu.length() > 0) {

            return false;
        }

        String nid = getNodeId();
        return nid == null || nid.length() == 0;
    }

    /**
     * @return true if the comment contains nothing or just whitespace characters
     */

    @Override
    public boolean neutralContent() {

        // True also when other parts are set but the comment is blank: a comment of "  " with node
        // name "A" is not empty, yet trims to length 0 and counts as neutral.
        if (isEmpty()) {

            return true;
        }

        String com = getComment();

        return (com == null) || (com.trim().length() == 0);
    }

    @Override
    public void merge(FamilyValue val) {

        // The base class merges its text maps first; the cast below then requires val to be a
        // ValueComment, otherwise a ClassCastException is thrown.
        super.merge(val);

        ValueComment cval = (ValueComment) val;

        // A field value already present here wins over the incoming one.
        if (fieldValue == null) {

            fieldValue = cval.fieldValue;
        }

        positionFlags |= cval.positionFlags;
    }

    @Override
    public void applyValue(Game game, Node node, Diagram d, boolean clearAfter) {

        // Empty values add no comment to the diagram at all.
        if (isEmpty()) {

            return;
        }

        if (d.getState().isCollectComment()) {

            d.addComment(new TextComment(d, node, this));
        }
    }

    @Override
    public void clearValue(Game game, Node node, Diagram d) {

    }

    public int getPositionFlags() {

        return positionFlags;
    }

    public void setPositionFlags(int positionFlags) {

        this.positionFlags = positionFlags;
    }

    @Override
    public String toString() {

        // Reports only the two fields held in this class, not the comment or other texts.
        return "ValueComment(fieldValue=" + this.fieldValue + ", positionFlags=" + this.getPositionFlags() + ")";
    }
}
