package net.alromex.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class StreamUtilTest {
    @Test
    void compressAndBase64RoundTrip() throws Exception {
        byte[] data = "(;GM[1]SZ[19];B[pd];W[dp])".repeat(20).getBytes(StandardCharsets.UTF_8);
        byte[] packed = StreamUtil.compress(data);
        assertArrayEquals(data, StreamUtil.decompress(packed, 0, packed.length));
        assertArrayEquals(packed, Base64.decode(Base64.encode(packed)));
        assertThrows(Base64FormatError.class, () -> Base64.decode("not*base64!"));
    }
}
