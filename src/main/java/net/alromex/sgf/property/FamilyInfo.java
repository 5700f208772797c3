/*
 * Defines the family for game and player information. It registers the info properties and, for
 * those registered through addPropDef, records an empty starting entry in a long-text or
 * short-text map, chosen by whether TYPE_TEXT is among the allowed types. getNewValue copies both
 * maps into each new ValueInfo, so those keys exist before anything is read. After the base parse,
 * older time and date properties are moved to OT and DT when those are empty.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.PropertyValue;

/** A FamilyDef for all information about game, players etc.
 */

public class FamilyInfo extends FamilyDef {
    /**
     * Starting keys for ValueInfo's short text map, each with an empty string, filled by
     * addPropDef.
     */
    static TreeMap<String, String> initShort;
    /**
     * Starting keys for ValueInfo's long text map, filled the same way.
     */
    static TreeMap<String, String> initLong;
    /**
     * The constructor runs during static initialization, so addPropDef must create the maps on
     * demand. The two map fields have no initializers and so keep the maps it built; an
     * initializer such as new TreeMap<>() on them would replace those maps.
     */
    static FamilyInfo info = new FamilyInfo();

    @Override
    public Class<ValueInfo> getDataClass() { return ValueInfo.class; }

    /**
     * Only properties added here get starting entries; plain addProp registers a property without
     * one.
     */
    protected void addPropDef(GenericProperty prop) {
        addProp(prop);
        if (initLong == null) {
            initLong = new TreeMap<>();
        }
        if (initShort == null) {
            initShort = new TreeMap<>();
        }
        // Checks the allowed types reported by getAllowedTypes(1, 0) to pick between the long and
        // short map.
        if ((prop.getAllowedTypes(1, 0) & TYPE_TEXT) != 0) {
            // long text value
            initLong.put(prop.getSGFId(), "");
        } else {
            initShort.put(prop.getSGFId(), "");
        }
    }

    /**
     * Of the properties registered here, GN, DT, KM, HA, RE, PB, BR, PW and WR go through
     * addPropDef and so get empty starting entries.
     */
    protected FamilyInfo() {
        super();

        addProp(new PropDef("AN*","5A1",this,
                            1,1,TYPE_SIMPLETEXT));
        addProp(new PropDef("CP*","5A2",this,
                            1,1,TYPE_SIMPLETEXT));
        addProp(new PropDef("SO*",this,
                            1,1,TYPE_SIMPLETEXT));
        
        addProp(new PropDef("EV*","0I1",this,
                            1,1,TYPE_SIMPLETEXT));
        addPropDef(new PropDef("GN*","0I2",this,
                            1,1,TYPE_SIMPLETEXT," "));
        addPropDef(new PropDef("DT*","0I3",this,
                            1,1,TYPE_SIMPLETEXT));
        
        addProp(new PropDef("GC*","6",this,
                            1,1,TYPE_TEXT));
        addProp(new PropDef("ON*",this,
                            1,1,TYPE_SIMPLETEXT));
        addProp(new PropDef("PC*",this,
                            1,1,TYPE_SIMPLETEXT));
        addProp(new PropDef("RU*",this,
                            1,1,TYPE_SIMPLETEXT));
        addProp(new PropDef("RO*",this,
                            1,1,TYPE_SIMPLETEXT));
        addProp(new PropDef("US*",this,
                            1,1,TYPE_SIMPLETEXT));

        addPropDef(new PropDef("KM*","4G1",this,
                               1,1,TYPE_SIMPLETEXT));
        addPropDef(new PropDef("HA*","4G2",this,
                               1,1,TYPE_SIMPLETEXT));
        addProp(new PropDef("TM*","4G3",this,
                            1,1,TYPE_SIMPLETEXT));
        addProp(new PropDef("OT*","4G4",this,
                            1,1,TYPE_SIMPLETEXT));
        addPropDef(new PropDef("RE*","4G5",this,
                               1,1,TYPE_SIMPLETEXT));
        
        addPropDef(new PropDef("PB*","1B1",this,
                            1,1,TYPE_SIMPLETEXT," "));
        addPropDef(new PropDef("BR*","1B2",this,
                            1,1,TYPE_SIMPLETEXT));
        addProp(new PropDef("BT*","2B1",this,
                            1,1,TYPE_SIMPLETEXT));
        
        addPropDef(new PropDef("PW*","1W1",this,
                            1,1,TYPE_SIMPLETEXT," "));
        addPropDef(new PropDef("WR*","1W2",this,
                            1,1,TYPE_SIMPLETEXT));
        addProp(new PropDef("WT*","2W1",this,
                            1,1,TYPE_SIMPLETEXT));


        // LT, LC and RD are converted to OT and DT when read
        addProp(new PropDef("LT*",this,
                            1,1,TYPE_SIMPLETEXT));
        addProp(new PropDef("LC*",this,
                            1,1,TYPE_SIMPLETEXT));
        addProp(new PropDef("RD*",this,
                            1,1,TYPE_SIMPLETEXT));

        // game level
        addProp(new PropDef("GWRIEL",this,
                            1,1,TYPE_SIMPLETEXT));

        // game GUID
        addProp(new PropDef("GWRIGI",this,
                            1,1,TYPE_SIMPLETEXT));
        // client
        addProp(new PropDef("GWRICI",this,
                            1,1,TYPE_SIMPLETEXT));
        // color of engine
        addProp(new PropDef("GWRIEC",this,
                            1,1,TYPE_SIMPLETEXT));
        // game version
        addProp(new PropDef("GWRVER",this,
                            1,1,TYPE_NUMBER));
        // engine parameters
        addProp(new PropDef("GWREPA",this,
                            1,1,TYPE_SIMPLETEXT));
        // game parameters
        addProp(new PropDef("GWRIGP",this,
                            1,1,TYPE_SIMPLETEXT));
    }

    /** Retrieve the current instance of this FamilyDef.
     *
     * @return the current instance of this FamilyDef.
     */
    public static FamilyInfo getFamilyInfo() {
        return info;
    }

    @Override
    public int getGroup() {
        return 16;
    }

    /**
     * These ids repeat those registered in the constructor.
     */
    public static final String SGF_LEVEL = "GWRIEL";
    public static final String SGF_GAMEPARAM ="GWRIGP";
    public static final String SGF_GUID = "GWRIGI";
    public static final String SGF_CLIENT = "GWRICI";
    public static final String SGF_ENGINE_COLOR = "GWRIEC";
    public static final String SGF_GAME_VERSION = "GWRVER";
    public static final String SGF_ENGINE_PARAMS = "GWREPA";

    @Override
    public FamilyValue parseSGF2Node(Game game, Node node,
        HashMap<GenericProperty, ArrayList<PropertyValue>> props) {
        // The base class fills the text maps that the conversions below read and rewrite.
        FamilyValue value = super.parseSGF2Node(game, node, props);
        Map<String,String> tval = value.getTextValues();
        String lt = tval.get("LT");
        String lc = tval.get("LC");
        String ot = tval.get("OT");
        // LT and LC are merged only when both are present and OT is missing or empty; both are
        // then removed. Example: LT " 30 " and LC "5" give OT "5x30 byo-yomi". An LC that is empty
        // or starts with a non-digit gives just the trimmed LT. If the condition fails, LT and LC
        // stay in the map.
        if ( lt != null && lc != null && (ot == null || ot.length() == 0)) {
            lt = lt.trim();
            lc = lc.trim();
            tval.remove("LT");
            tval.remove("LC");
            if ( lc.length() != 0 && Character.isDigit(lc.charAt(0))) {
                tval.put("OT",lc+"x"+lt+" byo-yomi");
            } else {
                tval.put("OT",lt);
            }
        }
        String rd = tval.get("RD");
        String dt = tval.get("DT");
        // RD moves to DT only when DT is missing or empty; otherwise RD stays as it is.
        if ( rd != null && (dt == null || dt.length() == 0)) {
            tval.remove("RD");
            tval.put("DT",rd);
        }
        return value;
    }

    @Override
    public FamilyValue getNewValue() {
        // putAll copies the entries into the new value's own maps, so later edits to one ValueInfo
        // leave the static maps unchanged.
        ValueInfo vinfo = new ValueInfo();
        vinfo.getLongValues().putAll(initLong);
        vinfo.getTextValues().putAll(initShort);
        return vinfo;
    }
}
