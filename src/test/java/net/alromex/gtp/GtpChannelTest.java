/*
 * Tests three behaviours of GtpChannel and GtpProcessRunner. A reply that arrives with no matching
 * command is dropped without stalling the reader. Response.parse treats a reply as empty only when
 * it has no data after the status token. The runner copies the standard error of each process it
 * starts into one debug file across restarts. The channel test feeds replies through a pipe and
 * collects listener callbacks in a queue.
 */
package net.alromex.gtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GtpChannelTest {

    @Test
    void unexpectedReplyIsSkippedAndTheChannelGoesOn() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        PipedOutputStream engineOut = new PipedOutputStream();
        // The channel reads engine output from this pipe, and the test writes replies into its
        // other end.
        PipedInputStream in = new PipedInputStream(engineOut);
        GtpChannel ch = new GtpChannel(in, new ByteArrayOutputStream(), new GtpListener() {
            @Override
            public void gtpComputerResponse(GtpChannel.Response res) {
                events.add(res.getCommand().getCmd() + " " + res.getDataParam(0, 0));
            }

            @Override
            public void gtpChannelEmpty() {
            }

            @Override
            public void gtpChannelClosed(int code) {
                events.add("closed " + code);
            }
        });
        ch.startChannel();
        // A reply that no command asked for.
        engineOut.write("=7 D4\n\n".getBytes(StandardCharsets.UTF_8));
        engineOut.flush();
        // Waiting for the pipe to drain and then a further pause lets the channel consume the
        // stray '=7' reply before genmove is sent, so the stray reply cannot be taken as the
        // answer.
        while (in.available() > 0) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // The answer '=1 C3' to this command must be the only response the listener receives.
        ch.sendAsyncronous(true, null, "genmove", "b");
        engineOut.write("=1 C3\n\n".getBytes(StandardCharsets.UTF_8));
        engineOut.flush();
        assertEquals("genmove C3", events.poll(10, TimeUnit.SECONDS));
        // No second event arrives within 100 ms, so the unexpected reply never reached
        // gtpComputerResponse.
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));
        ch.stopChannel();
    }

    @Test
    void aReplyIsEmptyOnlyWithoutData() {
        // A reply is a list of lines, each a list of tokens, and a lone status token makes an
        // empty reply.
        assertTrue(GtpChannel.Response.parse(new ArrayList<>(List.of(new ArrayList<>(List.of("=1"))))).isEmpty());
        assertFalse(GtpChannel.Response.parse(new ArrayList<>(List.of(new ArrayList<>(List.of("=2", "D4"))))).isEmpty());
    }

    @Test
    void aRestartedRunnerStillCopiesStderrToTheDebugFile(@TempDir Path dir) throws Exception {
        File log = dir.resolve("debug.log").toFile();
        // The constructor gets no command, and each startRunner call supplies one.
        GtpProcessRunner runner = new GtpProcessRunner(null, log);
        for (String word : List.of("first", "second")) {
            // The shell writes the word to stderr, then execs cat, which keeps the process alive
            // until stopRunner.
            runner.startRunner(new String[] {"sh", "-c", "echo " + word + " >&2; exec cat"});
            // Polls for up to about 10 seconds until the word appears in the log.
            for (int i = 0; i < 100 && !Files.readString(log.toPath()).contains(word); i++) {
                Thread.sleep(100);
            }
            runner.stopRunner();
        }
        // Both runs add to the same file, in the order they ran.
        assertEquals("first\nsecond\n", Files.readString(log.toPath()));
    }
}
