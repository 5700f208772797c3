package net.alromex.sgf.board;

import net.alromex.sgf.BoardObject;

/**
 * An arrow shown on the diagram, at its position.
 */
public class BoardArrow extends BoardObject {

    @Override
    public String getType() {
        return "Arrow";
    }

    @Override
    public boolean includeThis(String sgfId) {
        return "AR".equals(sgfId);
    }
}
