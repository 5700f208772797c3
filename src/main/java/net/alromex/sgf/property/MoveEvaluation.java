package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;
import net.alromex.util.NoObfuscation;

/**
 * Raw engine evaluation data
 */

@Builder(toBuilder = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MoveEvaluation implements NoObfuscation {

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MoveSeq implements NoObfuscation {

        /**
         * The short field names are read through getVisits, getColor, getPosition and getNro.
         */
        private int v;
        private int c;

        private BoardPosition p;
        private int n;

        public BoardMove getBoardMove() {

            // Builds a new BoardMove on every call from the colour, position and number fields.
            return new BoardMove(c, p, n);
        }

        public int getVisits() {

            return v;
        }

        public int getColor() {

            return c;
        }

        public BoardPosition getPosition() {

            return p;
        }

        public int getNro() {

            return n;
        }
    }

    private int visits;

    private Float wr;
    private Float score;

    private List<MoveSeq> seq;

    private int extVisit;

    /**
     * The larger of the own and extra visit counts decides which evaluation wins a merge.
     */
    public int maxVisits() {

        return Math.max(visits, extVisit);
    }

    /**
     * @param me evaluation to merge; its win rate, score and sequence are taken if it has more
     *           visits, visit counts keep the maximum of both
     */

    public void merge(MoveEvaluation me) {

        // Strictly greater, so on equal visit counts the current win rate, score and sequence are
        // kept.
        if (me.maxVisits() > maxVisits()) {

            wr = me.wr;
            score = me.score;
            // A null sequence in the merged evaluation keeps the current sequence, even though the
            // win rate and score were replaced.
            if (me.seq != null) {

                // The list is copied, so later changes to the other evaluation's list don't show
                // here.
                seq = new ArrayList<>(me.seq);
            }
        }

        visits = Math.max(visits, me.visits);
        extVisit = Math.max(extVisit, me.extVisit);
    }

    /**
     * @return winning rate
     */

    public float getWinRate() {

        // Unboxing a null win rate throws NullPointerException.
        return wr;
    }

    /**
     * @return suggested continuation for this position
     */

    public List<MoveSeq> getSequence() {

        return seq;
    }

    /**
     * @return extra visits
     */

    public int getExtraVisit() {

        return extVisit;
    }

}
