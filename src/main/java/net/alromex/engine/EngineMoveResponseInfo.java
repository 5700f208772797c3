/*
 * Holds an engine's reply to a move request: the move, the engine state, legal positions, hints
 * and tree estimates. The state also has a flat text form of key=value pairs, each ended by ';',
 * which getStateString writes and parseStateString reads back.
 */
package net.alromex.engine;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import lombok.Getter;
import lombok.ToString;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;

@ToString
public class EngineMoveResponseInfo {

	public static final String ENGINE_DYNKOMI = "Dynkomi";

	@Getter
	public BoardMove move;
	
	@Getter
	public EngineState lastState;
	
	@Getter
	public List<BoardPosition> legal;

	@Getter
	public List<BoardPosition> hints;      	
	
	@Getter
	public Collection<MoveEstimate> treeData;
	
	public EngineMoveResponseInfo() {
	}

	public EngineMoveResponseInfo(BoardMove m) {
		move = m;
	}

	public EngineMoveResponseInfo(BoardMove m, List<BoardPosition> leg) {
		move = m;
		legal = leg;
	}

	public EngineMoveResponseInfo(BoardMove m, EngineState ls, 
			List<BoardPosition> leg, List<BoardPosition> h) {
		move = m;
		lastState = ls;
		legal = leg;
		hints = h;
	}

	public EngineMoveResponseInfo(BoardMove m, String ls, 
			List<BoardPosition> leg, List<BoardPosition> h) {
		move = m;
		setStateString(ls);
		legal = leg;
		hints = h;
	}

	/**
	 * Returns null for a missing or empty state; otherwise a state {a=1, b=2} gives a=1;b=2; in
	 * the map's iteration order.
	 */
	public String getStateString() {
		if (lastState == null || lastState.isEmpty()) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		
		Iterator<Entry<String, String>> it = lastState.entrySet().iterator();
		
		while (it.hasNext()) {
			Entry<String, String> e = it.next();
			
			sb.append(e.getKey());
			sb.append("=");
			sb.append(e.getValue());
			sb.append(";");
		}
		
		return sb.toString();
	}

	public static EngineState parseStateString(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		
		EngineState state = new EngineState();
		
		// Splitting on both separators gives alternating keys and values, so a=1;b=2; gives [a, 1,
		// b, 2]; an unpaired last token is dropped, and keys or values containing '=' or ';' do
		// not round-trip.
		String[] vals = s.split("[\\=\\;]");
		
		for (int ct = 0; ct < (vals.length - 1); ct += 2){
			state.put(vals[ct], vals[ct+1]);
		}
		
		return state;
	}

	public void setStateString(String s) {
		lastState = parseStateString(s);
	}

}
