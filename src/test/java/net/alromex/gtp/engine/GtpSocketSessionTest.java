/*
 * Starts SocketBridge in a separate JVM that serves the program at /usr/games/gnugo in GTP mode on
 * a free TCP port. Two EngineInstance interfaces of the leelaSocket preset are then connected to
 * that port, and a whole auto game is played between them. In the finally block both sessions are
 * stopped and the bridge process destroyed, so a failing assertion leaves no child process
 * running.
 */
package net.alromex.gtp.engine;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.alromex.engine.EngineAutoGame;
import net.alromex.engine.EngineAutoGame.AutoGameResult;
import net.alromex.engine.EngineInterface;
import net.alromex.engine.EngineMatch;
import net.alromex.sgf.Game;

/**
 * Two GNU Go players reached through SocketBridge with the leelaSocket preset.
 */
class GtpSocketSessionTest {

    @Test
    void presetPlaysAGameThroughTheBridge() throws Exception {
        int port;
        // Port 0 makes the system pick a free port. The socket is closed at once so the bridge can
        // bind it; another process could still take it in between.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child runs with the same java binary and class path as the test. Its stderr is
        // discarded so that a full error pipe cannot block it.
        Process bridge = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                SocketBridge.class.getName(), String.valueOf(port), "/usr/games/gnugo", "--mode", "gtp", "--level", "1")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        EngineInterface black = null;
        EngineInterface white = null;
        try {
            // Waits for the bridge to listen, with up to 100 attempts 100 ms apart, about ten
            // seconds in all. The probe connection is closed right away. If the bridge never
            // listens, the loop just ends and the later connect fails.
            for (int i = 0; i < 100; i++) {
                try (Socket probe = new Socket("localhost", port)) {
                    break;
                } catch (java.net.ConnectException e) {
                    Thread.sleep(100);
                }
            }
            Game g = new EngineMatch().createGame(9, 0, 7);
            // Each player gets its own EngineInterface on the same bridge address.
            black = new EngineInstance(EngineInstance.ENGINE_NAME_LEELA_SOCKET, "localhost:" + port).createEngineInterface(null);
            white = new EngineInstance(EngineInstance.ENGINE_NAME_LEELA_SOCKET, "localhost:" + port).createEngineInterface(null);
            // The color value "1" makes this side black and "2" makes the other white, both
            // sharing the game record g.
            black.sessionInit(g, Map.of("color", "1"));
            white.sessionInit(g, Map.of("color", "2"));
            // EngineMatch::scoreArea scores the finished game. Requiring more than 20 moves shows
            // that real play took place, not an early resign or pass.
            AutoGameResult res = new EngineAutoGame(black, white, g, 0, EngineMatch::scoreArea).play();
            assertNull(res.getError());
            assertNotNull(res.getFirstResult());
            assertTrue(res.getGame().getGameMoveCount() > 20);
        } finally {
            if (black != null) {
                black.sessionStop();
            }
            if (white != null) {
                white.sessionStop();
            }
            bridge.destroy();
        }
    }
}
