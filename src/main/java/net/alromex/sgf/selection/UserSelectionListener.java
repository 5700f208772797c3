/*
 * Called by UserSelection.fireUserSelectionModified with an event whose source is the selection.
 */
package net.alromex.sgf.selection;

import java.util.EventListener;

public interface UserSelectionListener extends EventListener {

    void selectionModified(UserSelectionEvent evt);
}
