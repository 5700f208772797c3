package net.alromex.sgf.view;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.SGFUtil;

/**
 * A board of stones with an activity level and a selection flag per point. Subclasses keep the
 * stones; this class gives the size, Zobrist hashes of the position (also over the board's
 * symmetries), bounds and a text picture.
 * <p>
 * The hash of a position is initHash() plus the table value of every stone plus
 * playTurnHash(color). GroupBoard keeps the same sum incrementally, so both must use these
 * tables. The tables come from a fixed seed: hashes are stored in opening books and SGF files
 * and must stay valid between runs.
 */
public abstract class AbstractBoard implements GameConf {
	/**
	 * SGF coordinates reach 52 points per side.
	 */
	public static final int MAX_SIZE = 52;

	private static final long HASH_SEED = 0x2f8c3a51d6e07b49L;

	/**
	 * Hash of a black / white stone at [x][y].
	 */
	protected static final long[][] bHashTable = new long[MAX_SIZE][MAX_SIZE];
	protected static final long[][] wHashTable = new long[MAX_SIZE][MAX_SIZE];
	private static final long[] xSizeHash = new long[MAX_SIZE + 1];
	private static final long[] ySizeHash = new long[MAX_SIZE + 1];
	private static final long[] turnHash = new long[3];

	static {
		Random rnd = new Random(HASH_SEED);
		for (int x = 0; x < MAX_SIZE; x++) {
			for (int y = 0; y < MAX_SIZE; y++) {
				bHashTable[x][y] = rnd.nextLong();
				wHashTable[x][y] = rnd.nextLong();
			}
		}
		for (int ct = 0; ct <= MAX_SIZE; ct++) {
			xSizeHash[ct] = rnd.nextLong();
			ySizeHash[ct] = rnd.nextLong();
		}
		// No side to move adds nothing.
		turnHash[1] = rnd.nextLong();
		turnHash[2] = rnd.nextLong();
	}

	protected int sizeX;
	protected int sizeY;

	@Override
	public int getXSize() {
		return sizeX;
	}

	@Override
	public int getYSize() {
		return sizeY;
	}

	/**
	 * 0 empty, 1 black, 2 white.
	 */
	public abstract int getMoveColor(int x, int y);

	/**
	 * Activity level of a point; above 0 is active.
	 */
	public abstract int getActiveStatus(int x, int y);

	/**
	 * Copies one column (xLine) or row of stones into res, starting at startCol and running
	 * backwards with invert; entries off the line are 0.
	 */
	public abstract void getMoveLine(byte[] res, boolean xLine, int lineNro, boolean invert, int startCol);

	/**
	 * As getMoveLine, for the activity levels.
	 */
	public abstract void getActiveLine(byte[] res, boolean xLine, int lineNro, boolean invert, int startCol);

	/**
	 * As getMoveLine, for the selection flags. Nothing is selected here.
	 */
	public void getSelectedLine(boolean[] res, boolean xLine, int lineNro, boolean invert, int startCol) {
		for (int ct = 0; ct < res.length; ct++) res[ct] = false;
	}

	public boolean isSelected(int x, int y) {
		return false;
	}

	/**
	 * A pass or a point off this board gives 0.
	 */
	public int getMoveColor(BoardPosition pos) {
		if (pos.isPass()) return 0;
		int x = pos.getX(), y = pos.getY();
		if (x < 0 || y < 0 || x >= sizeX || y >= sizeY) return 0;
		return getMoveColor(x, y);
	}

	public int getAlterColor(int color) {
		return SGFUtil.getAlternateColor(color);
	}

	/**
	 * The box around the points with activity above 0, null when there are none.
	 */
	public BoardArea getActiveBounds() {
		int lx = sizeX, ly = sizeY, hx = -1, hy = -1;
		for (int cx = 0; cx < sizeX; cx++) {
			for (int cy = 0; cy < sizeY; cy++) {
				if (getActiveStatus(cx, cy) > 0) {
					lx = Math.min(lx, cx);
					ly = Math.min(ly, cy);
					hx = Math.max(hx, cx);
					hy = Math.max(hy, cy);
				}
			}
		}
		if (hx < 0) return null;
		return BoardArea.getArea(lx, ly, hx, hy);
	}

	/**
	 * The selected points, null when there are none.
	 */
	public BoardArea getSelectedArea() {
		ArrayList<BoardPosition> pos = new ArrayList<>();
		for (int cx = 0; cx < sizeX; cx++) {
			for (int cy = 0; cy < sizeY; cy++) {
				if (isSelected(cx, cy)) pos.add(BoardPosition.getPosition(cx, cy));
			}
		}
		if (pos.isEmpty()) return null;
		return new ComplexArea(pos);
	}

	/**
	 * Hash over the active points and their stones, matching activeMovesEqual.
	 */
	public int activeMoveHash() {
		int h = 31 * sizeX + sizeY;
		for (int cx = 0; cx < sizeX; cx++) {
			for (int cy = 0; cy < sizeY; cy++) {
				int act = getActiveStatus(cx, cy);
				if (act > 0) {
					h = 31 * h + (cx + 64 * cy) * 16 + act * 4 + getMoveColor(cx, cy);
				}
			}
		}
		return h;
	}

	/**
	 * Same size, same activity everywhere and the same stones on the active points.
	 */
	public boolean activeMovesEqual(Object o) {
		if (o == this) return true;
		if (!(o instanceof AbstractBoard)) return false;
		AbstractBoard b = (AbstractBoard) o;
		if (b.sizeX != sizeX || b.sizeY != sizeY) return false;
		for (int cx = 0; cx < sizeX; cx++) {
			for (int cy = 0; cy < sizeY; cy++) {
				int act = getActiveStatus(cx, cy);
				if (act != b.getActiveStatus(cx, cy)) return false;
				if (act > 0 && getMoveColor(cx, cy) != b.getMoveColor(cx, cy)) return false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- hashes

	private static long initHash(int x, int y) {
		return xSizeHash[x] ^ ySizeHash[y];
	}

	/**
	 * Hash of the empty board of this size.
	 */
	protected long initHash() {
		return initHash(sizeX, sizeY);
	}

	/**
	 * Side-to-move part of a turn hash; 0 for no colour.
	 */
	protected long playTurnHash(int color) {
		return (color == 1 || color == 2) ? turnHash[color] : 0;
	}

	/**
	 * Sum of the stone hashes with the board transformed by symmetry type rot (BoardTransform).
	 */
	private long stoneHash(int rot) {
		long h = 0;
		for (int cx = 0; cx < sizeX; cx++) {
			for (int cy = 0; cy < sizeY; cy++) {
				int c = getMoveColor(cx, cy);
				if (c == 1 || c == 2) {
					int nx = BoardTransform.transformX(rot, cx, cy, sizeX, sizeY);
					int ny = BoardTransform.transformY(rot, cx, cy, sizeX, sizeY);
					h += (c == 1) ? bHashTable[nx][ny] : wHashTable[nx][ny];
				}
			}
		}
		return h;
	}

	/**
	 * Hash of the position with color to move.
	 */
	public long getTurnHash(int color) {
		return initHash() + stoneHash(0) + playTurnHash(color);
	}

	/**
	 * Hash of the position transformed by the BoardTransform symmetry type rotation; 0 is
	 * getTurnHash(color).
	 */
	public long getTurnHashRotated(int color, int rotation) {
		long init = BoardTransform.isTransposing(rotation) ? initHash(sizeY, sizeX) : initHash();
		return init + stoneHash(rotation) + playTurnHash(color);
	}

	public long getTurnHashRotatedMin(int color) {
		return getTurnHashRotatedMin(color, null);
	}

	/**
	 * The smallest hash over the symmetries of the board (eight on a square board, four
	 * otherwise); rotationOut, when given, receives the symmetry type that gave it.
	 */
	public long getTurnHashRotatedMin(int color, AtomicInteger rotationOut) {
		long min = 0;
		int minRot = -1;
		for (int rot : BoardTransform.getSymmetries(sizeX, sizeY)) {
			long h = getTurnHashRotated(color, rot);
			if (minRot < 0 || h < min) {
				min = h;
				minRot = rot;
			}
		}
		if (rotationOut != null) rotationOut.set(minRot);
		return min;
	}

	/**
	 * Smallest stones-only hash over the symmetries, with no size or side-to-move part.
	 */
	public long moveHashRotatedMin() {
		long min = 0;
		boolean first = true;
		for (int rot : BoardTransform.getSymmetries(sizeX, sizeY)) {
			long h = stoneHash(rot);
			if (first || h < min) {
				min = h;
				first = false;
			}
		}
		return min;
	}

	// ---------------------------------------------------------------- text

	/**
	 * Extra text on the header line of printBoard.
	 */
	protected String extraPrintHeader() {
		return "";
	}

	/**
	 * Column letters as GTP writes them (no I), each in a cell of width characters with the letter
	 * second, to go above or below a printed board.
	 */
	public String verticalLine(int width) {
		StringBuilder sb = new StringBuilder();
		for (int cx = 0; cx < sizeX; cx++) {
			sb.append(' ').append(columnLetter(cx));
			for (int ct = 2; ct < width; ct++) sb.append(' ');
		}
		return sb.toString();
	}

	private static char columnLetter(int x) {
		if (x >= 25) return '?';
		char c = (char) ('A' + x);
		return c >= 'I' ? (char) (c + 1) : c;
	}

	public String printBoard() {
		return printBoard(null);
	}

	/**
	 * The board as text: x black, o white, . empty; the point mark (may be null) is bracketed.
	 */
	public String printBoard(BoardPosition mark) {
		StringBuilder sb = new StringBuilder("board:" + sizeX + " " + sizeY + " " + getClass().getName()
				+ " " + extraPrintHeader() + "\n");
		sb.append(verticalLine(2)).append("\n");
		for (int cy = 0; cy < sizeY; cy++) {
			for (int cx = 0; cx < sizeX; cx++) {
				boolean marked = mark != null && !mark.isPass() && mark.getX() == cx && mark.getY() == cy;
				sb.append(marked ? '[' : ' ');
				switch (getMoveColor(cx, cy)) {
					case 0: sb.append('.'); break;
					case 1: sb.append('x'); break;
					case 2: sb.append('o'); break;
					default: sb.append('?'); break;
				}
			}
			sb.append("  ").append(cy + 1).append("\n");
		}
		sb.append(verticalLine(2)).append("\n");
		return sb.toString();
	}
}
