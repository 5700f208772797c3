/*
 * Combines search results: an optional root NodeEvaluation and per-move MoveEvaluations keyed by
 * position, in insertion order. merge folds another analysis into this one, merging entries that
 * both sides hold. mergeAnalysis first drops analysis stored on a ValueMark that no longer matches
 * the board. It then merges this analysis into what is left and writes the result back to the
 * mark.
 */
package net.alromex.analysis;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.NodeEvaluation;
import net.alromex.sgf.property.ValueMark;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SearchAnalysis {

    private NodeEvaluation root;
    private LinkedHashMap<BoardPosition, MoveEvaluation> moves;

    /**
     * When this side lacks a root or a move map, the other's object is adopted by reference, so
     * later changes to it are shared. New positions are appended to the end of the linked map.
     */
    public void merge(SearchAnalysis other) {
        if (other.getRoot() != null) {
            if (getRoot() == null) {
                setRoot(other.getRoot());
            } else if (other.getRoot().getEvaluation() != null) {
                if (getRoot().getEvaluation() == null) {
                    getRoot().setEvaluation(other.getRoot().getEvaluation());
                } else {
                    getRoot().getEvaluation().merge(other.getRoot().getEvaluation());
                }
            }
        }
        if (other.getMoves() != null) {
            if (getMoves() == null) {
                setMoves(other.getMoves());
            } else {
                Set<BoardPosition> toAdd = new HashSet<>(other.getMoves().keySet());
                for (BoardPosition pos : toAdd) {
                    if (!(getMoves().containsKey(pos))) {
                        getMoves().put(pos, other.getMoves().get(pos));
                    } else {
                        getMoves().get(pos).merge(other.getMoves().get(pos));
                    }
                }
            }
        }
    }

    /**
     * Returns false and clears both fields when the stored hash is wrong for gb, or its komi is
     * more than 0.1 from getKomi2() / 2. Example: getKomi2() 13 gives 6.5, so a stored 7.5 is
     * cleared. Returns true otherwise, including when there is no stored evaluation.
     */
    public static boolean removeInvalidAnalysis(GroupBoard gb, ValueMark mark) {
        NodeEvaluation nodeEval = mark.getNodeEval();
        if (nodeEval != null 
                && (!gb.isCorrectHash(nodeEval.getHash())
                  || (Math.abs(nodeEval.getKomi() - gb.getKomi2() / 2.0) > 0.1))) {          
            mark.setNodeEval(null);
            mark.setEvaluation(null);
            return false;
        }
        return true;
    }    
    
    /**
     * The stored analysis is the base and this one is merged into it, so existing moves keep their
     * order. The validity result is unused because clearing already leaves null fields for merge
     * to fill.
     */
    public void mergeAnalysis(GameEditor editor, GroupBoard gb, ValueMark mark) {
        removeInvalidAnalysis(gb, mark);
        SearchAnalysis existing = new SearchAnalysis(mark.getNodeEval(), mark.getEvaluation());
        existing.merge(this);
        mark.setNodeEval(existing.getRoot());
        mark.setEvaluation(existing.getMoves());
    }
}
