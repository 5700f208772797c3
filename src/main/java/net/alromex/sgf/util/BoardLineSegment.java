/*
 * Holds one interval of a board line, from start to end, with a dimmed flag, and sorts by start
 * coordinate.
 */
package net.alromex.sgf.util;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor @ToString
public class BoardLineSegment implements Comparable<BoardLineSegment> {
	@Getter final double start;
	@Getter double end;
	@Getter boolean dimmed;
	@Override
	public int compareTo(BoardLineSegment other) {
		return Double.compare(start, other.start);
	}
}
