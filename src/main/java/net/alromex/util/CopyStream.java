package net.alromex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyStream {
    /**
     * Copies until the end of the input; neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }
}
