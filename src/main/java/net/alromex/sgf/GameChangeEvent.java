package net.alromex.sgf;

import java.util.EventObject;

/**
 * A committed edit, undo or redo of a game; the source is the Game.
 */
public class GameChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public GameChangeEvent(Game source) {
        super(source);
    }
}
