/*
 * Holds the per-node figure settings: whether the node starts a figure, which board points are
 * shown, move-number display and renumbering, captured-stone and past-move options, and output
 * elements kept in a DiagramElements. The title and export name live in the inherited text map
 * under two keys, which setStartFigure adds or removes. The viewed points are stored as BoardView
 * objects, and a ComplexArea built from them is cached in visibleArea until setView, merge or
 * transformExtra clears it. applyValue pushes the number adjustment, title, export name and print
 * bounds into a Diagram, and applyBounds applies the bounds on their own.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;

import lombok.ToString;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SettingStorage;
import net.alromex.sgf.board.BoardView;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramElements;

/**
 * Contains information about diagram in general.
 */
@ToString
public class ValueFigure extends
		ValueTextBase {
	/**
	 * Marks the node that starts a new figure.
	 */
	private boolean fieldStartFigure = false;

	/**
	 * Output elements of the diagram; null until getElements creates a default or setElements or
	 * loadOptions stores one, and saveOptions writes them only when non-null.
	 */
	private DiagramElements elements;

	/**
	 * Points of the board shown in the diagram.
	 */
	private BoardObjectArray<BoardView> fieldHidden = null;

	/**
	 * Overrides the viewed points by always showing the whole board.
	 */
	private boolean fieldShowWholeBoard = false;

	/**
	 * Visible view area for the diagram.
	 */
	private BoardArea visibleArea = null;

	/**
	 * Adjusts the next move number.
	 */
	private Integer fieldNewNumber;

	/**
	 * Together with scaleNumbers, decides the print-number mode that getPrintNumbersSGF returns.
	 */
	private boolean showNumbers = true;

	/**
	 * Display the move numbers scaled instead of as is.
	 */
	private boolean scaleNumbers = true;

	/**
	 * Remove captured stones from the diagram.
	 */
	private boolean removeCaptured = false;

	/**
	 * Print-number modes: none, as-is, or modulo (scaled); getPrintNumbersSGF and
	 * setPrintNumbersSGF map the two boolean flags to and from these.
	 */
	public final static int SGF_PRINT_NUMBER_NONE = 0;
	public final static int SGF_PRINT_NUMBER_ASIS = 1;
	public final static int SGF_PRINT_NUMBER_MOD = 2;

	/**
	 * Include past moves with numbers.
	 */
	private boolean includePastToDiagram = false;

	/**
	 * Number of past moves to include.
	 */
	private Integer includePastMoves;

	/**
	 * Key of the diagram title in the text map; setStartFigure(true) adds it with an empty value
	 * if it is absent, and setStartFigure(false) removes it.
	 */
	private final static String title_id = "FGt";
	/**
	 * Key of the export name.
	 */
	private final static String export_id = "EXid";

	public ValueFigure() {
		super(false);
	}

	public ValueFigure(boolean newFigure) {
		super(false);
		setStartFigure(newFigure);
	}

	@Override
	public Object clone() {
		ValueFigure val = (ValueFigure) super.clone();
		// The clone gets the view array through cloneArray and its own DiagramElements clone
		// instead of the references held by this value.
		val.fieldHidden = val.cloneArray(fieldHidden);
		if (elements != null) {
			val.elements = (DiagramElements) elements.clone();
		}
		return val;
	}

	public boolean treeDataChanges() {
		return true;
	}

	/**
	 * A false showNumbers wins over scaleNumbers; for example, showNumbers true and scaleNumbers
	 * false gives SGF_PRINT_NUMBER_ASIS (1).
	 */
	public int getPrintNumbersSGF() {
		if (!showNumbers)
			return SGF_PRINT_NUMBER_NONE;
		if (isScaleNumbers())
			return SGF_PRINT_NUMBER_MOD;
		return SGF_PRINT_NUMBER_ASIS;
	}

	public boolean getShowWholeBoard() {
		return fieldShowWholeBoard;
	}

	public boolean isStartFigure() {
		return fieldStartFigure;
	}

	public BoardObjectArray<BoardView> getView() {
		return fieldHidden;
	}

	/**
	 * Builds the area lazily from the stored view points and caches it. With no view stored it
	 * stays null, and an empty view yields a ComplexArea over zero positions.
	 */
	public BoardArea getVisibleArea() {
		if (visibleArea == null && fieldHidden != null) {
			ArrayList<BoardPosition> pos = new ArrayList<BoardPosition>();
			BoardObjectArray<BoardView> arr = getView();
			if (arr != null)
				for (BoardView b : arr) {
					pos.add(b.getPosition());
				}
			visibleArea = new ComplexArea(pos);
		}
		return visibleArea;
	}

	/**
	 * Replaces the view with one BoardView per point of the area, and null clears it. setView
	 * resets the cache, so a later getVisibleArea rebuilds an area from the points rather than
	 * returning the object passed in.
	 */
	public void setVisibleArea(BoardArea area) {
		setViewedPoints(area != null ? area.getPointSet() : null);
	}

	/**
	 * Any value other than NONE turns numbers on, and only ASIS turns scaling off, so MOD or an
	 * unknown value such as 5 selects scaled numbers.
	 */
	public void setPrintNumbersSGF(int printNumbers) {
		if (printNumbers == SGF_PRINT_NUMBER_NONE)
			showNumbers = false;
		else {
			showNumbers = true;
			setScaleNumbers(printNumbers != SGF_PRINT_NUMBER_ASIS);
		}
	}

	public void setShowWholeBoard(boolean showWholeBoard) {
		fieldShowWholeBoard = showWholeBoard;
	}

	/**
	 * Starting a figure adds empty title and export-name entries only where they are missing, so
	 * existing ones are kept. Ending a figure removes both, so they are lost when the flag is
	 * switched off.
	 */
	public void setStartFigure(boolean startFigure) {
		fieldStartFigure = startFigure;
		if (startFigure) {
			if (!getTextValues().containsKey(title_id))
				getTextValues().put(title_id, "");
			if (!getTextValues().containsKey(export_id))
				getTextValues().put(export_id, "");
		} else {
			getTextValues().remove(title_id);
			getTextValues().remove(export_id);
		}
	}

	/**
	 * Clearing visibleArea makes the next getVisibleArea rebuild the cache from the new points.
	 */
	public void setView(BoardObjectArray<BoardView> view) {
		fieldHidden = replaceBoardObjectArray(fieldHidden, view);
		visibleArea = null;
	}

	@Override
	public FamilyDef getFamily() {
		return FamilyFigure.getFamilyFigure();
	}

	// Output options for the diagram

	public boolean isPrintTitle() {
		return getElements().isTitle();
	}

	public void setPrintTitle(boolean printTitle) {
		getElements().setTitle(printTitle);
	}

	public boolean isAddMoveRange() {
		return getElements().isAddMoveRange();
	}

	public void setAddMoveRange(boolean addRange) {
		getElements().setAddMoveRange(addRange);
	}

	public boolean isPrintCoordinates() {
		return getElements().isCoordinates();
	}

	public void setPrintCoordinates(boolean printCoordinates) {
		getElements().setCoordinates(printCoordinates);
	}

	public boolean isRemoveCaptured() {
		return removeCaptured;
	}

	public void setRemoveCaptured(boolean remove) {
		removeCaptured = remove;
	}

	public boolean isIncludePastToDiagram() {
		return includePastToDiagram;
	}

	public void setIncludePastToDiagram(boolean inc) {
		includePastToDiagram = inc;
	}

	public Integer getIncludePastMoves() {
		return includePastMoves;
	}

	public void setIncludePastMoves(Integer inc) {
		includePastMoves = inc;
	}

	/**
	 * Returns null when the node does not start a figure, and an empty string when the key is
	 * missing.
	 */
	public String getDiagramTitle() {
		if (!isStartFigure())
			return null;
		String val = getTextValues().get(title_id);
		if (val == null)
			return "";
		return val;
	}

	/**
	 * Ignored unless the node starts a figure, so setStartFigure(true) must be called before a
	 * title can be stored.
	 */
	public void setDiagramTitle(String diagramTitle) {
		if (!isStartFigure())
			return;
		getTextValues().put(title_id, diagramTitle);
	}

	public String getExportName() {
		if (!isStartFigure())
			return null;
		String val = getTextValues().get(export_id);
		if (val == null)
			return "";
		return val;
	}

	/**
	 * Like setDiagramTitle, this does nothing unless setStartFigure(true) was called first.
	 */
	public void setExportName(String name) {
		if (!isStartFigure())
			return;
		getTextValues().put(export_id, name);
	}

	public Integer getNewNumber() {
		return fieldNewNumber;
	}

	public void setNewNumber(Integer newNumber) {
		fieldNewNumber = newNumber;
	}

	public boolean isPrintExceptions() {
		return getElements().isExceptions();
	}

	public void setPrintExceptions(boolean printExceptions) {
		getElements().setExceptions(printExceptions);
	}

	public boolean isPrintHCPoints() {
		return getElements().isHcPoints();
	}

	public void setPrintHCPoints(boolean printHCPoints) {
		getElements().setHcPoints(printHCPoints);
	}

	public boolean isScaleNumbers() {
		return scaleNumbers;
	}

	public void setScaleNumbers(boolean scaleNumbers) {
		this.scaleNumbers = scaleNumbers;
	}

	public boolean isShowNumbers() {
		return showNumbers;
	}

	public void setShowNumbers(boolean show) {
		showNumbers = show;
	}

	/**
	 * Each position becomes a new BoardView with only its position set; null clears the view.
	 */
	public void setViewedPoints(Collection<BoardPosition> areas) {
		if (areas != null) {
			BoardObjectArray<BoardView> v = new BoardObjectArray<BoardView>();
			for (BoardPosition pos : areas) {
				BoardView m = new BoardView();
				m.setPosition(pos);
				v.add(m);
			}
			setView(v);
		} else
			setView(null);
	}

	/**
	 * Creates default elements on first use, so the output-option accessors above always work on
	 * an object and never on null.
	 */
	public DiagramElements getElements() {
		if (elements == null)
			elements = new DiagramElements(1);
		return elements;
	}

	/**
	 * Stores a clone, so later changes to the caller's object do not reach this value; the
	 * argument must be non-null because clone is called on it.
	 */
	public void setElements(DiagramElements e) {
		elements = (DiagramElements) e.clone();
	}

	/**
	 * Only the title, number display, number adjustment, captured-stone removal and elements are
	 * written; scaling, view and past-move options are not. Without elements, the stored
	 * "elements" entries are removed so that a later load does not read old ones.
	 */
	public void saveOptions(SettingStorage prop) {
		prop.setString("title", getDiagramTitle());
		prop.setBoolean("shownumber", showNumbers);
		prop.setInteger("adjustnumber", getNewNumber());
		prop.setBoolean("removecaptured", removeCaptured);
		if (elements != null) {
			elements.saveElements("elements", prop);
		} else
			prop.removeAll("elements");
	}

	/**
	 * Each current value serves as the default when its key is missing, and the title is stored
	 * only if the node starts a figure. Elements are always replaced by a new DiagramElements
	 * filled from storage, even after a save that had none.
	 */
	public void loadOptions(SettingStorage prop) {
		setDiagramTitle(prop.getString("title", getDiagramTitle()));
		showNumbers = prop.isBoolean("shownumber", showNumbers);
		setNewNumber(prop.getInteger("adjustnumber", getNewNumber()));
		removeCaptured = prop.isBoolean("removecaptured",
				removeCaptured);
		elements = new DiagramElements(1);
		elements.loadElements("elements", prop);
	}

	@Override
	public void merge(FamilyValue val) {
		// Start, whole-board, number display and scaling are OR-ed, while captured-stone removal
		// and past-move inclusion are AND-ed. Whole board drops the view; otherwise two views are
		// combined with mergeRetain, and a missing view takes the other value's array. The cache
		// is reset because the view may have changed.
		super.merge(val);
		ValueFigure fval = (ValueFigure) val;
		fieldStartFigure |= fval.fieldStartFigure;
		fieldShowWholeBoard |= fval.fieldShowWholeBoard;
		if (fieldShowWholeBoard) {
			fieldHidden = null;
		} else {
			if (fieldHidden != null && fval.fieldHidden != null) {
				mergeRetain(fieldHidden, fval.fieldHidden);
			} else {
				if (fieldHidden == null)
					fieldHidden = fval.fieldHidden;
			}
		}
		visibleArea = null;
		showNumbers |= fval.showNumbers;
		scaleNumbers |= fval.scaleNumbers;
		removeCaptured &= fval.removeCaptured;
		includePastToDiagram &= fval.includePastToDiagram;
	}

	@Override
	public void applyValue(Game game, Node node,
			Diagram d, boolean clearAfter) {
		// A set new number restarts numbering at that value without keeping parity; for example,
		// 50 makes the next move number 50.
		if (getNewNumber() != null) {
			int num = getNewNumber();
			d.setKeepMoveNumberParity(false);
			d.setNextMoveNumber(num);
		}
		boolean buildView = d.getGeneration().isAllowHide();
		if (isStartFigure()) {
			d.setFigureNode(node);
			d.setDiagramTitle(getDiagramTitle());
			d.setExportName(getExportName());
			// Bounds change only when the diagram state applies the area: whole board clears them,
			// a view sets them, and no view leaves them as they are.
			if (d.getState().isApplyDiagramArea()) {
				d.setPrintAreaApplied(buildView);
				if (getShowWholeBoard()) {
					d.setPrintBounds(null);
				} else if (getVisibleArea() != null) {
					d.setPrintBounds(getVisibleArea());
				}
			}
		}
	}

	/**
	 * Without a view and without whole board, any existing diagram bounds are re-applied.
	 * Otherwise the bounds are set to null for whole board or to the view, and then applied.
	 * isAllowHide decides the argument passed to applyPrintBounds.
	 */
	public void applyBounds(Diagram d) {
		BoardArea view = getVisibleArea();
		boolean buildView = d.getGeneration().isAllowHide();
		if (view == null && !getShowWholeBoard()) {
			if (d.getPrintBounds() != null) {
				d.applyPrintBounds(buildView);
			}
		} else {
			if (getShowWholeBoard()) {
				d.setPrintBounds(null);
			} else if (view != null) {
				d.setPrintBounds(view);
			}
			d.applyPrintBounds(buildView);
		}
	}

	@Override
	public void clearValue(Game game, Node node,
			Diagram d) {
	}

	@Override
	public void transformExtra(Game g,
			BoardTransform trans) {
		// Clears the cache so that a later getVisibleArea rebuilds it, instead of returning an
		// area computed before the transform.
		visibleArea = null;
		super.transformExtra(g, trans);
	}

	@Override
	public boolean isTransformExtra() {
		return true;
	}
}
