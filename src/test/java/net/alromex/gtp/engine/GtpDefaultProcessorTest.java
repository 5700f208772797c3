/*
 * Drives a GtpDefaultProcessor directly through executeCmd and then reads its state back through
 * getTimeSettings, getMoveNro and the board field. Each command's arguments are passed as
 * GtpParameters text that starts with a space. The tests cover kgs-time_settings byoyomi, loadsgf
 * with and without a move limit, clear_board without a prior boardsize, and a command disabled
 * before use.
 */
package net.alromex.gtp.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.gtp.GtpTimeSettings;

class GtpDefaultProcessorTest {

    @Test
    void kgsByoyomiKeepsItsPeriods() throws Exception {
        GtpDefaultProcessor p = new GtpDefaultProcessor("t", "1");
        // The last number, 5, is the period count that getByoYomiCount must report afterwards.
        p.executeCmd("kgs-time_settings", new GtpParameters(" byoyomi 600 30 5"));
        GtpTimeSettings ts = p.getTimeSettings();
        assertTrue(ts.isByoYomi());
        assertEquals(5, ts.getByoYomiCount());
    }

    @Test
    void loadsgfStopsBeforeTheGivenMoveOrLoadsAll(@TempDir Path dir) throws Exception {
        Path sgf = dir.resolve("g.sgf");
        Files.writeString(sgf, "(;GM[1]FF[4]SZ[9];B[ee];W[cc];B[gg])");
        GtpDefaultProcessor p = new GtpDefaultProcessor("t", "1");

        // With the trailing 3, loading stops before the third move. B[ee] lands on (4,4) and W[cc]
        // on (2,2), but B[gg] is not played, so the move number is 2 and (6,6) stays 0.
        p.executeCmd("loadsgf", new GtpParameters(" " + sgf + " 3"));
        assertEquals(2, p.getMoveNro());
        // Board colours are 1 for black, 2 for white and 0 for empty, at 0-based coordinates taken
        // from the SGF letters.
        assertEquals(1, p.board.getMoveColor(4, 4));
        assertEquals(2, p.board.getMoveColor(2, 2));
        assertEquals(0, p.board.getMoveColor(6, 6));

        // Without a move number the whole file is loaded, and the earlier position is replaced.
        // The count therefore reaches 3 and (6,6) from B[gg] turns black.
        p.executeCmd("loadsgf", new GtpParameters(" " + sgf));
        assertEquals(3, p.getMoveNro());
        assertEquals(1, p.board.getMoveColor(6, 6));
    }

    @Test
    void clearBoardBeforeBoardsizeGivesTheDefaultBoard() throws Exception {
        GtpDefaultProcessor p = new GtpDefaultProcessor("t", "1");
        // No boardsize was sent, so clear_board must fall back to a 19x19 board.
        p.executeCmd("clear_board", new GtpParameters(""));
        assertEquals(19, p.board.getXSize());
    }

    @Test
    void aDisabledCommandIsUnknownAndDoesNotRun() throws Exception {
        GtpDefaultProcessor p = new GtpDefaultProcessor("t", "1");
        // After disabling, known_command answers with the text "false". Running the command throws
        // EngineError with the unknown-command message instead of loading the file.
        p.disableLoadsgf();
        assertEquals("false", p.executeCmd("known_command", new GtpParameters(" loadsgf")));
        EngineError e = assertThrows(EngineError.class, () -> p.executeCmd("loadsgf", new GtpParameters(" g.sgf")));
        assertEquals("Unknown command loadsgf", e.getMessage());
    }
}
