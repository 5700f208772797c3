package net.alromex.engine.board;

import net.alromex.sgf.BoardPosition;

/**
 * Data shared by every BasicBoard of one size: Zobrist hashes by board index and the lists of
 * playing points. BasicBoard.getBoardSizeInfo fills the arrays.
 */
public class BoardSizeInfo implements BasicBoardMetrics {
	public final int sizeX;
	public final int sizeY;

	/**
	 * Hash of a black or white stone by board index; border cells (and the pass index) hold 0.
	 */
	public long[] bIndexHash;
	public long[] wIndexHash;
	/**
	 * Board indexes of the playing points; indexListPass has the pass index appended.
	 */
	public short[] indexList;
	public short[] indexListPass;
	/**
	 * Board index to its place in indexList.
	 */
	public short[] invIndexList;
	/**
	 * Positions parallel to indexList.
	 */
	public BoardPosition[] posList;

	public BoardSizeInfo(int x, int y) {
		sizeX = x;
		sizeY = y;
	}

	/**
	 * Covers indexes from getIndex(-1,-1)=0 through getIndex(x,y), the last border cell.
	 */
	public static int getArraySize(int x, int y) {
		return (x + 1) * (y + 2) + 1;
	}

	/**
	 * Hash of a stone of color at board index pos; the pass index and colours other than 1 and 2
	 * give 0.
	 */
	public long getHashForMove(int pos, int color) {
		if (pos == BasicBoard.PASS_POS) return 0;
		if (color == 1) return bIndexHash[pos];
		if (color == 2) return wIndexHash[pos];
		return 0;
	}
}
