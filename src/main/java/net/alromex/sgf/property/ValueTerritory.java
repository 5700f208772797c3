/*
 * Holds a node's territory marks and, when the diagram is not being cleared, writes each one onto
 * the Diagram's BoardItem at its position. getTerritoryMap gives a position-keyed view of the
 * array.
 */
package net.alromex.sgf.property;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.ToString;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.view.Diagram;

@ToString
public class ValueTerritory extends FamilyValue {

  @Getter
  private BoardObjectArray<BoardTerritory> territory = null;

  public ValueTerritory() {
    super();
  }

  /**
   * A null list leaves the field null; otherwise the list is wrapped in a new BoardObjectArray
   * before it is set.
   */
  public ValueTerritory(List<BoardTerritory> territories) {
    super();
    if (territories != null) {
      setTerritory(new BoardObjectArray<>(territories));
    }
  }

  @Override
  public ValueTerritory clone() {
    ValueTerritory val = (ValueTerritory) super.clone();
    // The super.clone result shares the original's array, so the array is cloned separately.
    val.territory = val.cloneArray(territory);
    return val;
  }

  public Map<BoardPosition, BoardTerritory> getTerritoryMap() {
    if (territory == null) {
      return Collections.emptyMap();
    }
    // When several marks share a position, the later one replaces the earlier one in the map.
    Map<BoardPosition, BoardTerritory> map = new HashMap<BoardPosition, BoardTerritory>();
    for (BoardTerritory terr : territory) {
      map.put(terr.getPosition(), terr);
    }
    return map;
  }

  public void setTerritory(BoardObjectArray<BoardTerritory> newTerritory) {
    territory = replaceBoardObjectArray(territory, newTerritory);
  }

  @Override
  public FamilyDef getFamily() {
    return FamilyTerritory.getFamilyTerritory();
  }

  @Override
  public void merge(FamilyValue val) {
    super.merge(val);
    ValueTerritory tval = (ValueTerritory) val;
    mergeAdd(territory, tval.territory);
  }

  @Override
  public void applyValue(Game game, Node node, Diagram diagram, boolean clearAfter) {
    // With clearAfter set nothing is drawn, and without any territory the method also returns
    // early.
    if (clearAfter) {
      return;
    }
    List<BoardTerritory> territoryList = getTerritory();
    if (territoryList == null) {
      return;
    }
    BoardItem[][] board = diagram.getBoard();
    for (BoardTerritory terr : territoryList) {
      BoardPosition pos = terr.getPosition();
      board[pos.getX()][pos.getY()].setTerritory(terr);
    }
  }

  @Override
  public void clearValue(Game game, Node node, Diagram diagram) {
  }
}
