/*
 * Builds a TreeBook from four short game lines on an empty 9x9 board and checks four things:
 * positions that are equal under board symmetry share one node, continuations come back in the
 * orientation of the queried board, selectForPlay proposes only moves the book has seen, and the
 * book survives writeHashtable and readHashtable. Each move of each line adds or finds the node
 * for the resulting position and increments its first found counter. A node's count is therefore
 * the number of lines that reached it in any orientation.
 */
package net.alromex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;

class TreeBookTest {

    static BoardPosition p(int x, int y) {
        return BoardPosition.getPosition(x, y);
    }

    /**
     * The moves are made without a colour, so makeMove picks the side to play and the colours
     * alternate.
     */
    static GroupBoard board(BoardPosition... moves) {
        GroupBoard b = new GroupBoard(RuleSet.GO_CHINESE, 9, 9);
        for (BoardPosition m : moves) {
            b.makeMove(m);
        }
        return b;
    }

    /** Counts of each continuation, by move. */
    static Map<BoardPosition, Integer> counts(TreeBook book, GroupBoard b) {
        Map<BoardPosition, Integer> res = new HashMap<>();
        // Reads only the first element of each node's found array, the counter the test
        // increments.
        book.getContinuations(b).forEach((pos, node) -> res.put(pos, node.getFound()[0]));
        return res;
    }

    @Test
    void bookOfGameLinesAnswersRotatedPositionsAndSurvivesAFile(@TempDir Path dir) {
        TreeBook book = new TreeBook(board());
        BoardPosition[][] lines = {
            {p(2, 2), p(6, 6), p(6, 2)},
            {p(2, 2), p(6, 6), p(2, 6)},
            {p(6, 6), p(2, 2)}, // the first line turned half round
            {p(2, 2), p(4, 4)},
        };
        for (BoardPosition[] line : lines) {
            GroupBoard b = board();
            for (BoardPosition m : line) {
                b.makeMove(m);
                book.addNode(b).getFound()[0]++;
            }
        }

        // Every corner point opens to the same node, reached by all four games.
        HashMap<BoardPosition, BookNode> first = book.getContinuations(board());
        assertEquals(4, first.size());
        BookNode corner = first.get(p(2, 2));
        assertEquals(4, corner.getFound()[0]);
        assertSame(corner, first.get(p(6, 2)));

        // After (2,2), lines one and two play (6,6), and line three, (6,6) then (2,2) turned half
        // round, reaches the same two-stone position: 3 in all. Line four plays (4,4): 1.
        Map<BoardPosition, Integer> expected = Map.of(p(6, 6), 3, p(4, 4), 1);
        assertEquals(expected, counts(book, board(p(2, 2))));
        // The same position mirrored left to right: its answers are mirrored.
        assertEquals(Map.of(p(2, 6), 3, p(4, 4), 1), counts(book, board(p(6, 2))));
        assertSame(book.getContinuations(board(p(2, 2))).get(p(6, 6)),
                book.getContinuations(board(p(6, 2))).get(p(2, 6)));

        BoardPosition played = null;
        // selectForPlay may return null on some calls, so it is tried up to 100 times, and any
        // move it gives must be one of the two known continuations.
        for (int ct = 0; ct < 100 && played == null; ct++) {
            played = book.selectForPlay(board(p(2, 2)));
            assertTrue(played == null || expected.containsKey(played));
        }
        assertNotNull(played);
        // A position no game reached gives no book move.
        assertEquals(null, book.selectForPlay(board(p(0, 0))));

        File f = dir.resolve("book.bin").toFile();
        // writeHashtable takes the nodes to write; here it is given every node in the book.
        book.writeHashtable(f, book.nodes.values());
        TreeBook fresh = new TreeBook(board());
        HashMap<Long, TreeBook> books = new HashMap<>();
        // readHashtable finds its target book by root hash, so the fresh book is registered under
        // its own root hash.
        books.put(fresh.rootNode.getHash(), fresh);
        assertSame(fresh, TreeBook.readHashtable(f, books));
        assertEquals(book.getNodeCount(), fresh.getNodeCount());
        assertEquals(expected, counts(fresh, board(p(2, 2))));
        assertEquals(counts(book, board(p(2, 2), p(6, 6))), counts(fresh, board(p(2, 2), p(6, 6))));
        // Asking through (6,6) still gives 4, so the loaded nodes keep the symmetry merging.
        assertEquals(4, fresh.getContinuations(board()).get(p(6, 6)).getFound()[0]);
        // A file whose root is no known book is not read.
        assertEquals(null, TreeBook.readHashtable(f, new HashMap<>(Map.of(1L, new TreeBook(board())))));
    }
}
