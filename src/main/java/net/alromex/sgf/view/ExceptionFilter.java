package net.alromex.sgf.view;

/**
 * Chooses which exceptions a diagram keeps.
 */
public interface ExceptionFilter {
	boolean include(BoardException e);
}
