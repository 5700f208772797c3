/*
 * Tests StreamUtil. Compression must round-trip repetitive SGF text byte for byte.
 * writeStreamClose must report an IOException that only appears when the final flush of a buffered
 * stream fails on close.
 */
package net.alromex.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class StreamUtilTest {
    @Test
    void compressRoundTrip() throws Exception {
        // Repeating the text gives the compressor something to shrink, and the whole array is
        // decompressed from offset 0.
        byte[] data = "(;GM[1]SZ[19];B[pd];W[dp])".repeat(20).getBytes(StandardCharsets.UTF_8);
        byte[] packed = StreamUtil.compress(data);
        assertArrayEquals(data, StreamUtil.decompress(packed, 0, packed.length));
    }

    @Test
    void failedFlushOnCloseIsReported() {
        // Every write fails, but 100 bytes fit in the BufferedOutputStream buffer, so the error
        // surfaces only when the buffer is flushed on close.
        OutputStream full = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        };
        assertThrows(IOException.class, () -> StreamUtil.writeStreamClose(new BufferedOutputStream(full),
                new ByteArrayInputStream(new byte[100])));
    }
}
