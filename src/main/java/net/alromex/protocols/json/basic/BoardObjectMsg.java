/*
 * Carries one board stone or move as a compact message: the position as an SGF coordinate string
 * plus a color and a move number. It can be built from a BoardPosition, a BoardMove or x/y
 * coordinates, and getBoardMove turns it back into a BoardMove. The two int values go through setC
 * and setN, which store zero as null, and getC and getN turn null back into zero. equals and
 * hashCode read through those getters too.
 */
package net.alromex.protocols.json.basic;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;
import net.alromex.util.NoObfuscation;

public class BoardObjectMsg implements NoObfuscation {

    // p: SGF position, c: color, n: move number (zero values are kept as null)
    private String p;

    private Integer c;

    private Integer n;

    public BoardObjectMsg() {
    }

    public BoardObjectMsg(BoardPosition pos, int color, int nro) {
        p = pos.toSGFPos();
        setC(color);
        setN(nro);
    }

    public BoardObjectMsg(BoardMove move) {
        this(move.getPosition(), move.getColor(), move.getCachedNumber());
    }

    public BoardObjectMsg(int xpos, int ypos, int color, int nro) {
        this(BoardPosition.getPosition(xpos, ypos), color, nro);
    }

    public BoardPosition getPosition() {
        return BoardPosition.getSGFPositionNew(p);
    }

    public BoardMove getBoardMove() {
        return new BoardMove(getC(), getPosition(), getN());
    }

    public int getC() {
        return c != null ? c : 0;
    }

    public void setC(int color) {
        // Example: setC(0) leaves c null and getC() then returns 0, so an object built with color
        // 0 equals one whose c was never set, and both hash alike.
        this.c = color != 0 ? color : null;
    }

    public int getN() {
        return n != null ? n : 0;
    }

    public void setN(int nro) {
        this.n = nro != 0 ? nro : null;
    }

    @Override
    public String toString() {
        return "BoardObject[p=" + p + ",color=" + c + ",nro=" + n + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BoardObjectMsg)) {
            return false;
        }
        BoardObjectMsg other = (BoardObjectMsg) o;
        // A subclass that overrides canEqual can refuse equality with a plain BoardObjectMsg,
        // which keeps equals symmetric in both directions.
        if (!other.canEqual(this)) {
            return false;
        }
        if (getC() != other.getC()) {
            return false;
        }
        if (getN() != other.getN()) {
            return false;
        }
        if (p == null ? other.p != null : !p.equals(other.p)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof BoardObjectMsg;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 59 + getC();
        result = result * 59 + getN();
        result = result * 59 + (p == null ? 43 : p.hashCode());
        return result;
    }
}
