/*
 * Holds a node's markup, dimming and label arrays together with "net analysis" results: per-move
 * evaluations keyed by board position and one node evaluation. applyValue runs in two kinds of
 * pass. In a cache-update pass it only checks for overlapping positions and sets a warning. In a
 * marking pass it writes symbols, labels and dimming onto the Diagram's BoardItem grid, and for
 * the current node it also writes evaluations. Analysis counts as valid only while the node
 * evaluation's hash matches the given GroupBoard, and redoAnalysis combines that check with visit
 * counts to decide whether to analyse again.
 */
package net.alromex.sgf.property;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.PositionEvaluation;

@Getter
@ToString
public class ValueMark extends FamilyValue {

  /**
   * The three arrays stay null until set or created, so every reader checks for null first.
   */
  private BoardObjectArray<BoardMarkup> markup = null;
  private BoardObjectArray<BoardDimming> dimming = null;
  private BoardObjectArray<BoardLabel> label = null;
  // net analysis
  @Setter
  private LinkedHashMap<BoardPosition, MoveEvaluation> evaluation = null;
  @Setter
  private NodeEvaluation nodeEval;

  public ValueMark() {
    super();
  }

  /**
   * Null arrays are skipped, so the matching field stays null instead of being passed to
   * replaceBoardObjectArray.
   */
  public ValueMark(BoardObjectArray<BoardMarkup> markupArray,
      BoardObjectArray<BoardDimming> dimmingArray, BoardObjectArray<BoardLabel> labelArray) {
    super();
    if (markupArray != null) {
      setMarkup(markupArray);
    }
    if (dimmingArray != null) {
      setDimming(dimmingArray);
    }
    if (labelArray != null) {
      setLabel(labelArray);
    }
  }

  @Override
  public ValueMark clone() {
    // The super.clone result still shares the original's arrays and evaluation objects, so each
    // one is replaced below.
    ValueMark val = (ValueMark) super.clone();
    val.markup = val.cloneArray(markup);
    val.dimming = val.cloneArray(dimming);
    val.label = val.cloneArray(label);
    if (evaluation != null) {
      // The new map holds the same MoveEvaluation objects as the original; only the map itself is
      // separate.
      val.evaluation = new LinkedHashMap<BoardPosition, MoveEvaluation>(evaluation);
    }
    if (nodeEval != null) {
      // The Lombok toBuilder().build() round trip produces a new NodeEvaluation carrying the same
      // field values.
      val.nodeEval = nodeEval.toBuilder()
          .build();
    }
    return val;
  }

  @Override
  public boolean isEmpty() {
    if (markup != null && !markup.isEmpty()) {
      return false;
    }
    if (dimming != null && !dimming.isEmpty()) {
      return false;
    }
    if (label != null && !label.isEmpty()) {
      return false;
    }
    // Because && binds tighter than ||, a non-null nodeEval alone makes the value non-empty, while
    // the evaluation map counts only when it has entries.
    if (nodeEval != null || evaluation != null && !evaluation.isEmpty()) {
      return false;
    }
    return true;
  }

  @Override
  public boolean neutralContent() {
    if (markup != null && !markup.isEmpty()) {
      return false;
    }
    if (dimming != null && !dimming.isEmpty()) {
      return false;
    }
    if (label != null && !label.isEmpty()) {
      return false;
    }
    // does not include node/move evaluations
    return true;
  }

  /**
   * Valid only when a node evaluation exists and its stored hash is accepted by the board, so
   * analysis made for another position is ignored.
   */
  public boolean hasValidNodeAnalysis(GroupBoard gb) {
    if (getNodeEval() == null) {
      return false;
    }
    if (!gb.isCorrectHash(getNodeEval().getHash())) {
      return false;
    }
    return true;
  }

  /**
   * Needs the per-move map as well, and validity still comes from the node evaluation's hash.
   */
  public boolean hasValidMoveAnalysis(GroupBoard gb) {
    if (getEvaluation() == null) {
      return false;
    }
    return hasValidNodeAnalysis(gb);
  }

  /**
   * Returns true when analysis must run again: analysis is missing or stale, too few visits for
   * the requested iterations, or too few extra visits on the permitted first moves.
   */
  public boolean redoAnalysis(GroupBoard gb, final int iter,
      final Collection<BoardPosition> permittedFirst, final int itersExtra) {
    if (!hasValidMoveAnalysis(gb)) {
      return true;
    }

    if (iter > 0) {
      // Tolerates up to 20% fewer visits than requested; with iter 1000, 800 visits pass and 799
      // force a redo.
      if (getNodeEval().getEvaluation() == null
          || getNodeEval().getEvaluation().getVisits() < 0.8 * iter) {
        return true;
      }
    }

    if (itersExtra > 0) {
      if (permittedFirst != null) {
        int sum = 0;
        // Positions without an evaluation add nothing, so with itersExtra 500, extra visits of 300
        // and 150 give 450, which is below 400? No, 450 is at least 400, so no redo.
        for (final BoardPosition pos : permittedFirst) {
          MoveEvaluation me = getEvaluation().get(pos);
          if (me != null) {
            sum += getEvaluation().get(pos)
                .getExtraVisit();
          }
        }

        if (sum < 0.8 * itersExtra) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Lazily creates the array through setLabel, so later calls return the same instance.
   */
  public BoardObjectArray<BoardLabel> createLabel() {
    if (label == null) {
      setLabel(new BoardObjectArray<>());
    }
    return label;
  }

  public BoardObjectArray<BoardMarkup> createMarkup() {
    if (markup == null) {
      setMarkup(new BoardObjectArray<>());
    }
    return markup;
  }

  /**
   * Assigned directly, without a replace helper, because it is a plain map.
   */
  public LinkedHashMap<BoardPosition, MoveEvaluation> createEvaluation() {
    if (evaluation == null) {
      evaluation = new LinkedHashMap<BoardPosition, MoveEvaluation>();
    }
    return evaluation;
  }

  public void setDimming(BoardObjectArray<BoardDimming> dimmingArray) {
    dimming = replaceBoardObjectArray(dimming, dimmingArray);
  }

  public void setLabel(BoardObjectArray<BoardLabel> labelArray) {
    label = replaceBoardObjectArray(label, labelArray);
  }

  public void setMarkup(BoardObjectArray<BoardMarkup> markupArray) {
    markup = replaceBoardObjectArray(markup, markupArray);
  }

  @Override
  public FamilyDef getFamily() {
    return FamilyMark.getFamilyMark();
  }

  @Override
  public void merge(FamilyValue val) {
    super.merge(val);
    ValueMark mval = (ValueMark) val;
    mergeAdd(markup, mval.markup);
    mergeAdd(dimming, mval.dimming);
    mergeAdd(label, mval.label);
  }

  /**
   * Adds each object's position to the set and reports whether any was already present, either
   * from an earlier array or from the same array.
   */
  private boolean addPositions(Set<BoardPosition> pos, BoardObjectArray<? extends BoardObject> obj) {
    boolean dup = false;
    if (obj != null) {
      for (BoardObject bo : obj) {
        BoardPosition p = bo.getPosition();
        if (pos.contains(p)) {
          dup = true;
        }
        pos.add(p);
      }
    }
    return dup;
  }

  @Override
  public void applyValue(Game game, Node node, Diagram diagram, boolean clearAfter) {
    if (diagram.getState()
        .isCacheUpdate()) {
      // A cache-update pass only recomputes the warning and returns without touching the board.
      setWarningType(WARN_NONE);
      HashSet<BoardPosition> pos = new HashSet<>();
      boolean dup = addPositions(pos, label);
      dup |= addPositions(pos, markup);
      // The set is cleared before dimming, so dimming conflicts only with other dimming, while
      // labels and markup are checked against each other.
      pos.clear();
      dup |= addPositions(pos, dimming);
      if (dup) {
        setWarningType(WARN_MARKOVERLAPP);
      }
      return;
    } else if (!diagram.getState()
        .isGenerateMarking()) {
      return;
    }

    BoardItem[][] board = diagram.getBoard();
    List<BoardMarkup> mark = getMarkup();
    if (mark != null) {
      for (BoardMarkup markItem : mark) {
        BoardPosition pos = markItem.getPosition();
        board[pos.getX()][pos.getY()].setSymbol(markItem);
      }
    }
    List<BoardLabel> labels = getLabel();
    if (labels != null) {
      for (BoardLabel labelItem : labels) {
        BoardPosition pos = labelItem.getPosition();
        board[pos.getX()][pos.getY()].setLabel(labelItem);
        if (labelItem.getLabel() == null) {
          // A label without text is handed to the diagram, which assigns it automatically.
          diagram.addAutomaticLabel(pos, labelItem);
        }
      }
    }

    if (dimming != null) {
      for (BoardDimming dimItem : dimming) {
        BoardPosition pos = dimItem.getPosition();
        board[pos.getX()][pos.getY()].setDimming(dimItem);
        // Besides storing the dimming object, bit 1 of the item's attributes is set, keeping any
        // bits already there.
        board[pos.getX()][pos.getY()].setAttributes(
            (short) (board[pos.getX()][pos.getY()].getAttributes() | 1));
      }
    }

    if (diagram.getState()
        .isCurrentNode() && diagram.getGeneration()
        .isMoveAnalysis()) {
      if (hasValidNodeAnalysis(diagram.getGameBoard())) {
        // Evaluations are shown for the player to move: the diagram's next colour, or the opposite
        // of this node's own move colour when the node has a move.
        int color = diagram.getNextMoveColor();
        BoardMove move = node.getBoardMove();
        if (move != null) {
          color = SGFUtil.swapColor(move.getColor());
        }
        // Per-move evaluations take precedence; policy evaluations from the node evaluation are
        // shown only when no usable move map exists.
        if (evaluation != null && hasValidMoveAnalysis(diagram.getGameBoard())
            && !evaluation.isEmpty()) {
          int visitsTotal = 0;
          for (BoardPosition pos : evaluation.keySet()) {
            MoveEvaluation me = evaluation.get(pos);
            if (me != null) {
              visitsTotal += me.getVisits();
            }
          }
          // Avoids division by zero; each move gets its share of all visits, so visits of 30 and
          // 10 give fractions 0.75 and 0.25.
          if (visitsTotal == 0) {
            visitsTotal = 1;
          }
          for (BoardPosition pos : evaluation.keySet()) {
            // Positions that are not on the board, such as a pass, are skipped because they have
            // no grid cell.
            if (pos.isBoard()) {
              MoveEvaluation me = evaluation.get(pos);
              if (me != null) {
                // show move evaluation visits
                board[pos.getX()][pos.getY()].setEvaluation(
                    new PositionEvaluation(color, me.getScore(), (float) me.getVisits() / visitsTotal, me, null));
              }
            }
          }
        } else if (nodeEval != null && nodeEval.getPositions() != null) {
          for (BoardPosition pos : nodeEval.getPositions()
              .keySet()) {
            if (pos.isBoard()) {
              PolicyEvaluation pe = nodeEval.getPositions()
                  .get(pos);
              // Policy-only evaluations carry no score and a visit fraction of zero.
              board[pos.getX()][pos.getY()].setEvaluation(new PositionEvaluation(color, null, 0f, null, pe));
            }
          }
        }
      }
    }
  }

  @Override
  public void clearValue(Game game, Node node, Diagram diagram) {
  }
}
