/*
 * Collects SGF properties that no other family defines: each new id gets a property object created
 * and registered on first lookup, so later lookups return that same object, and new values are
 * empty ValueUnknown instances.
 */
package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.GenericProperty;

public class FamilyUnknown extends FamilyDef
{
  static FamilyUnknown unknown;

  protected FamilyUnknown() {}

  static
  {
    unknown = new FamilyUnknown();
  }

  public Class<ValueUnknown> getDataClass()
  {
    return ValueUnknown.class;
  }

  static public FamilyUnknown getFamilyUnknown()
  {
    return unknown;
  }

  @Override
  public GenericProperty getProperty(String id)
  {
    GenericProperty prop = super.getProperty(id);
    if (prop != null)
      return prop;

    prop = new Unknown(id);

    addProp(prop);

    return prop;
  }

  @Override
  public FamilyValue getNewValue()
  {
    return new ValueUnknown();
  }
}
