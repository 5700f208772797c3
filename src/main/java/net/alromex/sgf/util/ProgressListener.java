/*
 * Callback that receives a phase name, a progress value out of max, and the CancelStatus passed as
 * src.
 */
package net.alromex.sgf.util;

public interface ProgressListener {
	void onProgress(CancelStatus src, String phase, int progress, int max);
}
