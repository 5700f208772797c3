/*
 * Final game result as text, with optional lists of dead and seki positions; @Data adds getters,
 * equals, hashCode and toString.
 */
package net.alromex.engine;

import java.util.List;

import lombok.Data;

import net.alromex.sgf.BoardPosition;

@Data
public class EngineResultInfo {
	public final String res;
	public final List<BoardPosition> dead;      	
	public final List<BoardPosition> seki;
	
	public EngineResultInfo(String r, List<BoardPosition> d, List<BoardPosition> s) {
		this.res = r;
		this.dead = d;
		this.seki = s;
	}
	
	public EngineResultInfo(String r) {
		this(r, null, null);
	}
	
	// resignation result for the given winning color (1 = black)
	public EngineResultInfo(int color) {
		this(color == 1 ? 
				"b+r" : "w+r");
	}
}
