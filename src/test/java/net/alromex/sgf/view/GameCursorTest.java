/*
 * Tests how GameCursor builds Diagram objects for a node. In game view, captures are applied, the
 * ko point is barred and prisoners are counted. In print mode, a figure starts at the FG node and
 * keeps captured stones. Moves on occupied points become exceptions, moves are numbered from MN,
 * and automatic labels, reference strings and the figure's comments are checked. It also checks
 * diagram move equality, and that updateCache stores the next colour and move warnings on the node
 * values. Each test reads its own game, so one test's changes stay out of the others.
 */
package net.alromex.sgf.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Variation;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;

class GameCursorTest {

    /**
     * Moves 1-6 build a ko shape; node 7 starts a figure numbered from 101; 8 is played into the
     * ko, 9 captures it, 10 is a pass, 11 and 12 are played on stones, 12 has an auto label.
     */
    private static final String SGF = "(;GM[1]FF[4]SZ[9]KM[6.5]C[Game comment]"
            + ";B[ba];W[ca];B[ab];W[db];B[bc];W[cc]"
            + ";FG[]MN[101]B[ee]C[Figure starts];W[bb];B[cb]C[Ko capture];W[];B[bb];W[ab]L[gg])";

    private static BoardPosition pos(int x, int y) {
        return BoardPosition.getPosition(x, y);
    }

    private static Game read(String sgf) throws Exception {
        return SGFReader.readGames(new StringReader(sgf), new GameIOConfig()).get(0);
    }

    @Test
    void boardImageOfNode() throws Exception {
        Game game = read(SGF);
        Variation line = game.getRoot();
        GameCursor cursor = new GameCursor();
        cursor.setGame(game);

        // Game view at the ko capture: the stone is gone, counted, and the ko point is barred.
        cursor.setCurrentNode(line.getNodeAt(9));
        Diagram d = cursor.getCurrentDiagram();
        assertNull(d.getBoardItem(pos(1, 1)).getStone());
        assertEquals(1, d.getMoveColor(2, 1));
        assertEquals(1, d.getWhitePrisoners());
        assertEquals(2, cursor.getNextMoveColor());
        // White may not retake the ko at (1,1) at once, while an open point is legal.
        assertFalse(d.isLegal(2, pos(1, 1)));
        assertTrue(d.isLegal(2, pos(5, 5)));
        // The test expects the capturing stone to show its number but not the first stone at
        // (1,0).
        assertTrue(d.getBoardItem(pos(2, 1)).isViewStoneNumber());
        assertFalse(d.getBoardItem(pos(1, 0)).isViewStoneNumber());

        // Print figure from the FG node to the end.
        cursor.setGeneration(new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_PRINT));
        // Nodes 7 to 12 hold six moves, the pass included; MN[101] numbers them 101 to 106 with
        // offset 100. The stone at ee (4,4) therefore shows 101-100 = 1.
        Diagram f = cursor.getCurrentDiagramFor(line.getNodeAt(12));
        assertEquals(101, f.getFirstMoveNumber());
        assertEquals(106, f.getLastMoveNumber());
        assertEquals(100, f.getNumberOffset());
        assertEquals(1, f.getBoardItem(pos(4, 4)).getMoveNumber(f.getNumberOffset()));
        assertFalse(f.getBoardItem(pos(1, 0)).isViewStoneNumber());
        // A figure keeps captured stones; moves on them become exceptions.
        assertEquals(2, f.getMoveColor(1, 1));
        assertEquals(0, f.getWhitePrisoners());
        assertEquals(List.of(BoardException.TYPE_PASS, BoardException.TYPE_ON_STONE, BoardException.TYPE_ON_STONE),
                f.getExceptions().stream().map(BoardException::getType).collect(Collectors.toList()));
        assertEquals(pos(1, 1), f.getExceptions().get(1).getTarget().getPosition());

        // The label without text gets the first letter, the unnumbered stone played on the next.
        assertEquals("A", f.getBoardItem(pos(6, 6)).getAutoLabel());
        assertEquals("B", f.getBoardItem(pos(0, 1)).getAutoLabel());
        // Options with Western coordinates and ko combining turned off.
        BoardViewOptions opts = new BoardViewOptions() {
            @Override
            public boolean isCoordinateJapanese() {
                return false;
            }

            @Override
            public boolean isCombineKo() {
                return false;
            }
        };
        // The white stone at (1,1) is move 102, shown as 2 with the offset, so it is referred to
        // as "White 2".
        assertEquals("White 2", f.getReferenceString(opts, f.getReferenceObject(pos(1, 1)), true));
        assertEquals("B", f.getReferenceString(opts, f.getReferenceObject(pos(0, 1))));
        // Worked example: column 2 is C, and row 5 counted up from the bottom of 9 rows is 9-5 =
        // 4, giving C4.
        assertEquals("C4", f.getLocationText(opts, pos(2, 5)));

        // Only the comments of the figure's nodes are collected.
        assertEquals(List.of("Figure starts", "Ko capture"),
                f.getComments().stream().map(c -> c.getNode().getComment()).collect(Collectors.toList()));
    }

    @Test
    void stonesOfOtherColorAreNotEqualMoves() throws Exception {
        Diagram d = diagramOf("(;SZ[9]AB[aa]AW[bb])");
        // The same setup compares equal; a white stone at aa instead of black must not.
        assertTrue(d.movesEqual(diagramOf("(;SZ[9]AB[aa]AW[bb])")));
        assertFalse(d.movesEqual(diagramOf("(;SZ[9]AW[aa][bb])")));
    }

    private static Diagram diagramOf(String sgf) throws Exception {
        GameCursor cursor = new GameCursor();
        cursor.setGame(read(sgf));
        return cursor.getCurrentDiagram();
    }

    @Test
    void cacheUpdateSetsWarnings() throws Exception {
        // White plays twice in a row, and then Black plays on the white stone at bb.
        Game game = read("(;SZ[9]AB[aa];W[bb];W[cc];B[bb])");
        Variation line = game.getRoot();
        GameCursor.updateCache(game);
        // After the setup node with only a black stone, the cached next colour is White.
        assertEquals(2, line.getNodeAt(0).getValueSetup().getCachedNextColor());
        assertEquals(FamilyValue.WARN_NONE, line.getNodeAt(1).getValueMove().getWarningType());
        // The second white move gets an alternation warning, and B[bb] on an occupied point gets a
        // position warning.
        assertEquals(FamilyValue.WARN_ALTERNATION, line.getNodeAt(2).getValueMove().getWarningType());
        assertEquals(FamilyValue.WARN_MOVEPOS, line.getNodeAt(3).getValueMove().getWarningType());
    }
}
