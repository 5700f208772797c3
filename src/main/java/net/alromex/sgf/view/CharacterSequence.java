package net.alromex.sgf.view;

/**
 * The texts given to automatic labels, by running index from 0.
 */
public interface CharacterSequence {
	String getPresentation(char index);
}
