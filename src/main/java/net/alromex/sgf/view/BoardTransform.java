package net.alromex.sgf.view;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

/**
 * One of the eight symmetries of a board, applied to board positions. Types 3, 5, 6 and 7 swap
 * the axes, so on a board that is not square they move points of an x*y board onto a y*x one.
 * The game editor applies it to every object of a game or a selection; with invertColor the
 * colours are swapped too.
 */
public class BoardTransform {
	public static final int TRANSFORM_NONE = 0;
	/** x' = sx-1-x */
	public static final int MIRROR_X = 1;
	/** y' = sy-1-y */
	public static final int MIRROR_Y = 2;
	/** Quarter turn clockwise as the board is drawn (y grows downwards). */
	public static final int ROTATE_90 = 3;
	public static final int ROTATE_180 = 4;
	public static final int ROTATE_270 = 5;
	/** x' = y, y' = x */
	public static final int TRANSPOSE = 6;
	/** x' = sy-1-y, y' = sx-1-x */
	public static final int TRANSPOSE_ANTI = 7;

	/**
	 * The edit actions' order: mirror x, mirror y, rotate 90, 180, 270.
	 */
	public static final int[] ROTATION_TYPES = { MIRROR_X, MIRROR_Y, ROTATE_90, ROTATE_180, ROTATE_270 };

	/**
	 * The symmetries that keep a board of that shape in place: all eight on a square board, else
	 * the four that do not swap the axes.
	 */
	private static final int[] SQUARE_SYMMETRIES = { 0, 1, 2, 3, 4, 5, 6, 7 };
	private static final int[] RECT_SYMMETRIES = { 0, 1, 2, 4 };

	private final int type;
	private final GameConf conf;
	/**
	 * Swap black and white as well.
	 */
	public boolean invertColor = false;

	public BoardTransform(int type, GameConf conf) {
		this.type = type;
		this.conf = conf;
	}

	public static int[] getSymmetries(int sx, int sy) {
		return sx == sy ? SQUARE_SYMMETRIES : RECT_SYMMETRIES;
	}

	public static boolean isTransposing(int type) {
		return type == ROTATE_90 || type == ROTATE_270 || type == TRANSPOSE || type == TRANSPOSE_ANTI;
	}

	/**
	 * New x of point (x,y) of an sx*sy board.
	 */
	public static int transformX(int type, int x, int y, int sx, int sy) {
		switch (type) {
			case MIRROR_X: case ROTATE_180: return sx - 1 - x;
			case ROTATE_90: case TRANSPOSE_ANTI: return sy - 1 - y;
			case ROTATE_270: case TRANSPOSE: return y;
			default: return x;
		}
	}

	/**
	 * New y of point (x,y) of an sx*sy board.
	 */
	public static int transformY(int type, int x, int y, int sx, int sy) {
		switch (type) {
			case MIRROR_Y: case ROTATE_180: return sy - 1 - y;
			case ROTATE_90: case TRANSPOSE: return x;
			case ROTATE_270: case TRANSPOSE_ANTI: return sx - 1 - x;
			default: return y;
		}
	}

	private BoardPosition transform(BoardPosition pos, int sx, int sy) {
		return BoardPosition.getPosition(transformX(type, pos.getX(), pos.getY(), sx, sy),
				transformY(type, pos.getX(), pos.getY(), sx, sy));
	}

	/**
	 * True when the point lands on the board of conf.
	 */
	public boolean canRotate(BoardPosition pos, GameConf c) {
		if (pos.isPass()) return true;
		int sx = c.getXSize(), sy = c.getYSize();
		int nx = transformX(type, pos.getX(), pos.getY(), sx, sy);
		int ny = transformY(type, pos.getX(), pos.getY(), sx, sy);
		return nx >= 0 && ny >= 0 && nx < sx && ny < sy;
	}

	/**
	 * The point moved on the board of c; a pass or any other non-board position is returned as
	 * it is, and a point that would leave the board gives null (check with canRotate).
	 */
	public BoardPosition rotate(BoardPosition pos, GameConf c) {
		if (pos == null || pos.isPass() || !pos.isBoard()) return pos;
		if (!canRotate(pos, c)) return null;
		return transform(pos, c.getXSize(), c.getYSize());
	}

	/**
	 * The point moved on the board given to the constructor, without checking where it lands.
	 */
	public BoardPosition rotateNolimit(BoardPosition pos) {
		if (pos == null || pos.isPass() || !pos.isBoard()) return pos;
		return transform(pos, conf.getXSize(), conf.getYSize());
	}
}
