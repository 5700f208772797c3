/*
 * Checks that SocketBridge relays socket lines to a child process and back, using sed -u 2q as the
 * child. The bridge is launched in its own JVM on a free port, and a client connects with retries.
 * The first client line is not echoed back, so it never reaches sed as an echoed line. After sed
 * has echoed two lines it exits, and the client must then see end of stream.
 */
package net.alromex.gtp.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class SocketBridgeTest {
    @Test
    void bridgesLinesToTheProcessAndEndsWithIt() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // sed -u 2q echoes two lines, then exits: the bridge must then close the client.
        Process bridge = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                SocketBridge.class.getName(), String.valueOf(port), "sed", "-u", "2q")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            Socket socket = null;
            // Up to 100 attempts 100 ms apart. If none succeeds, socket stays null and the next
            // line throws.
            for (int i = 0; i < 100 && socket == null; i++) {
                try {
                    socket = new Socket("localhost", port);
                } catch (java.net.ConnectException e) {
                    Thread.sleep(100);
                }
            }
            // A 10-second read timeout makes a bridge that never answers or never closes fail the
            // test instead of hanging it.
            socket.setSoTimeout(10000);
            // With autoflush on, each println is sent at once, which the line-by-line replies
            // depend on.
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out.println("config line");
            out.println("first");
            assertEquals("first", in.readLine());
            out.println("second");
            assertEquals("second", in.readLine());
            // sed has quit after its second line, so a null from readLine shows that the bridge
            // closed the client connection.
            assertNull(in.readLine());
        } finally {
            bridge.destroy();
        }
    }
}
