/*
 * Holds overlays for one Diagram's board: point and area sets, a selection, marks and per-position
 * item overrides. Overrides are copied on first write. createItem clones the board's item the
 * first time a position is edited, and getItem returns that override when there is one, else the
 * board's own item. clear nulls both areas and empties the other collections.
 */
package net.alromex.sgf.view;

import java.util.LinkedHashMap;
import java.util.Set;

import lombok.Data;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;

@Data
public class BoardExtra {
	private BoardArea points;
	private BoardArea areas;
	private Set<BoardObject> selected;
	private Set<BoardPosition> marks;
	private LinkedHashMap<BoardPosition, BoardItem> items;

	/**
	 * An off-board position returns null, and trips the assert when assertions are on. A second
	 * call for the same position returns the same clone.
	 */
	public BoardItem createItem(Diagram d, BoardPosition pos) {
		assert pos.isBoard();
		if (!pos.isBoard())
			return null;
		if (items == null)
			items = new LinkedHashMap<BoardPosition, BoardItem>();
		BoardItem item = items.get(pos);
		if (item == null) {
			item = d.getBoard()[pos.getX()][pos.getY()].clone();
			items.put(pos, item);
		}
		return item;
	}

	public BoardItem getItem(Diagram d, BoardPosition pos) {
		if (items != null) {
			BoardItem item = items.get(pos);
			if (item != null)
				return item;
		}
		return d.getBoard()[pos.getX()][pos.getY()];
	}

	public BoardItem getItem(Diagram d, int x, int y) {
		return getItem(d, BoardPosition.getPosition(x, y));
	}

	public boolean hasContent(BoardPosition pos) {
		return items != null && items.containsKey(pos);
	}

	public void clear() {
		points = null;
		areas = null;
		if (selected != null)
			selected.clear();
		if (marks != null)
			marks.clear();
		if (items != null)
			items.clear();
	}

	/**
	 * Scans every cell through getItem so that overrides win. Returns the -9999999 start value
	 * when no cell has a scored evaluation.
	 */
	public float getBestScoreForColor(Diagram d) {
		float bestScoreForColor = -9999999.0f;
		for (int cx=0; cx<d.getXSize(); cx++) {
			for (int cy=0; cy<d.getYSize(); cy++) {
				BoardItem item = getItem(d, BoardPosition.getPosition(cx, cy));
				PositionEvaluation posEval = item.getEvaluation();
				if (posEval != null) {
					Float score = posEval.getScoreForColor();
					if (score != null && score > bestScoreForColor)
						bestScoreForColor = score;
				}
			}
		}
		return bestScoreForColor;
	}

}
