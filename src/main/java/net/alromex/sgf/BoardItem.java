/*
 * Holds what is drawn on one board point: a stone, label, markup symbol, dimming, territory and
 * evaluation, plus generated auto and navigation labels, numbering flags and attribute bits.
 * addBoardObject files each board object into its slot by type. The query methods then choose
 * which text, symbol or number to show, and an explicit label takes precedence over the auto
 * label. clearItem restores exactly the field values a new instance starts with, and Lombok
 * generates the accessors.
 */
package net.alromex.sgf;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.view.BoardCharSequence;
import net.alromex.sgf.view.PositionEvaluation;

@Getter
@Setter
public class BoardItem implements Cloneable {

    /**
     * Starts at 2, so a new or cleared item reports viewed but not dimmed.
     */
    private short attributes = 0x02;  // attribute bits: 1 = dimmed, 2 = viewed
    
    private  boolean viewStoneNumber = false;
    private  boolean absStoneNumber = false;
    
    private BoardSetup stone;
    private BoardLabel label;
    private BoardMarkup symbol;
    private BoardDimming dimming;
    private BoardTerritory territory;
    private String autoLabel = null;
    private String navigationLabel = null;
    private int navigationSymbol = 0;

    private PositionEvaluation evaluation;
    
    /**
     * Chooses what the shown text refers to, in order: a stone whose number is displayed, then a
     * label with text, then the auto label, otherwise null.
     */
    public  Object getReferenceObject() {
        if (getStone()!=null && isViewStoneNumber()) return getStone();
        if (getLabel()!=null && getLabel().getLabel()!=null) return getLabel();
        if (getAutoLabel()!=null) return getAutoLabel();
        return null;  
    }
    
    public void clearItem() {
        attributes = 0x02;  // attribute bits: 1 = dimmed, 2 = viewed
        viewStoneNumber = false;
        absStoneNumber = false;
        stone = null;
        label =  null;
        symbol =  null;
        dimming =null;
        territory =null;
        evaluation =null;
        autoLabel  = null;
        navigationLabel = null;
        navigationSymbol = 0;
    }
    
    public int getStoneColor() {
        if (stone==null) return 0;
        return stone.getColor();
    }
    
    /**
     * A stone turns number display on only when its cached number is positive. A new object of a
     * known type replaces the previous one, and objects of other types are ignored.
     */
    public void addBoardObject(BoardObject obj){
        if (obj instanceof BoardSetup) {
            stone = (BoardSetup) obj;
            viewStoneNumber = stone.getCachedNumber()>0;
        }
        else if (obj instanceof BoardLabel) {
            label = (BoardLabel) obj;
        }
        else if (obj instanceof BoardMarkup) {
            symbol = (BoardMarkup) obj;
        }
        else if (obj instanceof BoardDimming) {
            dimming =(BoardDimming) obj;
        }
        else if (obj instanceof BoardTerritory) {
            territory = (BoardTerritory) obj;             
        }
    }
    
    public boolean isEmpty() {
        return stone == null && label ==  null && symbol ==  null && dimming ==  null &&
                territory ==  null && evaluation == null && autoLabel ==null;
    }
    
    /**
     * Compares by reference, not with equals, and doesn't look at the evaluation or auto label.
     */
    public boolean hasBoardObject(BoardObject obj) {
        return stone == obj || label ==  obj || symbol == obj || dimming == obj ||
                territory ==  obj ;
    }
    
    public boolean hasContent() {
        return stone != null || label != null || symbol != null;
    }
    
    public boolean hasText() {
        return (stone!=null && viewStoneNumber) || label != null || symbol != null 
                || autoLabel!= null || navigationLabel!=null;
    }
    
    public boolean isDimmed() {
        return (attributes & 1) != 0;
    }
    
    public boolean isViewed() {
        return (attributes & 2) != 0;
    }
    
    public boolean hasEvaluation() {
        return evaluation != null && (evaluation.getMoveEval() != null || evaluation.getPolicyEval() != null);
    }
    
    
    /**
     * Object.clone is shallow, so the copy shares its stone, label and other objects with the
     * original.
     */
    @Override
    public BoardItem clone() {
        try {
            return (BoardItem) super.clone();
        } catch (CloneNotSupportedException ex) { 
        }
        return null;
    }
    
    /**
     * A markup symbol wins; otherwise the auto label is mapped to a symbol code, and 0 means none.
     */
    public int getSymbolNro() {
        if (symbol != null) return symbol.getSymbol();
        String lbl = getAutoLabel();
        if (lbl != null) return  BoardCharSequence.autoText2Symbol(lbl);
        return 0;
    }
    
    /**
     * A non-empty explicit label wins. A one-character auto label that maps to a symbol gives
     * null, since it is drawn as that symbol rather than as text.
     */
    public String getLabelString() {
        String txt = label!=null ?label.getLabel():null;
        if (txt!=null && txt.length()>0) return txt;
        if (autoLabel !=null && autoLabel.length()==1 && BoardCharSequence.autoText2Symbol(autoLabel) > 0) 
                return null;
        return autoLabel;
    }
    
    public String getLabelNaviString() {
        String s = getLabelString();
        if (s!=null)  return s;
        return getNavigationLabel();
    }
    
    /**
     * Relative numbering subtracts offset, so cached number 57 with offset 50 gives 7, while
     * absolute numbering keeps 57. A missing or unnumbered stone gives 0.
     */
    public int getMoveNumber(int offset) {
        if (stone == null|| stone.getCachedNumber() == 0) return 0;
        return stone.getCachedNumber() - (isAbsStoneNumber() ? 0 : offset);
    }
}
