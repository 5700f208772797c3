/*
 * Maps the SGF territory properties TB and TW to and from a node's ValueTerritory, which is a list
 * of BoardTerritory points coloured 1 for black and 2 for white. Parsing builds that list from
 * point lists, and writing turns it back into two point lists. The board-object methods let an
 * editor read, add and remove single territory points, and they push changes through
 * GameEditor.editProperty. One shared instance, created when the class loads, is returned by
 * getFamilyTerritory.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardObjectSource;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;

public class FamilyTerritory extends FamilyDef implements BoardObjectSource
{
  /**
   * Shared instance, set once by the static initializer.
   */
  static FamilyTerritory territory;

  static
  {
    territory = new FamilyTerritory();
  }

  protected FamilyTerritory()
  {
    addProp(new PropDef("TB+", this, 1, 2, TYPE_POINT));
    addProp(new PropDef("TW+", this, 1, 2, TYPE_POINT));
  }

  public Class<ValueTerritory> getDataClass()
  {
    return ValueTerritory.class;
  }

  static public FamilyTerritory getFamilyTerritory()
  {
    return territory;
  }

  public void parseNode2SGF(Game game, Node node, NodeDataContainer data)
  {
    ValueTerritory value = (ValueTerritory) node.getFamilyValue(this);

    // A node with no territory value writes nothing.
    if (value == null)
      return;

    List<BoardTerritory> terr = value.getTerritory();
    // Both properties are written from the same combined list, and each call is given its own
    // property id.
    data.addProperty(getProperty("TW"), generateEList(terr, "TW"));
    data.addProperty(getProperty("TB"), generateEList(terr, "TB"));
  }

  @Override
  public FamilyValue parseSGF2Node
    (Game game,
     Node node,
     HashMap<GenericProperty, ArrayList<PropertyValue>> props)
  {
    ValueTerritory value = new ValueTerritory();
    BoardObjectArray<BoardTerritory> list = new BoardObjectArray<>();

    for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> ent : props.entrySet())
    {
      GenericProperty p = ent.getKey();
      ArrayList<PropertyValue> pval = ent.getValue();

      String id = p.getSGFId();
      // Any other property in the map is skipped, so the result holds only territory points.
      if (! (id.equals("TW") || id.equals("TB")))
        continue;

      // TB points get colour 1 and TW points get colour 2; for example, a TW entry yields a
      // BoardTerritory with colour 2.
      int color = 1;
      if (id.equals("TW"))
        color = 2;

      ArrayList<BoardPosition> positions = parseEList(pval);
      for (int cp=0; cp<positions.size(); cp++)
      {
        BoardPosition pos = positions.get(cp);
        // Points that are off the board for this game are dropped without being stored.
        if (pos.isBoard(game))
        {
          BoardTerritory t = new BoardTerritory();
          t.setPosition(pos);
          t.setColor(color);
          list.add(t);
        }
      }
    }

    // A value is returned even when no TB or TW entry was present, and its list is then empty.
    value.setTerritory(list);
    return value;
  }

  public FamilyValue deleteBoardObject(GameEditor editor,
                                       Node node,
                                       Collection<? extends BoardObject> target)
  {
    ValueTerritory value = (ValueTerritory) node.getFamilyValue(this);
    // The copy is taken before the list is changed and is what the method returns.
    ValueTerritory copy = null;

    if (value != null)
      copy = value.clone();

    BoardObjectArray<BoardTerritory> list = null;

    if (value != null)
      list = value.getTerritory();

    // With no stored list there is nothing to remove, so the unchanged value, which may be null,
    // is returned without calling the editor.
    if (list == null)
      return value;

    // Removal edits the node's own list in place.
    list.removeAll(target);

    // Emptying the list clears the whole property on the node through the editor instead of
    // keeping an empty value.
    if (list.size() == 0)
    {
      editor.editProperty(node, this, null);
      return copy;
    }

    if (value != null)
    {
      value.setTerritory(list);
    }

    return copy;
  }

  public FamilyValue addBoardObject(GameEditor editor,
                                    Node node,
                                    Collection<? extends BoardObject> target)
  {
    ValueTerritory value = (ValueTerritory) node.getFamilyValue(this);
    BoardObjectArray<BoardTerritory> list = null;

    if (value != null)
      list = value.getTerritory();

    // Only BoardTerritory objects are added and anything else in target is ignored; the value and
    // list are created on the first match.
    for (BoardObject t : target)
    {
      if (t instanceof BoardTerritory)
      {
        if (list == null)
        {
          if (value == null)
            value = new ValueTerritory();

          list = new BoardObjectArray<>();
          value.setTerritory(list);
        }

        list.add((BoardTerritory)t);
      }
    }

    // The editor is called even when nothing was added, so a node with no prior value is given
    // null.
    editor.editProperty(node, this, value);

    return value;
  }

  public void getBoardObjects(Game game,
                              Node node,
                              Collection<BoardObject> target,
                              Collection<BoardObject> invisible)
  {
    ValueTerritory value = (ValueTerritory) node.getFamilyValue(this);

    if (value != null && value.getTerritory() != null)
    {
      // A null target is allowed and collects nothing; invisible is never filled here.
      if (target != null)
        target.addAll(value.getTerritory());
    }
  }
}
