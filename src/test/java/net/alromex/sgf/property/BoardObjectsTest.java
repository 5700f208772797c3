/*
 * Checks that board objects added through a game editor are written to the matching SGF properties
 * and stay tied to their owners. The first test uses one background editor to build a short line:
 * setup stones on the root, markup, labels and dimming on a child, and territory on a grandchild.
 * It then commits, writes the game with SGFWriter and looks for each expected property in the
 * text. The second test clones a mark value and checks that each label copy points back to the
 * value that holds it.
 */
package net.alromex.sgf.property;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFWriter;

class BoardObjectsTest {

    /**
     * Reads SGF letter coordinates, so "ga" is column 6, row 0.
     */
    private static BoardPosition pos(String sgf) {
        return BoardPosition.getSGFPositionNew(sgf);
    }

    /**
     * The symbol number chooses the written property; the first test expects symbols 1 to 6 to
     * come out as MA, CR, TR, SQ, SL and M, in that order.
     */
    private static BoardMarkup mark(String sgf, int symbol) {
        BoardMarkup m = new BoardMarkup();
        m.setPosition(pos(sgf));
        m.setSymbol(symbol);
        return m;
    }

    @Test
    void boardObjectsWrittenToTheirProperties() throws Exception {
        Game game = new Game(9, 9);
        Node root = game.getRootNode();
        BoardLabel withText = new BoardLabel(pos("ga"), "A");
        Node marks;
        GameEditor editor = game.getBackgroundEditor();
        // The commit is in finally, so the editor is closed even when an edit throws.
        try {
            // Setup colours 1, 2 and 0 are expected as AB, AW and AE.
            editor.editAddBoardObject(root, List.of(new BoardSetup(1, pos("aa")),
                    new BoardSetup(2, pos("ba")), new BoardSetup(0, pos("ca"))));
            marks = editor.editAddNode(root, new Node());
            // A label with text is written as LB with point:text, while the label built without
            // text is expected as a bare L property.
            List<BoardObject> objs = new ArrayList<>(List.of(mark("ab", 1), mark("bb", 2),
                    mark("cb", 3), mark("db", 4), mark("eb", 5), mark("fb", 6), withText,
                    new BoardLabel(pos("ha")), new BoardDimming(pos("ia"))));
            editor.editAddBoardObject(marks, objs);
            Node terr = editor.editAddNode(marks, new Node());
            editor.editAddBoardObject(terr, List.of(new BoardTerritory(1, pos("ac")),
                    new BoardTerritory(2, pos("bc"))));
        } finally {
            editor.commit();
        }
        // Objects picked on the board lead back to their node.
        assertSame(marks, withText.getNode());

        // game.writeGame() produces what the writer serialises; the default GameIOConfig is enough
        // here.
        StringWriter out = new StringWriter();
        new SGFWriter().writeGame(out, game.writeGame(), new GameIOConfig());
        String sgf = out.toString();
        // Each property is found as a plain substring, so only its presence is tested, not its
        // order or the node it is written in.
        for (String prop : new String[] { "AB[aa]", "AW[ba]", "AE[ca]", "MA[ab]", "CR[bb]",
                "TR[cb]", "SQ[db]", "SL[eb]", "M[fb]", "LB[ga:A]", "L[ha]", "DD[ia]", "TB[ac]",
                "TW[bc]" }) {
            assertTrue(sgf.contains(prop), prop + " missing in " + sgf);
        }
    }

    @Test
    void clonedValueOwnsCopiesOfItsObjects() {
        // Cloning must copy the labels instead of sharing them, and getFamilyValue of each copy
        // must return the clone, so an edit through one value cannot reach the other.
        ValueMark value = new ValueMark();
        value.createLabel().add(new BoardLabel(BoardPosition.getPosition(2, 2), "A"));
        ValueMark copy = value.clone();
        BoardLabel original = value.getLabel().get(0);
        BoardLabel copied = copy.getLabel().get(0);
        assertNotSame(original, copied);
        assertSame(value, original.getFamilyValue());
        assertSame(copy, copied.getFamilyValue());
    }
}
