package alromex.gui.util;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener sending every kind of change to {@link #update(DocumentEvent)}.
 */
public abstract class SimpleDocumentListener implements DocumentListener {

    /**
     * Called on insert, remove and attribute changes alike.
     */
    public abstract void update(DocumentEvent e);

    @Override
    public void insertUpdate(DocumentEvent e) {
        update(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        update(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        update(e);
    }
}
