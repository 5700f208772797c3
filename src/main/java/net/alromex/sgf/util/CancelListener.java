/*
 * Single-method callback that takes no arguments and returns nothing, notified through
 * cancelled().
 */
package net.alromex.sgf.util;

public interface CancelListener {
	void cancelled();
}
