package net.alromex.engine.go.basic;

import java.util.Map;

import lombok.Getter;

import net.alromex.sgf.BoardPosition;

/**
 * What a search found besides the move: whether to resign, and the expected score.
 */
@Getter
public class BestMoveSearchResult {
    boolean resign;
    /** Winrate of the chosen move for the side to move. */
    double winrate;
    Score score;

    /** Expected outcome over the random games of the search. */
    @Getter
    public static class Score {
        /** 0 unowned, 1 black, 2 white: the colour owning the point in most random games. */
        private final Map<BoardPosition, Integer> ownerMap;
        /** Mean area score in half points, black minus white minus komi. */
        private final int score2;

        Score(Map<BoardPosition, Integer> ownerMap, int score2) {
            this.ownerMap = ownerMap;
            this.score2 = score2;
        }
    }
}
