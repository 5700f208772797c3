/*
 * Launches RunGtp as a child JVM with two numeric arguments and talks GTP to it through its stdin
 * and stdout. The helper send writes one command and collects reply lines up to the blank line
 * that ends each GTP answer. The tests check replies with and without ids, error replies, a
 * self-play game checked on a local GroupBoard, and when the engine chooses to pass. The process
 * is destroyed after each test, and the class-wide 120-second timeout bounds any blocked read.
 */
package net.alromex.gtp.engine.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;

/**
 * Runs RunGtp as its own process and talks GTP to it over stdin/stdout.
 */
@Timeout(120)
class RunGtpTest {
    /**
     * The running child, its stdout as reply lines and its stdin for commands; start sets all
     * three.
     */
    private Process proc;
    private BufferedReader in;
    private Writer out;

    /**
     * The two strings become RunGtp's first and second program arguments.
     */
    private void start(String iterations, String maxMoveMs) throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        proc = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                RunGtp.class.getName(), iterations, maxMoveMs)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        out = new OutputStreamWriter(proc.getOutputStream());
    }

    /** Sends a command and returns its reply, up to the blank line, trimmed. */
    private String send(String cmd) throws IOException {
        out.write(cmd + "\n");
        // Without the flush the command stays buffered, and the readLine below would wait until
        // the timeout.
        out.flush();
        StringBuilder sb = new StringBuilder();
        // Multi-line replies are joined with newlines; a null line at end of stream also stops the
        // loop. The trim removes trailing spaces, so an empty answer such as "=7 " compares as
        // "=7".
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            sb.append(sb.length() > 0 ? "\n" : "").append(line);
        }
        return sb.toString().trim();
    }

    @AfterEach
    void stop() {
        if (proc != null) proc.destroy();
    }

    @Test
    void answersTheGtpCommandsWithTheirIds(@TempDir Path dir) throws Exception {
        Path sgf = dir.resolve("game.sgf");
        Files.writeString(sgf, "(;GM[1]FF[4]SZ[9];B[ee];W[cc];B[gg])");
        start("200", "1000");

        // A numbered command is answered with "=" plus the same id, then the result.
        assertEquals("=1 2", send("1 protocol_version"));
        assertEquals("=2 HactarBot", send("2 name"));
        assertEquals("=3 1", send("3 version"));
        String list = send("4 list_commands");
        assertTrue(list.startsWith("=4 "));
        // substring(3) drops "=4 ", so the first listed command is compared too; the whole reply
        // is shown on failure.
        assertTrue(Arrays.asList(list.substring(3).split("\n")).containsAll(List.of("protocol_version", "genmove",
                "play", "fixed_handicap", "loadsgf", "kgs-time_settings", "time_left", "quit")), list);
        assertEquals("=5 true", send("5 known_command loadsgf"));
        // showboard is not among the engine's commands.
        assertEquals("=6 false", send("6 known_command showboard"));
        assertEquals("=7", send("7 boardsize 9"));
        assertEquals("=8", send("8 clear_board"));
        assertEquals("=9", send("9 komi 6.5"));
        assertEquals("=10 D4", send("10 play b D4"));

        // Ids need not rise in order: 15 follows 10. The reply is either resign or a vertex that
        // must be a legal white move on a mirror board holding black D4.
        String reply = send("15 genmove w");
        assertTrue(reply.startsWith("=15 "), reply);
        String vertex = reply.substring(4);
        if (!vertex.equals("resign")) {
            // The mirror uses Chinese rules on 9x9, where color 1 is black and 2 is white.
            GroupBoard mirror = new GroupBoard(RuleSet.GO_CHINESE, 9, 9);
            mirror.makeMove(BoardPosition.getGtpPosition(mirror, "D4"), 1);
            BoardPosition pos = BoardPosition.getGtpPosition(mirror, vertex);
            assertNotNull(pos, vertex);
            assertTrue(mirror.isLegalMove(pos, 2), vertex);
        }

        assertEquals("=16", send("16 clear_board"));
        // On 9x9, two fixed handicap stones go to C3 and G7, and three free ones to C3, G7 and C7.
        // set_free_handicap echoes the given vertices.
        assertEquals("=17 C3 G7", send("17 fixed_handicap 2"));
        send("18 clear_board");
        assertEquals("=19 C3 G7 C7", send("19 place_free_handicap 3"));
        send("20 clear_board");
        assertEquals("=21 D4 E5", send("21 set_free_handicap D4 E5"));
        assertEquals("=22", send("22 time_settings 300 10 5"));
        assertEquals("=23", send("23 time_left b 250 0"));
        assertEquals("=24", send("24 kgs-time_settings byoyomi 300 10 5"));
        // loadsgf accepts a move number after the file name here too.
        assertEquals("=25", send("25 loadsgf " + sgf + " 3"));
        assertEquals("=26", send("26 quit"));
        // quit must end the process within ten seconds with exit code 0.
        assertTrue(proc.waitFor(10, TimeUnit.SECONDS));
        assertEquals(0, proc.exitValue());
    }

    @Test
    void errorsAnswerWithAQuestionMarkAndTheEngineGoesOn() throws Exception {
        start("50", "500");
        // Without an id the reply is just "= ..." and is not checked.
        send("boardsize 9");
        // Z5 lies off the board, so the answer is an error carrying the id.
        assertTrue(send("1 play b Z5").startsWith("?1 "));
        assertEquals("=6 E5", send("6 play b E5"));
        // E5 is occupied now, and the error text must be exactly "illegal move".
        assertEquals("?7 illegal move", send("7 play w E5"));
        assertTrue(send("2 frobnicate").startsWith("?2 "));
        assertTrue(send("3 komi").startsWith("?3 "));
        assertTrue(send("4 play b").startsWith("?4 "));
        // A line starting with "!" is not taken as a command, and its error carries no id.
        assertEquals("? Invalid GTP command", send("!play b E5"));
        // After all the errors the engine still answers normally.
        assertEquals("=5 HactarBot", send("5 name"));
    }

    @Test
    void aSelfPlayGameEndsInTwoPassesOrAResignation() throws Exception {
        // Few iterations and 100 ms per move keep a game of up to 300 moves short.
        start("60", "100");
        send("boardsize 9");
        send("clear_board");
        send("komi 6.5");
        GroupBoard mirror = new GroupBoard(RuleSet.GO_CHINESE, 9, 9);
        int passes = 0;
        boolean ended = false;
        List<String> moves = new ArrayList<>();
        for (int move = 0; move < 300 && !ended; move++) {
            // Move 0 is black (1) and moves then alternate with white (2).
            int color = move % 2 + 1;
            String reply = send("genmove " + (color == 1 ? "b" : "w"));
            assertTrue(reply.startsWith("= "), reply);
            // Replies have no id, so the vertex starts at index 2 after "= ".
            String vertex = reply.substring(2);
            moves.add(vertex);
            if (vertex.equals("resign")) {
                ended = true;
            } else {
                BoardPosition pos = BoardPosition.getGtpPosition(mirror, vertex);
                assertNotNull(pos, vertex);
                assertTrue(mirror.isLegalMove(pos, color), "illegal " + vertex + " after " + moves);
                mirror.makeMove(pos, color);
                // Any non-pass resets the counter, so only two passes in a row end the game.
                passes = pos.isPass() ? passes + 1 : 0;
                ended = passes == 2;
            }
        }
        // If 300 moves pass without an ending, the failure lists every move.
        assertTrue(ended, moves.toString());
    }

    @Test
    void passesOnlyWhenNoMoveChangesTheResult(@TempDir Path dir) throws Exception {
        // Move 16 of a game with 66 empty points; White's D6 is in atari.
        Path opening = dir.resolve("opening.sgf");
        Files.writeString(opening, "(;GM[1]FF[4]SZ[9]KM[7];B[fd];W[ge];B[gd];W[bg];B[cd];W[gg];B[dg];W[ec]"
                + ";B[db];W[dd];B[ce];W[ee];B[dc];W[ef];B[ed])");
        // Black owns columns A-D and White E-J, each with two eyes and a three-point corner; Black
        // has played last and White is ahead.
        Path ended = dir.resolve("ended.sgf");
        Files.writeString(ended, "(;GM[1]FF[4]SZ[9]KM[7]AB[ab][ad:ag][ba:bh][ca:ci][da:dd][df:di]"
                + "AW[ea:gi][ha:hh][ib][id:ig];B[de])");
        start("100", "10000");
        // Each round reloads the same opening, so all ten genmove calls search the same position,
        // and none may pass.
        for (int i = 0; i < 10; i++) {
            send("loadsgf " + opening);
            assertNotEquals("= pass", send("genmove w"));
        }
        // In this finished position White must pass.
        send("loadsgf " + ended);
        assertEquals("= pass", send("genmove w"));
    }
}
