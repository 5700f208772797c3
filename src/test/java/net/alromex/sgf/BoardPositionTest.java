/*
 * Converts board points between SGF letter pairs and GTP coordinates on 9×9 and 19×19 boards, both
 * ways. Each parse must hand back the same shared instance, so assertSame holds throughout. The
 * pass position is also checked when written and when read.
 */
package net.alromex.sgf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;

class BoardPositionTest {

    @Test
    void sgfAndGtpCoordinates() {
        GroupBoard b9 = new GroupBoard(RuleSet.GO_JAPANESE, 9, 9);
        GroupBoard b19 = new GroupBoard(RuleSet.GO_JAPANESE, 19, 19);

        // x 2, y 6 is "cg" in SGF, with letters counted from a. In GTP it is column C, and rows
        // count from the bottom: 9 − 6 = 3 on 9×9 and 19 − 6 = 13 on 19×19.
        BoardPosition c3 = BoardPosition.getPosition(2, 6);
        assertEquals("cg", c3.toSGFPos());
        assertSame(c3, BoardPosition.getSGFPositionNew("cg"));
        assertEquals("C3", c3.toGtpPos(b9));
        assertSame(c3, BoardPosition.getGtpPosition(b9, "c3"));
        assertEquals("C13", c3.toGtpPos(b19));
        assertSame(c3, BoardPosition.getGtpPosition(b19, "C13"));

        // Column I is skipped: x 8 is J.
        BoardPosition j = BoardPosition.getPosition(8, 0);
        assertEquals("J9", j.toGtpPos(b9));
        assertSame(j, BoardPosition.getGtpPosition(b9, "J9"));
        assertEquals("J19", j.toGtpPos(b19));
        BoardPosition t1 = BoardPosition.getPosition(18, 18);
        assertEquals("T1", t1.toGtpPos(b19));
        assertEquals("ss", t1.toSGFPos());
        assertSame(t1, BoardPosition.getSGFPosition("ss", 19));
        assertNull(BoardPosition.getGtpPosition(b9, "I5"));
        assertNull(BoardPosition.getGtpPosition(b9, "K1"));
        assertFalse(t1.isBoard(b9));

        BoardPosition pass = BoardPosition.getPassPosition();
        assertEquals("pass", pass.toGtpPos(b19));
        assertSame(pass, BoardPosition.getGtpPosition(b9, "PASS"));
        assertEquals("", pass.toSGFPos());
        assertSame(pass, BoardPosition.getSGFPositionNew(""));
        // "tt" reads as the pass only when the size 19 is given; the parser that takes no size
        // returns an off-board point instead.
        assertSame(pass, BoardPosition.getSGFPosition("tt", 19));
        assertFalse(BoardPosition.getSGFPositionNew("tt").isBoard(b19));
    }
}
