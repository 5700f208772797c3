package net.alromex.sgf;

import java.util.EventObject;

/**
 * The user ended the current editing action.
 */
public class StopEditEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public StopEditEvent(Object source) {
        super(source);
    }
}
