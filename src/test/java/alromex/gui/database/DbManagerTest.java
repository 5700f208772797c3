/*
 * Checks DbManager's search of a folder of SGF files for the corner pattern of a game at a given
 * node, and the opening of a hit in its own editor window. At node 2, A's corner is found in A
 * itself and in B, the same corner turned round, but not in C. setFolder makes the next search
 * read the new folder, so results reflect only that folder's files.
 */
package alromex.gui.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import alromex.gui.EditorFrame;
import alromex.gui.GameView;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.search.engine.SearchResult;
import net.alromex.sgf.util.GameIdentity;

class DbManagerTest {

    /** Black bb, white cc in the corner after move 2, answered at cb. */
    static final String A = "(;SZ[9];B[bb];W[cc];B[cb];W[ee])";
    /** The same corner turned by 180 degrees. */
    static final String B = "(;SZ[9];B[hh];W[gg];B[gh])";
    /**
     * Its stones stand near the centre, away from the corner searched.
     */
    static final String C = "(;SZ[9];B[ee];W[de];B[ed])";

    @TempDir
    Path dir;

    /**
     * The names of the games found, as a set so their order does not matter.
     */
    private static Set<String> names(SearchResult r) {
        return r.getGames().stream().map(GameIdentity::getGameName).collect(Collectors.toSet());
    }

    @Test
    void searchesTheChosenFolder() throws Exception {
        Path first = Files.createDirectory(dir.resolve("first"));
        Files.writeString(first.resolve("a.sgf"), A);
        Files.writeString(first.resolve("b.sgf"), B);
        Files.writeString(first.resolve("c.sgf"), C);
        Path second = Files.createDirectory(dir.resolve("second"));
        Files.writeString(second.resolve("c.sgf"), C);
        Game g = SGFReader.readGames(new StringReader(A), new GameIOConfig()).get(0);
        BoardArea corner = BoardArea.getArea(0, 0, 2, 2);

        DbManager db = new DbManager();
        db.setFolder(first.toFile());
        // Node 2 is the position after B[bb] and W[cc].
        SearchResult r = db.search(g, g.getRoot().getNodeAt(2), corner, new DbManager.SearchStatus());
        assertEquals(Set.of("a.sgf", "b.sgf"), names(r));
        // All three files were searched, though only two matched.
        assertEquals(3, r.getSearchedGames());
        // The text of the first hit names the move that follows the matched position, a black one.
        assertTrue(DbManager.hitText(g, r.getHits().get(0)).contains("next B "));

        // Another folder is read again, not taken from the games of the first one.
        db.setFolder(second.toFile());
        r = db.search(g, g.getRoot().getNodeAt(2), corner, new DbManager.SearchStatus());
        assertTrue(r.getGames().isEmpty());
        // Only the single c.sgf of the second folder is read.
        assertEquals(1, r.getSearchedGames());
    }

    @Test
    void aHitOpensInAWindowOfItsOwn() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        Files.writeString(dir.resolve("hit.sgf"), A);
        Game g = SGFReader.readGames(new StringReader(C), new GameIOConfig()).get(0);
        GameView view = new GameView();
        view.setGame(g);
        DbManager db = new DbManager();
        db.setFolder(dir.toFile());
        Game searched = SGFReader.readGames(new StringReader(A), new GameIOConfig()).get(0);
        SearchResult r = db.search(searched, searched.getRoot().getNodeAt(2), BoardArea.getArea(0, 0, 2, 2),
                new DbManager.SearchStatus());
        // Opens hit 0 from the event thread.
        SwingUtilities.invokeAndWait(() -> db.openHit(view, r.getHits(), 0));

        // The view the search was started from keeps its own game.
        assertSame(g, view.getGame());
        EditorFrame frame = (EditorFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> f.isVisible() && "hit.sgf".equals(f.getTitle())).findFirst().orElseThrow();
        GameView hitView = frame.getGameView();
        // The new window shows the hit's game at node 2, the matched position.
        assertSame(hitView.getGame().getRoot().getNodeAt(2), hitView.getCurrentNode());
        SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
    }
}
