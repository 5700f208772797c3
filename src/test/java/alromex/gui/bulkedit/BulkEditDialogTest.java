package alromex.gui.bulkedit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.sgf.SGFFile;
import net.alromex.sgf.editing.BulkEditSelectionState;
import net.alromex.sgf.property.FamilyComment;

class BulkEditDialogTest {

    @Test
    void deletesCommentsInEveryGameOfTheFiles(@TempDir Path dir) throws Exception {
        Path a = dir.resolve("a.sgf");
        Path b = dir.resolve("b.sgf");
        Files.writeString(a, "(;SZ[9]C[start];B[aa]C[one]TR[bb];W[cc])");
        Files.writeString(b, "(;SZ[9];B[ee]C[two])(;SZ[9];W[ff]C[three])");
        BulkEditSelectionState state = new BulkEditSelectionState();
        state.setState(false, false, false, false, true, new String[]{a.toString(), b.toString()});
        state.processSelected(null, null, new BulkEditDialog.DeleteFamily(FamilyComment.getFamilyComment()));

        String textA = Files.readString(a);
        assertFalse(textA.contains("C["), textA);
        assertTrue(textA.contains("TR[bb]"), textA);
        assertFalse(Files.readString(b).contains("C["));
        SGFFile read = new SGFFile();
        read.readFile(b.toFile());
        assertEquals(2, read.getGameCount());
    }
}
