package alromex.gui.setting;

import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import lombok.Getter;

import net.alromex.sgf.SettingStorage;

/**
 * Fonts, sizes and margins of the areas of a diagram: the board, the title, the exceptions and
 * the coordinates. Sizes are multiples of the move size.
 */
@Getter
public class Typography {

    private final TypoBoardSettings boardAreaSettings = new TypoBoardSettings(this);

    private final TypoDiagramSettings diagramSettings = new TypoDiagramSettings();

    private final TypoExceptionSettings exceptionAreaSettings = new TypoExceptionSettings();

    private final TypoTitleSettings titleAreaSettings = new TypoTitleSettings();

    private final TypoCoordSettings xCoordAreaSettings = new TypoCoordSettings();

    private final TypoCoordSettings yCoordAreaSettings = new TypoCoordSettings();

    /**
     * Held weakly: every BoardMetrics registers on the shared default typography and is never
     * removed, so the listener lives as long as its holder keeps it.
     */
    @Getter(lombok.AccessLevel.NONE)
    private final Set<SettingChangeListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * The listener must stay referenced by its holder, see above.
     */
    public synchronized void addSettingChangeListener(SettingChangeListener l) {
        listeners.add(l);
    }

    public synchronized void removeSettingChangeListener(SettingChangeListener l) {
        listeners.remove(l);
    }

    /**
     * Tells the listeners that a setting of source has changed.
     */
    void fireSettingChange(Object source) {
        ArrayList<SettingChangeListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        SettingChangeEvent e = new SettingChangeEvent(source);
        for (SettingChangeListener l : copy) {
            l.settingChanged(e);
        }
    }

    public void saveOptions(SettingStorage prop) {
        boardAreaSettings.saveOptions(prop.getSubStorage("board"));
    }

    /**
     * A missing key keeps the current value.
     */
    public void loadOptions(SettingStorage prop) {
        boardAreaSettings.loadOptions(prop.getSubStorage("board"));
    }
}
