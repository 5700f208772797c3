/*
 * Describes a move to set on an engine's board (colour, position and move number), with an
 * optional follow-up move request.
 */
package net.alromex.engine;

import lombok.Getter;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardMove;

public class EngineSetRequestInfo {
	
	@Getter
	private final int color;
	@Getter
	private final BoardPosition pos;
	@Getter
	private final int nro;
	
	EngineMoveRequestInfo nextMove;
	
	public EngineSetRequestInfo(int c, BoardPosition p, int n, 
			EngineMoveRequestInfo next) {
		color = c;
		pos = p;
		nro = n;
		nextMove = next;
	}
	
	public EngineSetRequestInfo(BoardMove m, int n) {
		this(m.getColor(), m.getPosition(), n, null);
	}
	
	public EngineSetRequestInfo(int c, BoardPosition p, int n) {
		this(c, p, n, null);
	}
	
	public EngineSetRequestInfo(int c) {
		this(c, null, 0);
	}

	/**
	 * Builds the request for the reply: the other colour and the next number, so nro 5 gives 6
	 * while a nonpositive nro gives 0; time and moves left stay null.
	 */
	public EngineMoveRequestInfo requestResponse(boolean removeDead) {
		return EngineMoveRequestInfo.builder()
				.color(SGFUtil.getAlternateColor(getColor()))
				.nro(getNro() > 0 ? getNro() + 1 : 0)
				.removeDead(removeDead)
				.build();
	}			

	public BoardMove createMove() {
		return new BoardMove(color, pos, nro);
	}
	
	@Override
	public String toString() {
		return "EnginePlayRequestInfo[" + color + "," + pos + "," + nro + "]";
	}		
}
