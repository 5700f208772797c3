/*
 * Runs a node process through BulkEditSelectionState over a selection, a whole game, or a list of
 * files on disk. It checks which nodes get marked and that the marks on a game are undone in one
 * step.
 */
package net.alromex.sgf.editing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.Variation;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.selection.UserSelection;

class BulkEditSelectionStateTest {

    private static final String SGF = "(;SZ[9];B[aa];W[bb](;B[cc])(;B[dd]))";

    /** Marks every node it is given with the comment "x". */
    private final BulkEditSelectionState.NodeProcess mark = new BulkEditSelectionState.NodeProcess() {
        @Override
        protected void processNode(GameEditor editor, Node n) {
            editor.editCreateComment(n).setComment("x");
        }
    };

    /**
     * Collects node comments in reading order, which for this game is root, B[aa], W[bb], the
     * variation node B[dd], then B[cc].
     */
    private static List<String> comments(Game g) {
        List<String> res = new ArrayList<>();
        for (var it = g.getReadingOrderIterator(); it.hasNext();) {
            Location loc = it.next();
            if (loc instanceof Node)
                res.add(((Node) loc).getComment());
        }
        return res;
    }

    @Test
    void selectionGameAndFileList(@TempDir Path dir) throws Exception {
        BulkEditSelectionState state = new BulkEditSelectionState();
        Game g = SGFReader.readGames(new StringReader(SGF), new GameIOConfig()).get(0);
        Variation main = g.getRoot();

        // The selected nodes Baa and Wbb, with the variation below Wbb.
        UserSelection sel = new UserSelection();
        // The range 1 to 3 on the main line selects B[aa] and W[bb].
        sel.setLocationRange(main, 1, 3);
        state.setState(true, true, false, false, false, null);
        state.processSelected(g, sel, mark);
        // B[aa], W[bb] and B[dd] below W[bb] are marked, while the root and the main continuation
        // B[cc] are not.
        assertEquals(Arrays.asList(null, "x", "x", "x", null), comments(g));
        // A single undo removes every mark made by the bulk edit.
        g.editUndo(null);
        assertEquals(Arrays.asList(null, null, null, null, null), comments(g));

        // With only the third flag set, every node of the game is marked.
        state.setState(false, false, true, false, false, null);
        state.processSelected(g, sel, mark);
        assertEquals(List.of("x", "x", "x", "x", "x"), comments(g));

        File f1 = dir.resolve("a.sgf").toFile();
        File f2 = dir.resolve("b.sgf").toFile();
        Files.writeString(f1.toPath(), SGF, StandardCharsets.UTF_8);
        Files.writeString(f2.toPath(), "(;SZ[9];B[ee])(;SZ[9];W[ff])", StandardCharsets.UTF_8);
        // With the last flag set, the named files are processed instead, so no game or selection
        // is used, and the results are read back from disk.
        state.setState(false, false, false, false, true,
                new String[] { f1.getPath(), f2.getPath() });
        state.processSelected(g, null, mark);
        SGFFile read = new SGFFile();
        read.readFile(f1);
        assertEquals(List.of("x", "x", "x", "x", "x"), comments(read.getGame(0)));
        read.readFile(f2);
        assertEquals(2, read.getGameCount());
        // b.sgf holds two games; the second has a root and W[ff], and both nodes get marked.
        assertEquals(List.of("x", "x"), comments(read.getGame(1)));
    }
}
