/*
 * Drives the editor window through the same entry points a user triggers. Visible EditorFrame
 * instances are found through Frame.getFrames, so frames hidden at the end of a test drop out of
 * later lookups. The tests open, edit and save a file with a backup, and paste SGF into a second
 * window. A second JVM started in single-instance mode must hand its file to the running editor. A
 * file read from the system temporary folder must be copied to the archive directory. The
 * remaining test checks that the toolbar's save action gets its icon. GUI steps run on the event
 * thread through invokeAndWait, and global settings changed by a test are reset afterwards.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.sgf.Game;

/**
 * The editor window as a user starts it: open a file, edit, save, paste SGF into a new window.
 */
class EditorFrameTest {

    /**
     * Frame.getFrames also returns hidden frames, so only visible EditorFrame instances are kept.
     */
    private static List<EditorFrame> frames() {
        List<EditorFrame> res = new ArrayList<>();
        for (Frame f : Frame.getFrames())
            if (f instanceof EditorFrame ef && f.isVisible())
                res.add(ef);
        return res;
    }

    @Test
    void openEditSaveAndPasteIntoNewWindow(@TempDir Path dir) throws Exception {
        // The test is skipped, not failed, when no display is available.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        Path file = dir.resolve("game.sgf");
        Files.writeString(file, "(;SZ[9]PB[Black];B[ee];W[cc])");
        // With backups on, saving first keeps the old contents in game.sgf.bak, which is compared
        // with the original text below.
        GuiSettings.getGuiSettings().setSaveBackup(true);
        // Everything touching Swing runs in one block on the event thread. The file and frame
        // assertions run after the block has finished.
        SwingUtilities.invokeAndWait(() -> {
            FrameManager.getFrameManager().openFileInFrame(file.toFile());
            EditorFrame frame = frames().get(0);
            assertEquals("game.sgf", frame.getTitle());
            GameView view = frame.getGameView();
            // Moving to the game end before adding the pass puts the pass after W[cc], which is
            // what the saved file must end with.
            view.getActions().getAction(EditActions.ACTION_GOTO[EditActions.GOTO_GAME_END]).actionPerformed(null);
            view.getActions().getAction(EditActions.ACTION_ADD_PASS).actionPerformed(null);
            new FileOperations(frame).getAction("SAVE_FILE").actionPerformed(null);
            FrameManager.getFrameManager().openStringInFrame(null, new StringReader("(;SZ[13];B[gg])"));
        });
        String saved = Files.readString(file);
        // Whitespace is removed before the check, so line breaks written by the saver do not
        // matter.
        assertTrue(saved.replaceAll("\\s", "").endsWith(";W[cc];B[])"), saved);
        assertEquals("(;SZ[9]PB[Black];B[ee];W[cc])", Files.readString(dir.resolve("game.sgf.bak")));
        List<EditorFrame> open = frames();
        assertEquals(2, open.size());
        // The pasted 13x13 game is expected in the second visible frame.
        assertEquals(13, open.get(1).getGameView().getGame().getXSize());
        // Hidden rather than closed: closing the last window ends the process.
        SwingUtilities.invokeAndWait(() -> open.forEach(f -> f.setVisible(false)));
    }

    @Test
    void withSingleInstanceASecondStartHandsItsFileToTheRunningEditor(@TempDir Path dir) throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        Path first = Files.writeString(dir.resolve("first.sgf"), "(;SZ[9];B[ee])");
        Path second = Files.writeString(dir.resolve("second.sgf"), "(;SZ[13];B[gg])");
        // The settings file is saved under dir/.alromex. The child JVM gets user.home=dir, so it
        // reads the same single-instance setting.
        GuiSettings.getGuiSettings().setUseSingleInstance(true);
        Path home = Files.createDirectories(dir.resolve(".alromex"));
        UserSettings.getSettings().save(home.resolve("settings.properties").toFile());
        // main runs in this JVM and opens the first file, becoming the running instance the second
        // start hands its file to.
        FrameManager.main(new String[] {first.toString()});
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child uses the same Java binary and classpath as the test, and inheritIO puts its
        // output in the test log.
        Process start = new ProcessBuilder(java, "-Duser.home=" + dir, "-cp", System.getProperty("java.class.path"),
                FrameManager.class.getName(), second.toString()).inheritIO().start();
        boolean ended = start.waitFor(30, TimeUnit.SECONDS);
        // The child is destroyed either way. The setting is reset before the assertion, so a
        // timeout does not leave single-instance mode on for later tests.
        start.destroy();
        GuiSettings.getGuiSettings().setUseSingleInstance(false);
        assertTrue(ended);
        // The handoff finishes asynchronously, so this polls up to 50 times at 100 ms (5 seconds)
        // for a frame titled second.sgf.
        for (int ct = 0; ct < 50 && frames().stream().noneMatch(f -> f.getTitle().equals("second.sgf")); ct++)
            Thread.sleep(100);
        List<EditorFrame> open = frames();
        assertEquals(List.of("first.sgf", "second.sgf"), open.stream().map(Frame::getTitle).toList());
        SwingUtilities.invokeAndWait(() -> open.forEach(f -> f.setVisible(false)));
    }

    @Test
    void aFileOpenedFromTheTemporaryFolderIsArchived(@TempDir Path dir) throws Exception {
        // The archive settings are saved here and restored in finally, and the temporary file is
        // deleted even if an assertion fails.
        GuiSettings gs = GuiSettings.getGuiSettings();
        boolean oldArchive = gs.isArchiveTemp();
        String oldDir = gs.getArchiveDirectory();
        // createTempFile puts the file in the system temporary directory, the folder that readFile
        // is expected to archive from.
        Path tmp = Files.createTempFile("download", ".sgf");
        try {
            Files.writeString(tmp, "(;SZ[9];B[ee])");
            gs.setArchiveTemp(true);
            gs.setArchiveDirectory(dir.resolve("archive").toString());
            assertEquals(9, FileOperations.readFile(tmp.toFile()).getGame(0).getXSize());
            // The archived copy keeps the temporary file's name and its exact contents.
            assertEquals("(;SZ[9];B[ee])", Files.readString(dir.resolve("archive").resolve(tmp.getFileName())));
        } finally {
            gs.setArchiveTemp(oldArchive);
            gs.setArchiveDirectory(oldDir);
            Files.delete(tmp);
        }
    }

    @Test
    void toolbarTakesItsViewBeforeItsFileActions() {
        GameView view = new GameView();
        view.setGame(new Game());
        // The view is set on the bar before the file operations, the order the test name gives.
        // Under that order the save action must end up with a large icon.
        FunctionBar bar = new FunctionBar();
        bar.setGameView(view);
        FileOperations files = new FileOperations(null);
        bar.setFileOper(files);
        assertNotNull(files.getAction("SAVE_FILE").getValue(Action.LARGE_ICON_KEY));
    }
}
