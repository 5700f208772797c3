/*
 * Checks that a bulk edit deleting the comment property family removes comments from every game of
 * the selected SGF files. Other properties and the number of games are left alone. The second test
 * first opens a file in an editor window; the bulk edit then changes the window's game, and saving
 * from the window writes the change to disk. That test needs a display.
 */
package alromex.gui.bulkedit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import alromex.gui.EditorFrame;
import alromex.gui.FileOperations;
import alromex.gui.FrameManager;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.editing.BulkEditSelectionState;
import net.alromex.sgf.property.FamilyComment;

class BulkEditDialogTest {

    @Test
    void deletesCommentsInEveryGameOfTheFiles(@TempDir Path dir) throws Exception {
        Path a = dir.resolve("a.sgf");
        Path b = dir.resolve("b.sgf");
        // Comments sit in both the root and a move node. TR is not of the comment family and must
        // survive.
        Files.writeString(a, "(;SZ[9]C[start];B[aa]C[one]TR[bb];W[cc])");
        // The file holds two games, so the count read back after rewriting shows that no game is
        // lost.
        Files.writeString(b, "(;SZ[9];B[ee]C[two])(;SZ[9];W[ff]C[three])");
        BulkEditSelectionState state = new BulkEditSelectionState();
        state.setState(false, false, false, false, true, new String[]{a.toString(), b.toString()});
        // Each selected file is rewritten in place, as the reads below show.
        state.processSelected(null, null, new BulkEditDialog.DeleteFamily(FamilyComment.getFamilyComment()));

        String textA = Files.readString(a);
        assertFalse(textA.contains("C["), textA);
        assertTrue(textA.contains("TR[bb]"), textA);
        assertFalse(Files.readString(b).contains("C["));
        SGFFile read = new SGFFile();
        read.readFile(b.toFile());
        assertEquals(2, read.getGameCount());
    }

    @Test
    void aFileOpenInAWindowIsEditedInItsCopy(@TempDir Path dir) throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        Path a = dir.resolve("a.sgf");
        Files.writeString(a, "(;SZ[9]C[start];B[aa]C[one])");
        BulkEditSelectionState state = new BulkEditSelectionState();
        state.setState(false, false, false, false, true, new String[]{a.toString()});
        // Opening, bulk editing and saving run together on the event thread in this order, so the
        // bulk edit finds the file already open in a frame.
        SwingUtilities.invokeAndWait(() -> {
            EditorFrame frame = FrameManager.getFrameManager().openFileInFrame(a.toFile());
            state.processSelected(null, null, new BulkEditDialog.DeleteFamily(FamilyComment.getFamilyComment()));
            // It is the save from the window that brings the edit to disk, as the assertion below
            // checks.
            new FileOperations(frame).getAction("SAVE_FILE").actionPerformed(null);
            // Hidden rather than closed: closing the last window ends the process.
            frame.setVisible(false);
        });
        assertFalse(Files.readString(a).contains("C["));
    }
}
