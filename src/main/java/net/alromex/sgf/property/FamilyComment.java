/*
 * Defines the property family for node comments, listing the SGF properties it accepts and
 * converting between a node's ValueComment and SGF properties in both directions. On reading, the
 * base class fills the value's text maps, then TC text is folded into C and the V and flag
 * properties are read into typed fields. On writing, the base class writes the text properties,
 * and V and the flags are added only when set. One shared instance is created when the class loads
 * and is returned by getFamilyComment.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.type.FloatValue;
import net.alromex.sgf.parser.type.IntValue;

/** The FamilyDef for a move comment node.
 */

public class FamilyComment extends FamilyDef {
    static FamilyComment comment = new FamilyComment();

    @Override
    public Class<ValueComment> getDataClass() { return ValueComment.class; }

    public static final String NODE_ID = "GWRINID";
    public static final String REF_EQUAL_PRIVAT = "GWRIREF";

    public static final String NODE_LOCALIZATION_ID = "GWRILID";
    public static final String NODE_EXCEPTION_TEXT = "GWRIMEX";
    public static final String NODE_TSUMEGO_DEF = "GWRITSU";

    protected FamilyComment() {
        super();

        addProp(new PropDef("C *+",this,1,1,TYPE_TEXT," "));
        addProp(new PropDef("N *",this,1,1,TYPE_SIMPLETEXT," "));
        addProp(new PropDef("V",this,1,1,TYPE_REAL,"0"));
        // position flags
        addProp(new PropDef(REF_EQUAL_PRIVAT,this,1,1,TYPE_NUMBER,"0"));

        addProp(new PropDef(NODE_ID ,this,1,1,TYPE_SIMPLETEXT,""));
        addProp(new PropDef(NODE_LOCALIZATION_ID ,this,1,1,TYPE_SIMPLETEXT,""));
        addProp(new PropDef(NODE_EXCEPTION_TEXT ,this,1,1,TYPE_SIMPLETEXT,""));
        addProp(new PropDef(NODE_TSUMEGO_DEF ,this,1,1,TYPE_SIMPLETEXT,""));

        // TC[] text is merged into C[] when read
        addProp(new PropDef("TC+",this,1,1,TYPE_TEXT," "));
    }

    /**
     * Gives the node name as the label when one is set, and null otherwise; the cast requires the
     * value to be a ValueComment.
     */
    @Override
    public Object getTreeMessage(FamilyValue val) {
        ValueComment value = (ValueComment) val;
        if (value.getNodeName() != null) {
            return value.getNodeName();
        }

        return null;
    }

    /** Retrieve the current instance of this FamilyDef.
     *
     * @return the current instance of this FamilyDef.
     */
    public static FamilyComment getFamilyComment() {
        return comment;
    }

    @Override
    public void parseNode2SGF(Game game, Node node, NodeDataContainer data) {
        // The cast requires the node's value for this family to be a ValueComment.
        ValueComment vc = ( ValueComment )node.getFamilyValue( this );

        super.parseNode2SGF(game, node, data);
        // A null Double writes no V property, while a set value of 0.0 is still written.
        Double valc = vc.getValue();
        if (valc != null) {
            PropertyValue val = PropertyValue.getPropertyValue(
                new FloatValue(valc.doubleValue()));
            data.addProperty(getProperty("V"),val);
        }

        // A flag value of 0 writes nothing; any nonzero value, negative ones included, is written
        // as a number.
        int pflag = vc.getPositionFlags();
        if ((pflag != 0)) {
            PropertyValue val = PropertyValue.getPropertyValue(
                    new IntValue(pflag));
            data.addProperty(getProperty(REF_EQUAL_PRIVAT),val);
        }
    }

    @Override
    public FamilyValue parseSGF2Node( Game game, Node node,
        HashMap<GenericProperty, ArrayList<PropertyValue>> props ) {

        // The base class fills the long and short text maps first; the cast relies on the value
        // being a ValueComment.
        ValueComment vc = (ValueComment) super.parseSGF2Node(game, node, props);

        // Append the TC[] text to the C[] text.
        String c = vc.getLongValues().get("C");
        String tc = vc.getLongValues().get("TC");
        // TC is removed in every case, so after this only C holds the comment text.
        vc.getLongValues().remove("TC");

        // Example: C "Good move \n" and TC " Ko " give "Good move\nKo". A missing or empty C takes
        // TC untrimmed, and an empty TC leaves C as it was.
        if (tc != null && tc.length() > 0) {
            if (c == null || c.length() == 0) {
                c = tc;
            } else {
                c = c.trim()+"\n"+tc.trim();
            }
            vc.getLongValues().put("C",c);
        }

        // The raw property map is scanned again for the properties kept as typed fields rather
        // than text; only the first value of each is read.
        for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> ent:props.entrySet()) {
            GenericProperty p = ent.getKey();
            String id = p.getSGFId();
            ArrayList<PropertyValue> pval = ent.getValue();
            switch(id) {
                case "V":
                    // value = double value of SGF 'V' property
                    vc.setValue(pval.get(0).getValue1().getFloat());
                    break;
                case REF_EQUAL_PRIVAT:
                    vc.setPositionFlags(pval.get(0).getValue1().getInt());
                    break;
            }
        }

        return vc;
    }

    @Override
    public FamilyValue getNewValue() {
        return new ValueComment();
    }
}
