/*
 * Maps the SGF time properties BL, WL, OB and OW to and from a node's ValueTime. BL and WL carry
 * each side's time left as a real number, and OB and OW carry the periods left as an integer.
 * Writing emits only the fields that are set, and parsing fills a fresh value from whichever of
 * the four properties are present. A single instance is created when the class loads and is
 * returned by getFamilyTime.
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

public class FamilyTime extends FamilyDef
{
  /**
   * Shared instance, set once by the static initializer.
   */
  static FamilyTime time;

  static
  {
    time = new FamilyTime();
  }

  protected FamilyTime()
  {
    addProp(new PropDef("BL", "bt1", this, 1, 1, TYPE_REAL));
    addProp(new PropDef("WL", "wt1", this, 1, 1, TYPE_REAL));

    addProp(new PropDef("OB", "bt2", this, 1, 1, TYPE_NUMBER));
    addProp(new PropDef("OW", "wt2", this, 1, 1, TYPE_NUMBER));
  }

  @Override
  public Class<ValueTime> getDataClass()
  {
    return ValueTime.class;
  }


  static public FamilyTime getFamilyTime()
  {
    return time;
  }

  public void parseNode2SGF(Game game, Node node, NodeDataContainer data)
  {
    // Each null field below is skipped, so a side with no recorded time produces no property.
    ValueTime value = (ValueTime) node.getFamilyValue(this);
    Double bl = value.getBlackLeft();
    if (bl != null)
    {
      data.addProperty(getProperty("BL"),
                       PropertyValue.getPropertyValue
                       (new FloatValue(bl)));
    }

    Double wl = value.getWhiteLeft();
    if (wl != null)
    {
      data.addProperty(getProperty("WL"),
                       PropertyValue.getPropertyValue
                       (new FloatValue(wl)));
    }

    Integer bp = value.getBlackPeriod();
    if (bp != null)
    {
      data.addProperty(getProperty("OB"),
                       PropertyValue.getPropertyValue
                       (new IntValue( bp)));
    }

    Integer wp = value.getWhitePeriod();
    if (wp != null)
    {
      data.addProperty(getProperty("OW"),
                       PropertyValue.getPropertyValue
                       (new IntValue( wp)));
    }
  }

  @Override
  public FamilyValue parseSGF2Node
    (Game game,
     Node node,
     HashMap<GenericProperty, ArrayList<PropertyValue>> props)
  {
    ValueTime value = new ValueTime();

    for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> ent : props.entrySet())
    {
      GenericProperty p = ent.getKey();
      ArrayList<PropertyValue> pval = ent.getValue();

      String id = p.getSGFId();
      // Only the first value of each property is read, and any further values are ignored.
      PropertyValue pv = pval.get(0);
      if (id.equals("BL") || id.equals("WL"))
      {
        // BL and WL are read through getFloat, so a value such as 12.5 is kept as 12.5.
        double tleft = pv.getValue1().getFloat();

        if (id.equals("BL"))
          value.setBlackLeft(tleft);
        else
          value.setWhiteLeft(tleft);
      }
      else if (id.equals("OB") || id.equals("OW"))
      {
        // OB and OW are read as integers and stored as the periods left for that side.
        int periodleft = pv.getValue1().getInt();
        if (id.equals("OB"))
          value.setBlackPeriod(periodleft);
        else
          value.setWhitePeriod(periodleft);
      }
    }

    // A value is returned even when none of the four properties was present, with its fields left
    // as a new ValueTime has them.
    return value;
  }
}
