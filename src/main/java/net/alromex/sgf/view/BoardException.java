package net.alromex.sgf.view;

import lombok.Getter;

import net.alromex.sgf.BoardObject;

/**
 * A move that cannot be shown plainly in a diagram, listed under it: a pass, a missing move, a
 * move on an occupied point, or the user's own text.
 */
@Getter
public class BoardException {
	/** The move is a pass. */
	public static final int TYPE_PASS = 1;
	/** A move of the expected colour is missing; the target is a made-up move. */
	public static final int TYPE_MISSING_MOVE = 2;
	/** The move was played on a stone that stays on the board. */
	public static final int TYPE_ON_STONE = 3;
	/** A numbered stone was played over. */
	public static final int TYPE_NUMBER_OVERWRITTEN = 4;
	/** A setup or captured stone was replaced by a stone shown with its number. */
	public static final int TYPE_REPLACED = 5;
	/** Text written by the user for the move. */
	public static final int TYPE_USER = 8;

	private final int type;
	private final BoardObject target;
	private final String text;

	public BoardException(int type, BoardObject target) {
		this(type, target, null);
	}

	public BoardException(int type, BoardObject target, String text) {
		this.type = type;
		this.target = target;
		this.text = text;
	}
}
