/*
 * Copies a whole game, or the part of it from one node on, to SGF text the way the editor's copy
 * action does. It then pastes that text after the root of another game and checks the pasted
 * nodes.
 */
package net.alromex.sgf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.parser.SGFWriter;

class CopyPasteSGFTest {

    /** As the copy action of the editor does it. */
    private static String copy(NodeDataContainer data) throws Exception {
        StringWriter wrt = new StringWriter();
        new SGFWriter().writeGame(wrt, data, new GameIOConfig());
        return wrt.toString();
    }

    @Test
    void copyFromNodeAndPasteAfterNode() throws Exception {
        Game g = SGFReader.readGames(new StringReader(
                "(;SZ[9];B[aa];W[bb]C[here](;B[cc];W[dd])(;B[ee]))"), new GameIOConfig()).get(0);
        // The path is root, then B[aa], then W[bb], the node the fragment starts from.
        Node white = g.getRootNode().getNext().getNext();

        String all = copy(g.writeGame());
        assertTrue(all.startsWith("(;GM[1]FF[4]") && all.contains(";B[aa]") && all.contains("(;B[ee])"), all);

        // The fragment keeps root properties such as SZ but drops the moves before its start node.
        // It carries that node with its comment and all of its variations.
        String fragment = copy(g.writeFragment(white, null));
        assertTrue(fragment.contains("SZ[9]") && !fragment.contains("B[aa]"), fragment);
        assertTrue(fragment.contains("W[bb]C[here]") && fragment.contains("(;B[ee])"), fragment);

        Game target = new Game(9, 9);
        Node last = target.getRootNode();
        try (GameEditor ed = target.getBackgroundEditor()) {
            ed.editPasteSGF(last, new StringReader(fragment));
        }
        // The paste hangs W[bb] after the empty game's root, with B[cc] as the main continuation
        // and B[ee] as the one variation. The child count therefore counts only variations.
        Node pasted = last.getNext();
        assertEquals(BoardPosition.getPosition(1, 1), pasted.getBoardMove().getPosition());
        assertEquals("here", pasted.getComment());
        assertEquals(BoardPosition.getPosition(2, 2), pasted.getNext().getBoardMove().getPosition());
        assertEquals(1, pasted.getChildCount());
    }
}
