/*
 * Immutable request for an engine move: colour, move number, whether dead stones are removed, and
 * optional time and moves left.
 */
package net.alromex.engine;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor(force = true)
public class EngineMoveRequestInfo {
	
	@Getter
	private final int color;
	@Getter
	private final int nro;
	@Getter
	private final boolean removeDead;
	@Getter
	private final Float timeLeft;
	@Getter
	private final Integer movesLeft;
	
	/**
	 * Leaves removeDead false and both time limits null.
	 */
	public EngineMoveRequestInfo(int c, int n) {
		this(c, n, false, null, null);
	}
	
	public EngineMoveRequestInfo(int c) {
		this(c, 0);
	}
	
	@Override
	public String toString() {
		return "EngineMoveRequestInfo[" + color + "," + nro + "," + removeDead + "]";
	}		
}
