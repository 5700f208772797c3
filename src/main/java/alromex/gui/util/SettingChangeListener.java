package alromex.gui.util;

import java.util.EventListener;

/**
 * Listener of setting changes.
 */
public interface SettingChangeListener extends EventListener {

    void settingChanged(SettingChangeEvent e);
}
