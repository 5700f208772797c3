package net.alromex.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class StreamUtilTest {
    @Test
    void compressRoundTrip() throws Exception {
        byte[] data = "(;GM[1]SZ[19];B[pd];W[dp])".repeat(20).getBytes(StandardCharsets.UTF_8);
        byte[] packed = StreamUtil.compress(data);
        assertArrayEquals(data, StreamUtil.decompress(packed, 0, packed.length));
    }
}
