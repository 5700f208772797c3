/*
 * Drives GameEditor through each kind of tree and board-object edit. Results are checked through a
 * compact text form of the tree or through the SGF output of every game in the file. Each edit
 * runs in a background editor that is closed once the change is done, and the undo test counts one
 * undo step for each such edit. Board objects are moved with BoardTransform, and deleting them
 * returns a map of the nodes removed. Undo and redo must restore the SGF text after every step, in
 * both directions.
 */
package net.alromex.sgf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.parser.SGFWriter;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.view.BoardTransform;

class GameEditTest {

    private static BoardPosition pos(int x, int y) {
        return BoardPosition.getPosition(x, y);
    }

    private static ValueMove move(int color, int x, int y) {
        return new ValueMove(new BoardMove(color, pos(x, y)));
    }

    /** The tree as text: each node's move (or "."), each variation in brackets after its node. */
    private static String shape(Variation v) {
        StringBuilder sb = new StringBuilder();
        for (Node n : v) {
            if (sb.length() > 0)
                sb.append(' ');
            BoardMove m = n.getBoardMove();
            // Colour 1 is written as B and any other colour as W; a node without a move shows as a
            // dot.
            sb.append(m == null ? "." : (m.getColor() == 1 ? "B" : "W") + m.getPosition().toSGFPos());
            for (Variation c : n)
                sb.append('(').append(shape(c)).append(')');
        }
        return sb.toString();
    }

    /** The SGF text of every game in the file of g. */
    private static String sgf(Game g) throws Exception {
        StringWriter w = new StringWriter();
        SGFFile file = g.getSGFFile();
        // Writes every game of the file, so an edit that moves a line into a new game still shows
        // in the text.
        for (int ct = 0; ct < file.getGameCount(); ct++)
            new SGFWriter().writeGame(w, file.getGame(ct).writeGame(), new GameIOConfig());
        return w.toString();
    }

    /**
     * Try-with-resources closes the editor even if the change throws; the undo test below expects
     * one undo step per call.
     */
    private static void edit(Game g, Consumer<GameEditor> change) {
        try (GameEditor ed = g.getBackgroundEditor()) {
            change.accept(ed);
        }
    }

    @Test
    void buildAndEditTree() {
        Game g = new Game(9, 9);
        SGFFile file = new SGFFile(g);
        // An array lets the lambdas store the nodes they create, since a lambda can only capture
        // effectively final locals.
        Node[] n = new Node[4];
        edit(g, ed -> {
            n[0] = ed.editAddMove(g.getRootNode(), move(1, 2, 2));
            n[1] = ed.editAddMove(n[0], move(2, 6, 6));
            ed.editAddMove(n[1], move(1, 2, 6));
            // New variations are appended after existing ones, so Wgc comes before Wee after Bcc,
            // while Wgg Bcg stays the main line.
            n[2] = ed.editAddVariation(n[0], null, false);
            ed.editProperty(n[2], move(2, 6, 2));
            n[3] = ed.editAddVariation(n[0], null, false);
            ed.editProperty(n[3], move(2, 4, 4));
        });
        assertEquals(". Bcc(Wgc)(Wee) Wgg Bcg", shape(g.getRoot()));

        // A node inserted and deleted again; a node carrying only a node id is not empty.
        edit(g, ed -> {
            Node added = ed.editAddNode(n[1], new Node(), true);
            ed.editGenerateNodeId(added);
            assertFalse(added.isEmpty());
            // Deleting the inserted node returns the node it hung from.
            assertSame(n[1], ed.editDeleteNode(added));
        });
        assertEquals(". Bcc(Wgc)(Wee) Wgg Bcg", shape(g.getRoot()));

        // Text that is no SGF pastes nothing.
        edit(g, ed -> assertNull(ed.editPasteSGF(n[1], new StringReader("(;B[aa]"))));
        assertEquals(". Bcc(Wgc)(Wee) Wgg Bcg", shape(g.getRoot()));

        // Variation up, down, to main line, and the main line back to a variation.
        edit(g, ed -> ed.editMoveTree(n[0], 1, 2, n[0], 0, true));
        assertEquals(". Bcc(Wee)(Wgc) Wgg Bcg", shape(g.getRoot()));
        edit(g, ed -> ed.editMoveTree(n[0], 0, 1, n[0], 2, true));
        assertEquals(". Bcc(Wgc)(Wee) Wgg Bcg", shape(g.getRoot()));
        // The old main line goes to variation index 0, and variation 1 (Wee) becomes the main
        // line.
        edit(g, ed -> ed.editMainVariation(n[0], 0, 1));
        assertEquals(". Bcc(Wgg Bcg)(Wgc) Wee", shape(g.getRoot()));
        // A target index equal to the variation count puts the main line last, and −1 promotes no
        // variation, so Bcc is left with no main continuation.
        edit(g, ed -> ed.editMainVariation(n[0], n[0].getChildCount(), -1));
        assertEquals(". Bcc(Wgg Bcg)(Wgc)(Wee)", shape(g.getRoot()));

        // Delete a variation; move one to a new game of the file.
        edit(g, ed -> ed.editDeleteLocation(n[2].getParentVariation()));
        assertEquals(". Bcc(Wgg Bcg)(Wee)", shape(g.getRoot()));
        // The line starting at Wgg goes into a second game of the file, together with the moves
        // leading to it. The first element returned is the node it hung from.
        edit(g, ed -> assertSame(n[0], ed.editMoveToGame(n[1])[0]));
        assertEquals(". Bcc(Wee)", shape(g.getRoot()));
        assertEquals(2, file.getGameCount());
        assertEquals(". Bcc Wgg Bcg", shape(file.getGame(1).getRoot()));
    }

    @Test
    void boardObjectsAndTransform() {
        Game g = new Game(9, 9);
        Node[] n = new Node[2];
        BoardMarkup circle = new BoardMarkup();
        circle.setPosition(pos(4, 4));
        circle.setSymbol(2);
        edit(g, ed -> {
            n[0] = ed.editAddMove(g.getRootNode(), move(1, 2, 2));
            ed.editAddBoardObject(n[0], List.of(circle));
            // Setup stones do not go on a move node: they get a new node after it.
            n[1] = (Node) ed.editAddBoardObject(n[0], List.of(new BoardSetup(2, pos(0, 1))));
        });
        assertSame(n[0], circle.getNode());
        assertNotSame(n[0], n[1]);
        assertSame(n[1], n[0].getNext());
        assertEquals(1, n[1].getValueSetup().getColorCount(2));

        // Mirroring a 9×9 board maps x to 8 − x: (2,2) goes to (6,2) and (0,1) to (8,1), while the
        // centre mark at (4,4) stays where it is.
        edit(g, ed -> ed.editMoveGame(new BoardTransform(BoardTransform.MIRROR_X, g)));
        assertEquals(pos(6, 2), n[0].getBoardMove().getPosition());
        assertEquals(pos(4, 4), circle.getPosition());
        assertEquals(pos(8, 1), n[1].getValueSetup().getMove().get(0).getPosition());
        // This rotation maps (x, y) to (8 − y, x), so (8,1) goes to (7,8). With invertColor set,
        // the white stone turns black, and only the objects passed in are moved.
        BoardTransform rot = new BoardTransform(BoardTransform.ROTATE_90, g);
        rot.invertColor = true;
        edit(g, ed -> ed.editMoveBoardObject(new ArrayList<>(n[1].getValueSetup().getMove()), rot));
        BoardSetup stone = n[1].getValueSetup().getMove().get(0);
        assertEquals(pos(7, 8), stone.getPosition());
        assertEquals(1, stone.getColor());
        assertEquals(pos(6, 2), n[0].getBoardMove().getPosition());

        // Deleting the mark leaves the move; deleting the only stone deletes its node.
        List<Map<Node, Location>> deleted = new ArrayList<>();
        edit(g, ed -> {
            deleted.add(ed.editDeleteBoardObject(List.of(circle)));
            deleted.add(ed.editDeleteBoardObject(List.of(stone)));
        });
        assertNull(n[0].getValueMark());
        assertTrue(deleted.get(0).isEmpty());
        // The map is keyed by the removed node, with the location it hung from as the value.
        assertEquals(Map.of(n[1], n[0]), deleted.get(1));
        assertNull(n[0].getNext());
    }

    @Test
    void undoRedoRestoresEachEdit() throws Exception {
        Game g = SGFReader.readGames(new StringReader(
                "(;SZ[9]AB[aa];B[cc]CR[dd](;W[gg](;B[cg]C[x])(;B[ee]))(;W[hh]))"), new GameIOConfig()).get(0);
        SGFFile file = new SGFFile(g);
        // Node 1 of the main line is B[cc], which carries the CR mark and is followed by W[gg] on
        // the main line and W[hh] as a variation.
        Node b = g.getRoot().getNodeAt(1);
        Node w = b.getNext();
        // The edits run in order, each acting on the tree the earlier ones left behind.
        List<Consumer<GameEditor>> edits = List.of(
                ed -> ed.editAddMove(w.getNext(), move(2, 3, 3)),
                ed -> ed.editProperty(ed.editAddVariation(b, null, true), move(2, 5, 5)),
                ed -> ed.editAddNode(b, new Node(), false),
                ed -> ed.editDeleteNode(w),
                ed -> ed.editMoveTree(b, 0, 1, b, 2, true),
                ed -> ed.editMainVariation(b, 0, 1),
                ed -> ed.editDeleteTree(g.getRoot(), 1, 2),
                ed -> ed.editAddBoardObject(g.getRootNode(), g.handicapStones(13, 4)),
                ed -> ed.editDeleteBoardObject(new ArrayList<>(b.getValueMark().getMarkup())),
                ed -> ed.editMoveGame(new BoardTransform(BoardTransform.ROTATE_90, g)),
                ed -> {
                    // The editor is told before the value is changed in place, and the undo check
                    // below expects this change to be reverted like the others.
                    ed.editPropertyEditStart(b);
                    b.getValueMove().setAnnotation(ValueMove.ANNOTATION_GOOD);
                },
                ed -> ed.editClearContent(b),
                ed -> ed.editPasteSGF(b, new StringReader("(;W[ab];B[ba])")),
                ed -> ed.editMoveToGame(b.getVariationAt(0).getNodeAt(0)));
        // states[i] is the SGF text after the first i edits, so undoing edit ct must give
        // states[ct] and redoing it must give states[ct + 1].
        List<String> states = new ArrayList<>();
        states.add(sgf(g));
        for (Consumer<GameEditor> e : edits) {
            edit(g, e);
            states.add(sgf(g));
            assertTrue(g.canUndo());
        }
        for (int ct = edits.size() - 1; ct >= 0; ct--) {
            g.editUndo(g.getRootNode());
            assertEquals(states.get(ct), sgf(g), "undo of edit " + ct);
        }
        assertFalse(g.canUndo());
        for (int ct = 1; ct <= edits.size(); ct++) {
            g.editRedo();
            assertEquals(states.get(ct), sgf(g), "redo of edit " + (ct - 1));
        }
        assertFalse(g.canRedo());
        // An edit that continues the last session is undone together with it.
        String before = sgf(g);
        edit(g, ed -> ed.editCreateComment(b).setComment("one"));
        try (GameEditor ed = g.getGameEditor(b, true)) {
            ed.editCreateComment(g.getRootNode()).setComment("two");
        }
        // One undo reverts both comments and returns b, the node of the session's first edit.
        assertSame(b, g.editUndo(null));
        assertEquals(before, sgf(g));
        // A new edit after an undo drops the redo steps.
        g.editUndo(null);
        edit(g, ed -> ed.editCreateComment(b).setComment("new"));
        assertFalse(g.canRedo());
        assertEquals("new", b.getComment());
    }
}
