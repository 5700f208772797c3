package alromex.gui.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

/**
 * Forwards property changes to a target held weakly, so that registering the target on a long
 * lived source does not keep it alive. The first event after the target has been collected
 * removes this listener from the source, through the source's
 * removePropertyChangeListener(PropertyChangeListener).
 */
public class WeakPropertyChangeListener implements PropertyChangeListener {

    private final WeakReference<PropertyChangeListener> target;

    private final Object source;

    /**
     * @param target the listener to forward to
     * @param source the object this listener is registered on
     */
    public WeakPropertyChangeListener(PropertyChangeListener target, Object source) {
        this.target = new WeakReference<>(target);
        this.source = source;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        PropertyChangeListener t = target.get();
        if (t != null) {
            t.propertyChange(evt);
            return;
        }
        try {
            source.getClass().getMethod("removePropertyChangeListener", PropertyChangeListener.class)
                    .invoke(source, this);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Cannot remove listener from " + source.getClass().getName(), e);
        }
    }
}
