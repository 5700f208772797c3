package net.alromex.sgf.board;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;

/**
 * A label (LB); without text (null) it is an automatic label (L) that the diagram names.
 */
public class BoardLabel extends BoardObject {

    private @Getter @Setter String label;

    public BoardLabel() {
    }

    public BoardLabel(BoardPosition pos) {
        setPosition(pos);
    }

    public BoardLabel(BoardPosition pos, String label) {
        setPosition(pos);
        this.label = label;
    }

    @Override
    public String getType() {
        return "Label";
    }

    @Override
    public boolean includeThis(String sgfId) {
        return label != null ? "LB".equals(sgfId) : "L".equals(sgfId);
    }
}
