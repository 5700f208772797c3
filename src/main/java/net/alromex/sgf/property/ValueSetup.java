/*
 * Holds a node's setup stones, where colour 0 clears a point, along with an explicit next-to-play
 * colour and a cached next colour. applyValue writes the stones onto the Diagram's grid and
 * registers this node as the last setup. A following move can then store its colour back through
 * setCachedNextColor. When no next colour is given, applyValue may infer it from the colours
 * placed, and it resets the diagram's last colour so the next move skips the alternation check.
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
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.view.Diagram;

@ToString
public class ValueSetup extends FamilyValue {

  @Getter
  private BoardObjectArray<BoardSetup> move = null;
  /**
   * nextColor comes from the setup itself; cachedColor is filled in from the move that follows
   * this setup.
   */
  private byte nextColor = 0;
  private byte cachedColor = 0;

  public ValueSetup() {
    super();
  }

  public ValueSetup(BoardObjectArray<BoardSetup> moves) {
    super();
    setMove(moves);
  }

  @Override
  public Object clone() {
    ValueSetup val = (ValueSetup) super.clone();
    val.move = val.cloneArray(move);
    return val;
  }

  public BoardObjectArray<BoardSetup> createSetup() {
    if (move == null) {
      setMove(new BoardObjectArray<>());
    }
    return move;
  }

  @Override
  public boolean isEmpty() {
    // The cached colour is ignored, so a value holding only a cached colour still counts as empty.
    return (move == null || move.isEmpty()) && nextColor == 0;
  }

  public int getColorCount(int color) {
    if (move == null) {
      return 0;
    }
    int cnt = 0;
    for (BoardSetup setup : move) {
      if (setup.getColor() == color) {
        cnt++;
      }
    }
    return cnt;
  }

  public int getNextToPlay() {
    return nextColor;
  }

  public int getCachedNextColor() {
    // checkCache runs before the cached colour is read.
    checkCache();
    return cachedColor;
  }

  public void setMove(BoardObjectArray<BoardSetup> moves) {
    move = replaceBoardObjectArray(move, moves);
  }

  public void setNextColor(int next) {
    nextColor = (byte) next;
  }

  public void setCachedNextColor(int next) {
    cachedColor = (byte) next;
  }

  @Override
  public FamilyDef getFamily() {
    return FamilySetup.getFamilySetup();
  }

  @Override
  public void merge(FamilyValue val) {
    super.merge(val);
    ValueSetup sval = (ValueSetup) val;
    mergeAdd(move, sval.move);
  }

  @Override
  public void applyValue(Game game, Node node, Diagram diagram, boolean clearAfter) {
    List<BoardSetup> moveList = getMove();
    BoardItem[][] item = diagram.getBoard();
    boolean blackAdded = false;
    boolean whiteAdded = false;
    boolean emptyAdded = false;
    diagram.setLastSetup(getNode());
    if (moveList != null) {
      for (int index = 0; index < moveList.size(); index++) {
        final BoardSetup setup = moveList.get(index);
        if (setup != null) {
          BoardPosition pos = setup.getPosition();
          // Null positions and passes are skipped, but stonesModified is still called for every
          // non-null setup entry.
          if (pos != null && !pos.isPass()) {
            // Colour 0 clears the point, colour 1 counts as black, and any other colour counts as
            // white.
            if (setup.getColor() == 0) {
              emptyAdded = true;
              item[pos.getX()][pos.getY()].setStone(null);
              item[pos.getX()][pos.getY()].setViewStoneNumber(false);
            } else {
              if (setup.getColor() == 1) {
                blackAdded = true;
              } else {
                whiteAdded = true;
              }
              item[pos.getX()][pos.getY()].setStone(setup);
              item[pos.getX()][pos.getY()].setViewStoneNumber(false);
            }
          }
          diagram.stonesModified();
        }
      }
    }
    int next = getNextToPlay();
    // Inference runs only for the current node, with no explicit colour, and when the diagram is
    // not keeping move-number parity, which a move turns on.
    if (next == 0 && !diagram.isKeepMoveNumberParity() && diagram.getState()
        .isCurrentNode())
    {
      // Any cleared point, or a mix of both colours, leaves the next colour unchanged; only black
      // stones makes colour 2 next, and only white stones makes colour 1 next.
      if (!emptyAdded) {
        if (!whiteAdded && blackAdded) {
          next = 2;
        } else if (whiteAdded && !blackAdded) {
          next = 1;
        }
      }
    }
    if (next != 0) {
      diagram.setNextMoveColor(next);
    }
    // A last colour of 0 tells ValueMove to skip its alternation check for the next move.
    diagram.setLastColor(0);
  }

  @Override
  public void clearValue(Game game, Node node, Diagram diagram) {

  }

  public Map<BoardPosition, BoardSetup> getMoveMap() {
    if (move == null) {
      return Collections.emptyMap();
    }
    // When several setups share a position, the later one in the array replaces the earlier one in
    // the map.
    Map<BoardPosition, BoardSetup> map = new HashMap<BoardPosition, BoardSetup>();
    for (BoardSetup setup : move) {
      map.put(setup.getPosition(), setup);
    }
    return map;
  }

  @Override
  public void swapColors() {
    // Both the explicit and the cached colour are replaced by SGFUtil.getAlternateColor of their
    // current value.
    nextColor = (byte) SGFUtil.getAlternateColor(nextColor);
    cachedColor = (byte) SGFUtil.getAlternateColor(cachedColor);
  }

  @Override
  public boolean isTransformExtra() {
    return true;
  }
}
