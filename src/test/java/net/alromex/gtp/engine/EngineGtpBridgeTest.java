/*
 * Wraps an engine session in EngineGtpBridge and GtpEngine, drives it with GTP text over pipes,
 * and checks the legality of its moves and how it handles an unsupported command and a loaded
 * game. The first test starts RunGtp as a separate Java process and plays a game through the
 * bridge until two passes in a row or a resignation, then loads an ended position. The second uses
 * a proxy engine that records the Game handed to sessionInit, to check that fixed handicap stones
 * are placed in that game.
 */
package net.alromex.gtp.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.engine.EngineInterface;
import net.alromex.engine.SyncEngine;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;

/**
 * A GtpGameSession on RunGtp served again as a GTP engine, a whole game played through it, and
 * a loaded game; the handicap handed to an engine in this process.
 */
class EngineGtpBridgeTest {

    @Test
    void servesASessionAsAGtpEngine(@TempDir Path dir) throws Exception {
        // Black owns columns A-E and White F-J, each with two eyes and a three-point corner; only
        // the file's komi puts White ahead.
        Path ended = dir.resolve("ended.sgf");
        // AB and AW list SGF points and rectangles such as ad:ag, and the single B[ee] leaves
        // White to move.
        Files.writeString(ended, "(;GM[1]FF[4]SZ[9]KM[20]AB[ab][ad:ag][ba:bh][ca:di][ea:ed][ef:ei]"
                + "AW[fa:gi][ha:hh][ib][id:ig];B[ee])");
        // RunGtp is launched with the same Java runtime and class path as the test run.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        EngineInterface session = new EngineInstance(EngineInstance.ENGINE_NAME_GTP, java,
                List.of("-cp", System.getProperty("java.class.path"), "net.alromex.gtp.engine.basic.RunGtp", "50", "50"))
                .createEngineInterface(null);
        PipedWriter toEngine = new PipedWriter();
        PipedWriter fromEngine = new PipedWriter();
        // Commands go into toEngine and replies come out of fromEngine, and the bridge turns each
        // GTP command into calls on the SyncEngine.
        GtpEngine gtp = new GtpEngine(new PipedReader(toEngine), fromEngine,
                new EngineGtpBridge("bridge", "1", new SyncEngine(session), new HashMap<>()));
        BufferedReader replies = new BufferedReader(new PipedReader(fromEngine));
        PrintWriter commands = new PrintWriter(toEngine, true);
        // pollLoop blocks while reading commands, so it runs on its own thread while the test
        // thread sends commands.
        Thread server = new Thread(() -> {
            try {
                gtp.pollLoop();
            } catch (Exception e) {
                // the test sees the missing replies
            }
        });
        server.start();
        // A local board mirrors the game, so each genmove reply can be checked for legality.
        GroupBoard board = new GroupBoard(RuleSet.GO_CHINESE, 9, 9);
        // The command id is kept in a one-element array so the lambda can increment it.
        int[] id = {0};
        java.util.function.Function<String, String> ask = cmd -> {
            try {
                commands.println(++id[0] + " " + cmd);
                String reply = replies.readLine();
                // Each GTP reply ends with a blank line, and reading it keeps the next readLine in
                // step with the next reply.
                assertEquals("", replies.readLine());
                assertTrue(reply.startsWith("=" + id[0] + " "), cmd + " -> " + reply);
                // Returns the text after the id, e.g. '=4 C3' gives 'C3'.
                return reply.substring(reply.indexOf(' ') + 1).trim();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(120), () -> {
                ask.apply("boardsize 9");
                ask.apply("clear_board");
                ask.apply("play b E5");
                board.makeMove(BoardPosition.getGtpPosition(board, "E5"), 1);
                int passes = 0;
                String move = "";
                // White moves first after Black's E5, and 3 - color switches between 1 and 2.
                for (int color = 2; passes < 2 && !move.equals("resign"); color = 3 - color) {
                    move = ask.apply("genmove " + (color == 1 ? "b" : "w")).toLowerCase();
                    if (!move.equals("resign")) {
                        BoardPosition pos = BoardPosition.getGtpPosition(board, move);
                        assertTrue(pos.isPass() || board.isLegalMove(pos), move);
                        board.makeMove(pos, color);
                        // Any stone resets the count, so only two passes in a row end the game.
                        passes = pos.isPass() ? passes + 1 : 0;
                    }
                }
                // RunGtp has no final_status_list: its "?" reply gives an empty list.
                assertEquals("", ask.apply("final_status_list dead"));
                ask.apply("loadsgf " + ended);
                assertEquals("pass", ask.apply("genmove w").toLowerCase());
                ask.apply("quit");
            });
        } finally {
            // Stops the child process even when an assertion or the timeout fails.
            session.sessionStop();
        }
    }

    @Test
    void handicapStonesReachTheEngine() throws Exception {
        Game[] sent = new Game[1];
        // The proxy accepts every EngineInterface call, answers methods returning boolean with
        // true and all others with null, and keeps the Game passed to sessionInit.
        EngineInterface engine = (EngineInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {EngineInterface.class}, (proxy, m, args) -> {
                    if (m.getName().equals("sessionInit")) sent[0] = (Game) args[0];
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        EngineGtpBridge bridge = new EngineGtpBridge("bridge", "1", new SyncEngine(engine), new HashMap<>());
        bridge.executeCmd("boardsize", new GtpParameters(" 9"));
        // fixed_handicap replies with the placed vertices separated by spaces, and each must hold
        // a black stone on a board built from the last game sent to sessionInit.
        for (String vertex : bridge.executeCmd("fixed_handicap", new GtpParameters(" 2")).trim().split(" ")) {
            // The board is built from the sent game up to the node that getLastNode returns on its
            // root.
            GroupBoard gb = new GroupBoard(sent[0], sent[0].getRoot().getLastNode());
            assertEquals(1, gb.getMoveColor(gb.getIndex(BoardPosition.getGtpPosition(gb, vertex))), vertex);
        }
    }
}
