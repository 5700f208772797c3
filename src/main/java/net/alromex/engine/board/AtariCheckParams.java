package net.alromex.engine.board;

/**
 * Options of GroupBoard.fixAtari.
 */
public class AtariCheckParams {
	/** A single stone in atari needs no answer. */
	public final boolean singleptOk;
	/** Test groups with two liberties for a ladder capture. */
	public final boolean twolibTest;
	/** Do the two-liberty test only when both liberties are on the first line. */
	public final boolean twolib_edgeonly;

	public AtariCheckParams(boolean singleptOk, boolean twolibTest, boolean twolib_edgeonly) {
		this.singleptOk = singleptOk;
		this.twolibTest = twolibTest;
		this.twolib_edgeonly = twolib_edgeonly;
	}
}
