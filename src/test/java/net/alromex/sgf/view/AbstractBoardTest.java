/*
 * Tests the position hashes of the rules boards. The turn hash depends on the stones and the side
 * to move, not on the move order. The rotated forms reach a common minimum over the board
 * symmetries. A BasicBoard filled by copying, or by placing stones directly, hashes the same as
 * the GroupBoard it mirrors, even after a capture.
 */
package net.alromex.sgf.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import net.alromex.engine.board.BasicBoard;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;

class AbstractBoardTest {

    /**
     * Plays each {x, y} pair on a fresh 9x9 Japanese-rules board; the colours alternate as
     * makeMove picks them.
     */
    private static GroupBoard play(int[][] moves) {
        GroupBoard gb = new GroupBoard(RuleSet.GO_JAPANESE, 9, 9);
        for (int[] m : moves) gb.makeMove(BoardPosition.getPosition(m[0], m[1]));
        return gb;
    }

    @Test
    void positionHash() {
        // Black (2,2), (6,3); White (4,4), (3,6) in two orders, and the same rotated a quarter turn.
        GroupBoard a = play(new int[][] { { 2, 2 }, { 4, 4 }, { 6, 3 }, { 3, 6 } });
        // Same stones in another order with the same side to move, so the hash must match a.
        GroupBoard b = play(new int[][] { { 6, 3 }, { 3, 6 }, { 2, 2 }, { 4, 4 } });
        GroupBoard r = play(new int[][] { { 6, 2 }, { 4, 4 }, { 5, 6 }, { 2, 3 } });
        assertEquals(a.getTurnHash(), b.getTurnHash());
        assertNotEquals(a.getTurnHash(), r.getTurnHash());
        AtomicInteger rot = new AtomicInteger();
        // rot receives the rotation of r that gave the minimum, and the check two lines below uses
        // it.
        assertEquals(a.getTurnHashRotatedMin(), r.getTurnHashRotatedMin(rot));
        // Rotation 0 for the side to move is the plain turn hash.
        assertEquals(a.getTurnHashRotated(a.getNextToPlay(), 0), a.getTurnHash());
        assertEquals(r.getTurnHashRotated(rot.get()), r.getTurnHashRotatedMin());
        assertEquals(a.moveHashRotatedMin(), r.moveHashRotatedMin());
        // The argument is the side to move, so the same stones hash differently for 1 and 2.
        assertNotEquals(a.getTurnHash(1), a.getTurnHash(2));

        // A plain board with the same stones hashes as the incremental board, also after a
        // capture, as the opening book compares them.
        GroupBoard k = play(new int[][] { { 1, 0 }, { 0, 0 }, { 0, 1 } });
        // White at (0,0) was captured by Black at (1,0) and (0,1), so the corner reads empty.
        assertEquals(0, k.getMoveColor(0, 0));
        BasicBoard plain = new BasicBoard(9, 9);
        plain.copyBoard(k);
        assertEquals(k.getTurnHash(2), plain.getTurnHash(2));
        assertEquals(k.getTurnHashRotatedMin(2), plain.getTurnHashRotatedMin(2));
        BasicBoard stones = new BasicBoard(9, 9);
        // Places the two black stones with no capture logic; the hash must still match k, so it
        // reflects only the stones now on the board.
        stones.makeMoveNocapture(1, 1, 0, false);
        stones.makeMoveNocapture(1, 0, 1, false);
        assertEquals(k.getTurnHash(2), stones.getTurnHash(2));
    }
}
