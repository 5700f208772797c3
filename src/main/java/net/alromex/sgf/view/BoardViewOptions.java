package net.alromex.sgf.view;

/**
 * View settings that change the text of references to board points.
 */
public interface BoardViewOptions {
	/**
	 * Coordinates written Japanese style.
	 */
	boolean isCoordinateJapanese();

	/**
	 * Ko captures shown combined.
	 */
	boolean isCombineKo();
}
