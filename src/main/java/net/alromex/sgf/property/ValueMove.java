/*
 * Stores a node's single move and its annotation, and replays the move into a Diagram. The move
 * keeps a back-link to this value, which setMove and clone maintain. applyValue advances the
 * diagram's move state in this order: last and previous move nodes, colour alternation check, move
 * number and next colour, number range, and then either the pass counters or stone placement with
 * capture. In cache-update passes, problems become a warning type on this value. In other passes,
 * they become BoardException entries, unless the node's comment supplies its own exception text.
 */
package net.alromex.sgf.property;

import java.util.Set;

import lombok.ToString;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.view.BoardException;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.State;

@ToString
public class ValueMove extends FamilyValue {

  /**
   * Annotation codes, stored in a byte by setAnnotation.
   */
  public static final int ANNOTATION_NONE = 0;
  public static final int ANNOTATION_BAD = 1;
  public static final int ANNOTATION_BAD_VERY = 2;
  public static final int ANNOTATION_GOOD = 3;
  public static final int ANNOTATION_GOOD_VERY = 4;
  public static final int ANNOTATION_DOUBTFUL = 5;
  public static final int ANNOTATION_INTERESTING = 6;

  private BoardMove fieldMove;
  private byte annotation;

  public ValueMove() {
    super();
  }

  public ValueMove(BoardMove move) {
    super();
    setMove(move);
  }

  @Override
  public Object clone() {
    ValueMove val = (ValueMove) super.clone();
    if (fieldMove != null) {
      // The move is deep-copied and pointed back at the clone, so it does not link to the original
      // value.
      val.fieldMove = fieldMove.clone();
      val.fieldMove.setFamilyValue(val);
    }
    return val;
  }

  public boolean treeDataChanges() {
    return true;
  }

  public BoardMove getMove() {
    return fieldMove;
  }

  public void setMove(BoardMove move) {
    // Detaches the previous move's back-link before attaching the new one, so at most one move
    // links to this value through this field.
    if (fieldMove != null) {
      fieldMove.setFamilyValue(null);
    }
    fieldMove = move;
    if (fieldMove != null) {
      fieldMove.setFamilyValue(this);
    }
  }

  @Override
  public FamilyDef getFamily() {
    return FamilyMove.getFamilyMove();
  }

  @Override
  public void merge(FamilyValue val) {
    super.merge(val);
    ValueMove mval = (ValueMove) val;
    // Existing data wins: the other value's move and annotation are taken only when this one has
    // none.
    if (fieldMove == null) {
      setMove(mval.fieldMove);
    }
    if (annotation == ANNOTATION_NONE) {
      annotation = mval.annotation;
    }
  }

  private void addException(Node node, Diagram diagram, BoardException ex) {
    diagram.addException(ex);
  }

  // check position move
  @Override
  public void applyValue(Game game, Node node, Diagram diagram, boolean clearAfter) {
    final State stat = diagram.getState();
    if (stat.isCacheUpdate()) {
      setWarningType(WARN_NONE);
    }
    BoardMove move = getMove();
    if (move != null) {

      if (stat.isCacheUpdate()) {
        Node sn = diagram.getLastSetup();
        if (sn != null && sn.getParent() == getNode()
            .getParent()) {
          ValueSetup setup = sn.getValueSetup();
          if (setup != null) {
            // When the last setup node shares this node's parent, this move's colour is stored on
            // that setup as its cached next colour.
            setup.setCachedNextColor(move.getColor());
          }
        }
      }
      // Clearing the last setup means only the move directly after a setup can write that cached
      // colour.
      diagram.setLastSetup(null);

      diagram.setPreviousMove(diagram.getLastMove());
      diagram.setLastMove(node);

      boolean userEx = false;
      ValueComment vc = node.getValueComment();
      if (vc != null) {
        String exTxt = vc.getExceptionText();
        // A non-empty exception text from the node comment replaces automatic exceptions for this
        // move; userEx suppresses them below.
        if (exTxt != null && exTxt.length() > 0) {
          addException(node, diagram, new BoardException(BoardException.TYPE_USER, move, exTxt));
          userEx = true;
        }
      }

      // check color for move
      if (diagram.getLastColor() != 0 && diagram.getLastColor() == move.getColor()) {
        if (stat.isCacheUpdate()) {
          setWarningType(WARN_ALTERNATION);
        } else if (stat.isCurrentNode() || stat.isVisibleNumbers()) {
          // A placeholder move carrying the expected colour and number describes the move that is
          // missing.
          BoardMove missing = new BoardMove();
          missing.setColor(diagram.getNextMoveColor());
          missing.setCachedNumber(diagram.getNextMoveNumber());
          missing.setFamilyValue(this);
          if (!userEx) {
            addException(node, diagram, new BoardException(BoardException.TYPE_MISSING_MOVE, missing));
          }
        }
      }

      int moveNro = diagram.getNextMoveNumberForColor(move.getColor());
      diagram.setLastColor(move.getColor());

      // Colour 1 is followed by 2 and any other colour by 1; a move of colour 1 numbered 5 sets
      // next colour 2 and next number 6.
      if (move.getColor() == 1) {
        diagram.setNextMoveColor(2);
      } else {
        diagram.setNextMoveColor(1);
      }
      diagram.setNextMoveNumber(moveNro + 1);
      diagram.setKeepMoveNumberParity(true);
      move.setCachedNumber(moveNro);

      BoardPosition pos = move.getPosition();
      if (pos != null) {

        // The diagram's first and last move numbers only widen to include this move's number.
        if (stat.isIncludeNumbers()) {
          int cnro = move.getCachedNumber();
          if (diagram.getFirstMoveNumber() > cnro) {
            diagram.setFirstMoveNumber(cnro);
          }
          if (diagram.getLastMoveNumber() < cnro) {
            diagram.setLastMoveNumber(cnro);
          }
        }

        if (pos.isPass()) {
          // passes
          if (move.getColor() == 1) {
            diagram.setBlackPass(diagram.getBlackPass() + 1);
          } else if (move.getColor() == 2) {
            diagram.setWhitePass(diagram.getWhitePass() + 1);
          }
          // A cache update stops after counting the pass; a pass never touches the board.
          if (stat.isCacheUpdate()) {
            return;
          }
          if (stat.isIncludeNumbers() && !userEx) {
            diagram.addException(new BoardException(BoardException.TYPE_PASS, move));
          }
        } else {
          boolean replaceWarning = false;
          BoardItem[][] item = diagram.getBoard();
          int x = pos.getX();
          int y = pos.getY();
          BoardItem bi = item[x][y];
          BoardSetup bsOrig = bi.getStone();
          // An occupied point is handled in two ways. With capture removal on, the new move
          // replaces the old stone, and a warning or exception is reported. Without it, an
          // on-stone exception is reported and the old stone stays.
          if (bsOrig != null) {
            // there already something here in previous board position
            if (stat.isRemoveCaptured()) {
              if (stat.isCacheUpdate()) {
                setWarningType(WARN_MOVEPOS);
              } else {
                // different rendering for stone/empty
                if (bi.isViewStoneNumber()) {
                  // stone
                  if (stat.isShowErrors() && !userEx) {
                    addException(node, diagram, new BoardException(BoardException.TYPE_NUMBER_OVERWRITTEN, bsOrig));
                  }
                } else {
                  // setup or capture
                  replaceWarning = true;
                }
              }
            } else {
              if (stat.isShowErrors() && !userEx) {
                addException(node, diagram, new BoardException(BoardException.TYPE_ON_STONE, move));
              }
            }
          }
          // Placement happens on an empty point or when capture removal is on; otherwise the
          // existing stone is left in place.
          if (bsOrig == null || stat.isRemoveCaptured()) {
            diagram.addStone(move.getColor(), move.getPosition());
            bi.setStone(move);
            bi.setViewStoneNumber(stat.isVisibleNumbers());
            if (stat.isRemoveCaptured()) {
              // Captured stones are gathered into a set only when the state collects them;
              // otherwise null is passed.
              Set<BoardSetup> captured = stat.isCollectCaptured() ? diagram.createCapturedFor(node) : null;
              BoardPosition koPos = diagram.captureMoves(x, y, !stat.isCurrentNode(), captured);
              if (stat.isCacheUpdate()) {
                // The ko position returned by the capture step is stored on the move only during
                // cache updates.
                move.setKoInPos(koPos);
              }
            }
          }

          if (replaceWarning && stat.isShowErrors()) {
            if (stat.isCacheUpdate()) {
              setWarningType(WARN_MOVEPOS);
            } else if (!userEx) {
              // The item now holds the new move, whose number visibility was just set from the
              // state, so the exception type depends on whether numbers are visible.
              if (bi.isViewStoneNumber()) {
                addException(node, diagram, new BoardException(BoardException.TYPE_REPLACED, bi.getStone()));
              } else {
                addException(node, diagram, new BoardException(BoardException.TYPE_NUMBER_OVERWRITTEN, bi.getStone()));
              }
            }
          }
        }
      }
    }
  }

  @Override
  public void clearValue(Game game, Node node, Diagram diagram) {
  }

  public int getAnnotation() {
    return annotation;
  }

  public void setAnnotation(int value) {
    annotation = (byte) value;
  }
}
