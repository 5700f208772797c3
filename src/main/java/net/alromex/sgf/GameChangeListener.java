/*
 * Listener interface for receiving GameChangeEvent objects, each with the changed Game as its
 * source.
 */
package net.alromex.sgf;

import java.util.EventListener;

public interface GameChangeListener extends EventListener {

    void gameModified(GameChangeEvent evt);
}
