/*
 * Tracks where a walk through a diagram's nodes stands and answers what each node should draw or
 * collect, based on that position and the diagram's generation settings. A nodesLeft of zero marks
 * the current node, except during a cache update. clear resets the per-walk fields but keeps the
 * diagram and cacheUpdate.
 */
package net.alromex.sgf.view;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.property.ValueFigure;

public class State {
	private Diagram diag;
	private boolean inDiagram;
	private boolean includeNumbers;
	/**
	 * Starts large, so a fresh state is not the current node and shows no numbers for smaller
	 * last-move counts.
	 */
	private int nodesLeft = 9999;
	private boolean cacheUpdate;
	private ValueFigure figure;
	@Getter @Setter private boolean applyDiagramArea;
	
	public State(Diagram d) {
		diag = d;
		applyDiagramArea = true;
	}

	public void clear() {
		figure = null;
		nodesLeft = 9999;
		inDiagram = false;
		includeNumbers = false;
		applyDiagramArea = true;
	}

	public DiagramGeneration getGeneration() {
		return diag.getGeneration();
	}
	
	public boolean isCacheUpdate() {
		return cacheUpdate;
	}

	public void setCacheUpdate(boolean cacheUpdate) {
		this.cacheUpdate = cacheUpdate;
	}
	
	public ValueFigure getFigure() {
		return figure;
	}
	
	public void setFigure(ValueFigure f) {
		figure = f;
	}
	
	/**
	 * The figure's choice counts only in print output; otherwise the generation default applies.
	 */
	public boolean isScaleNumbers() {
		if (getGeneration().isPrintGeneration() && getFigure() != null) {
			return getFigure().isScaleNumbers();
		} 
		return getGeneration().isScaleNumbersDefault();
	}
	
	public boolean isCurrentNode() {
		return !cacheUpdate && nodesLeft == 0;
	}
	
	public boolean isInDiagram() {
		return inDiagram;
	}

	public void setInDiagram(boolean inDiagram) {
		this.inDiagram = inDiagram;
	}

	public int getNodesLeft() {
		return nodesLeft;
	}

	public void setNodesLeft(int left) {
		this.nodesLeft = left;
	}

	public boolean isIncludeNumbers() {
		return includeNumbers;
	}

	public void setIncludeNumbers(boolean numberMoves) {
		this.includeNumbers = numberMoves;
	}

	public boolean isActiveNode() {
		return isIncludeNumbers() || isInDiagram();
	}

	/**
	 * In print output a figure decides, numbering only nodes included for numbers; with no figure,
	 * every active node is numbered. In game view the last showLastNumbers nodes are numbered, so
	 * with the default of 1 only nodesLeft 0 qualifies.
	 */
	public boolean isVisibleNumbers() {
		if (!isActiveNode())
			return false;
		if (getGeneration().isPrintGeneration()) {
			if (getFigure() != null)
				return isIncludeNumbers() && getFigure().isShowNumbers();
			return true;
		} else {
			return getNodesLeft() < getGeneration().getShowLastNumbers();
		}
	}

	/**
	 * Captures are removed during cache updates, for inactive nodes and outside print. In print
	 * the figure decides, and with no figure captured stones stay.
	 */
	public boolean isRemoveCaptured() {
		if (cacheUpdate || !isActiveNode())
			return true;
		if (getGeneration().isPrintGeneration()) {
			if (getFigure() != null)
				return getFigure().isRemoveCaptured();
			return false;
		} else
			return true;
	}

	public boolean isGenerateCurrent() {
		return isCurrentNode();
	}
	
	public boolean isGenerateMarking() {
		if (isCurrentNode())
			return true;
		if (!isActiveNode())
			return false;
		return getGeneration().isCollectMarking();
	}

	public boolean isCollectComment() {
		if (!isInDiagram())
			return false;
		return getGeneration().isCollectComment();
	}

	public boolean isShowErrors() {
		if (isCurrentNode() || isActiveNode())
			return true;
		else
			return !getGeneration().isPrintGeneration() && isInDiagram();
	}

	/**
	 * Print output never collects captures; elsewhere the current node and the numbered last moves
	 * do.
	 */
	public boolean isCollectCaptured() {
		if (getGeneration().isPrintGeneration())
			return false;

		return isCurrentNode() || getNodesLeft() < getGeneration().getShowLastNumbers();
	}

}
