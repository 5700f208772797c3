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
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.type.StringValue;

/**
 * Single shared family for setup stones (AB, AW, AE) and the player to move (PL). The instance
 * is built once in the static block, and getFamilySetup returns it.
 */
public class FamilySetup extends FamilyDef implements BoardObjectSource
{
  static FamilySetup setup;

  static
  {
    setup = new FamilySetup();
  }

  protected FamilySetup()
  {
    addProp(new PropDef("AB+", this, 1, 2, TYPE_POINT));
    addProp(new PropDef("AW+", this, 1, 2, TYPE_POINT));
    addProp(new PropDef("AE+", this, 1, 2, TYPE_POINT));
    addProp(new PropDef("PL", this, 1, 1, TYPE_SIMPLETEXT));
  }

  public Class<ValueSetup> getDataClass()
  {
    return ValueSetup.class;
  }

  static public FamilySetup getFamilySetup()
  {
    return setup;
  }

  /**
   * Writes AB, AW and AE as compressed point lists, and PL when a player to move is set.
   */
  public void parseNode2SGF(Game game, Node node, NodeDataContainer data)
  {
    ValueSetup value = (ValueSetup) node.getFamilyValue(this);

    if (value == null)
      return;

    List<BoardSetup> stones = value.getMove();
    data.addProperty(getProperty("AB"), generateEList(stones, "AB"));
    data.addProperty(getProperty("AW"), generateEList(stones, "AW"));
    data.addProperty(getProperty("AE"), generateEList(stones, "AE"));

    if (value.getNextToPlay() != 0)
    {
      data.addProperty(getProperty("PL"),
                       PropertyValue.getPropertyValue
                       (new StringValue("" + SGFUtil.getColor2SGF(value.getNextToPlay()))));
    }
  }

  /**
   * AB gives color 1, AW color 2 and AE color 0 (clear the point). Points off the board are
   * dropped.
   */
  @Override
  public FamilyValue parseSGF2Node
    (Game game,
     Node node,
     HashMap<GenericProperty, ArrayList<PropertyValue>> props)
  {
    ValueSetup value = new ValueSetup();
    BoardObjectArray<BoardSetup> list = new BoardObjectArray<>();

    for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> ent : props.entrySet())
    {
      GenericProperty p = ent.getKey();
      ArrayList<PropertyValue> pval = ent.getValue();
      String id = p.getSGFId();

      if (id.equals("PL"))
      {
        PropertyValue pv = pval.get(0);
        if (!pv.isValueEmpty())
          value.setNextColor(SGFUtil.getSGF2Color(pv.getValue1().getString().trim()));
        continue;
      }

      int color = 0;
      if (id.equals("AB"))
        color = 1;
      else if (id.equals("AW"))
        color = 2;

      for (BoardPosition pos : parseEList(pval))
      {
        if (pos.isBoard(game))
          list.add(new BoardSetup(color, pos));
      }
    }

    value.setMove(list);
    return value;
  }

  /**
   * Returns a clone of the value taken before the objects are removed, or null when the node
   * has no setup stones. An emptied value with no player to move is cleared from the node.
   */
  public FamilyValue deleteBoardObject(GameEditor editor,
                                       Node node,
                                       Collection<? extends BoardObject> target)
  {
    ValueSetup value = (ValueSetup) node.getFamilyValue(this);

    if (value == null || value.getMove() == null)
      return null;

    ValueSetup copy = (ValueSetup) value.clone();
    value.getMove().removeAll(target);

    if (value.isEmpty())
      editor.editProperty(node, this, null);

    return copy;
  }

  /**
   * Adds the BoardSetup objects of target to the node's setup stones; other objects are
   * ignored. Returns the node's value after the edit, null when it has none.
   */
  public FamilyValue addBoardObject(GameEditor editor,
                                    Node node,
                                    Collection<? extends BoardObject> target)
  {
    ValueSetup value = (ValueSetup) node.getFamilyValue(this);

    // A BoardMove is a BoardSetup too, but moves belong to FamilyMove.
    for (BoardObject t : target)
    {
      if (t instanceof BoardSetup && !(t instanceof BoardMove))
      {
        if (value == null)
          value = new ValueSetup();

        value.createSetup().add((BoardSetup) t);
      }
    }

    if (value != null)
      editor.editProperty(node, this, value);

    return value;
  }

  public void getBoardObjects(Game game,
                              Node node,
                              Collection<BoardObject> target,
                              Collection<BoardObject> invisible)
  {
    ValueSetup value = (ValueSetup) node.getFamilyValue(this);

    if (value != null && value.getMove() != null && target != null)
      target.addAll(value.getMove());
  }
}
