/*
 * Keeps one board line as a list of segments that can be cut out or dimmed over coordinate ranges.
 * init must come first; it sets a single undimmed segment spanning the whole line. removeRange and
 * setDimmed then trim, split or drop segments in place, putting each split piece right after the
 * piece it came from, so list order follows position.
 */
package net.alromex.sgf.util;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

@ToString
public class BoardLineSimple {
	@Getter private List<BoardLineSegment> segments = new ArrayList<BoardLineSegment>(20);

	public void init(double from, double to) {
		segments.clear();
		segments.add(new BoardLineSegment(from, to, false));
	}

	/**
	 * A segment changes only when it overlaps (from, to) with positive length. Example: on [0,10],
	 * removeRange(3,5) takes the last branch and leaves [0,3] and [5,10]. The ct-- after a removal
	 * stops the loop from skipping the segment that moves into that slot.
	 */
	public void removeRange(double from, double to) {
		for (int ct=0; ct<segments.size(); ct++) {
			BoardLineSegment seg = segments.get(ct);
			if (from < seg.end && to > seg.start) {
				if (from <= seg.start && to >= seg.end)  {
					segments.remove(ct);
					ct--;
				} else if (from > seg.start && to >= seg.end) {
					segments.get(ct).end = from;
				} else if (from <= seg.start && to < seg.end) {
					segments.set(ct, new BoardLineSegment(to, seg.end, seg.dimmed));
				} else {
					segments.add(ct+1, new BoardLineSegment(to, seg.end, seg.dimmed));
					seg.end = from;
				}
			}
		}
	}

	/**
	 * Segments already in the wanted state stay whole; other segments are split so that only the
	 * overlap changes. Example: undimmed [0,10] with setDimmed(3,5,true) becomes [0,3], dimmed
	 * [3,5], then [5,10]. The two inserts at ct+1 end up in that order because the second pushes
	 * the first ahead.
	 */
	public void setDimmed(double from, double to, boolean dimmed) {
		for (int ct=0; ct<segments.size(); ct++) {
			BoardLineSegment seg = segments.get(ct);
			if (from < seg.end && to > seg.start) {
				if (seg.dimmed != dimmed) {
					if (from <= seg.start && to >= seg.end)  {
						seg.dimmed = dimmed;
					} else if (from > seg.start && to >= seg.end) {
						segments.add(ct+1, new BoardLineSegment(from, seg.end, dimmed));
						seg.end = from;
					} else if (from <= seg.start && to < seg.end) {
						segments.add(ct+1, new BoardLineSegment(to, seg.end, seg.dimmed));
						seg.dimmed = dimmed;
						seg.end = to;						
					} else {
						segments.add(ct+1, new BoardLineSegment(to, seg.end, seg.dimmed));
						segments.add(ct+1, new BoardLineSegment(from, to, dimmed));
						seg.end = from;
					}
				}
			}
		}
	}
}
