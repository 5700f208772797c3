package net.alromex.gtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class GtpChannelTest {

    @Test
    void unexpectedReplyIsSkippedAndTheChannelGoesOn() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        PipedOutputStream engineOut = new PipedOutputStream();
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
        while (in.available() > 0) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        ch.sendAsyncronous(true, null, "genmove", "b");
        engineOut.write("=1 C3\n\n".getBytes(StandardCharsets.UTF_8));
        engineOut.flush();
        assertEquals("genmove C3", events.poll(10, TimeUnit.SECONDS));
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));
        ch.stopChannel();
    }
}
