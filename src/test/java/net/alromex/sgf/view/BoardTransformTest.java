/*
 * Tests BoardTransform applied to a whole game, to a selection of board objects, to a rules board
 * and to selection areas. The game is changed in place through a committed editor, so the later
 * assertions read the moved nodes. The mirror transform is built before the rotation is applied,
 * and it is used only on the label.
 */
package net.alromex.sgf.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;

class BoardTransformTest {

    private static BoardPosition pos(int x, int y) {
        return BoardPosition.getPosition(x, y);
    }

    /**
     * Node 1 is the black move that carries the LB label.
     */
    private static BoardLabel label(Variation line) {
        return line.getNodeAt(1).getValueMark().getLabel().get(0);
    }

    @Test
    void mirrorAndRotate() throws Exception {
        Game g = SGFReader.readGames(new StringReader("(;SZ[9];B[cd]LB[ef:x];W[gh])"), new GameIOConfig()).get(0);
        Variation line = g.getRoot();
        // As the assertions show, index 2 of ROTATION_TYPES is the quarter turn and index 0 is the
        // mirror that maps x to 8-x.
        BoardTransform rot90 = new BoardTransform(BoardTransform.ROTATION_TYPES[2], g);
        BoardTransform mirrorX = new BoardTransform(BoardTransform.ROTATION_TYPES[0], g);

        // A quarter turn of the whole game: (x,y) goes to (8-y, x).
        GroupBoard before = GroupBoard.createFromGame(g);
        // The rules board is taken before the edit, so that it can be replayed through the same
        // transform afterwards.
        GameEditor ed = g.getBackgroundEditor();
        try {
            ed.editMoveGame(rot90);
        } finally {
            ed.commit();
        }
        // Worked example: B[cd] is (2,3), which becomes (8-3, 2) = (5,2). The label at ef (4,5)
        // goes to (3,4), and W[gh] (6,7) goes to (1,6).
        assertEquals(pos(5, 2), line.getNodeAt(1).getBoardMove().getPosition());
        assertEquals(pos(3, 4), label(line).getPosition());
        assertEquals(pos(1, 6), line.getNodeAt(2).getBoardMove().getPosition());
        // The rules board replayed through the same transform holds the same stones.
        GroupBoard turned = before.copy(rot90);
        assertEquals(1, turned.getMoveColor(5, 2));
        assertEquals(2, turned.getMoveColor(1, 6));
        assertEquals(GroupBoard.createFromGame(g).getTurnHash(), turned.getTurnHash());

        // Mirroring a selection moves only the selected objects.
        ed = g.getBackgroundEditor();
        try {
            // Only the label moves: (3,4) mirrors to (8-3, 4) = (5,4), and the move stays at
            // (5,2).
            ed.editMoveBoardObject(List.of(label(line)), mirrorX);
        } finally {
            ed.commit();
        }
        assertEquals(pos(5, 4), label(line).getPosition());
        assertEquals(pos(5, 2), line.getNodeAt(1).getBoardMove().getPosition());

        // Selection areas: corners are moved and sorted; a quarter turn of a 9x5 board can leave it.
        assertEquals(BoardArea.getArea(7, 0, 8, 2), BoardArea.getArea(0, 0, 2, 1).transform(rot90, g));
        // On a 9x5 board a quarter turn swaps width and height, so the corner's columns 6 to 8
        // would have to become rows the board lacks. Mirroring in y maps rows 0-1 to 4-1 and 4-0,
        // which are rows 3 to 4.
        GroupBoard wide = new GroupBoard(RuleSet.GO_JAPANESE, 9, 5);
        BoardArea corner = BoardArea.getArea(6, 0, 8, 1);
        assertFalse(corner.canTransform(new BoardTransform(BoardTransform.ROTATE_90, wide), wide));
        assertTrue(corner.canTransform(new BoardTransform(BoardTransform.MIRROR_Y, wide), wide));
        assertEquals(BoardArea.getArea(6, 3, 8, 4), corner.transform(new BoardTransform(BoardTransform.MIRROR_Y, wide), wide));
    }
}
