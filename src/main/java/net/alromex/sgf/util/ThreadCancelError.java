package net.alromex.sgf.util;

/**
 * Thrown by {@link CancelStatus#checkCancel()} to unwind work that was cancelled.
 */
public class ThreadCancelError extends RuntimeException {
}
