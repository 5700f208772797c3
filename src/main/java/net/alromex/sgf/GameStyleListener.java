package net.alromex.sgf;

import java.util.EventListener;

/**
 * Told when the variation style of a game changes.
 */
public interface GameStyleListener extends EventListener {

    void gameStyleChange();
}
