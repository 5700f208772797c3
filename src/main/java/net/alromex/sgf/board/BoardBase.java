package net.alromex.sgf.board;

import java.io.Serializable;

/**
 * Base of everything kept in a node's board-object lists.
 */
public abstract class BoardBase implements Cloneable, Serializable {

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
