/*
 * Reads and writes SGF files through SGFFile with attention to character sets. A CA property
 * chooses the charset, and a game without one is written as UTF-8 with CA[UTF-8] added. Files
 * lacking CA have their charset detected unless the global settings force their own.
 */
package net.alromex.sgf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.sgf.property.ValueComment;

class SGFFileTest {

    @TempDir
    File dir;

    @Test
    void charsetOfCAIsReadAndWrittenBack() throws Exception {
        Charset sjis = Charset.forName("Shift_JIS");
        File f = new File(dir, "sjis.sgf");
        // In the C value, "\\]" is an escaped bracket, so the comment reads 本因坊].
        Files.write(f.toPath(), "(;FF[4]CA[Shift_JIS]SZ[19]PB[囲碁]C[本因坊\\]];B[pd]C[碁])".getBytes(sjis));

        SGFFile file = new SGFFile();
        file.readFile(f);
        Game g = file.getGame(0);
        // The charset named by CA ends up in the game's config and is used to decode the text
        // values.
        assertEquals(sjis, g.getConfig().getCharset());
        assertEquals("囲碁", g.getRootNode().getValueInfo().getTextValues().get("PB"));
        assertEquals("本因坊]", g.getRootNode().getComment());

        // 表 and ソ end in the byte of '\' in Shift_JIS, so quoting must work on bytes
        g.getRootNode().getNext().getValueComment().setComment("表ソ\\]");
        // writeFile writes back to the file that was read, and the text keeps CA[Shift_JIS].
        file.writeFile();
        assertTrue(new String(Files.readAllBytes(f.toPath()), sjis).contains("CA[Shift_JIS]"));

        SGFFile again = new SGFFile();
        again.readFile(f);
        Node root = again.getGame(0).getRootNode();
        assertEquals("囲碁", root.getValueInfo().getTextValues().get("PB"));
        assertEquals("表ソ\\]", root.getNext().getComment());
    }

    @Test
    void gameWithoutCharsetIsWrittenAsUtf8() throws Exception {
        File f = new File(dir, "new.sgf");
        Game g = new Game(9, 9);
        SGFFile file = new SGFFile(g);
        // A new game has no file yet, so one must be set before writeFile is called.
        file.setFile(f);
        try (GameEditor ed = g.getBackgroundEditor()) {
            ed.editProperty(g.getRootNode(), new ValueComment("Weiß 白"));
        }
        file.writeFile();
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        // The written text gains CA[UTF-8] along with the board size and the comment.
        assertTrue(text.contains("CA[UTF-8]") && text.contains("SZ[9]") && text.contains("C[Weiß 白]"), text);

        SGFFile again = new SGFFile();
        again.readFile(f);
        assertEquals("Weiß 白", again.getGame(0).getRootNode().getComment());
    }

    @Test
    void charsetWithoutCAIsDetectedUnlessForced() throws Exception {
        // The settings are shared globally, so the force flag is saved here and restored in
        // finally for the other tests.
        SGFSettings set = SGFSettings.getSGFSettings();
        boolean force = set.isForceCharacterSet();
        File latin = new File(dir, "latin.sgf");
        Files.write(latin.toPath(), "(;PB[Weiß])".getBytes(StandardCharsets.ISO_8859_1));
        File utf = new File(dir, "utf.sgf");
        Files.write(utf.toPath(), "(;PB[Weiß])".getBytes(StandardCharsets.UTF_8));
        try {
            set.setForceCharacterSet(false);
            // Without force, both the Latin-1 bytes and the UTF-8 bytes decode to the same name.
            assertEquals("Weiß", readPlayer(latin));
            assertEquals("Weiß", readPlayer(utf));
            // forced: the settings' charset (UTF-8) even for Latin-1 bytes
            set.setForceCharacterSet(true);
            assertNotEquals("Weiß", readPlayer(latin));
        } finally {
            set.setForceCharacterSet(force);
        }
    }

    private static String readPlayer(File f) throws Exception {
        SGFFile file = new SGFFile();
        file.readFile(f);
        return file.getGame(0).getRootNode().getValueInfo().getTextValues().get("PB");
    }
}
