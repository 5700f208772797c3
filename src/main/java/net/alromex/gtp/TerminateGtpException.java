package net.alromex.gtp;

import java.io.IOException;

/**
 * Ends the reader of a GTP channel that was stopped.
 */
public class TerminateGtpException extends IOException {
}
