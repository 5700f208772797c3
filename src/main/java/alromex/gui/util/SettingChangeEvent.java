package alromex.gui.util;

import java.util.EventObject;

/**
 * Tells that a setting of the source has changed.
 */
public class SettingChangeEvent extends EventObject {

    public SettingChangeEvent(Object source) {
        super(source);
    }
}
