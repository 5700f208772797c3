package alromex.gui.view;

import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.SettingStorage;
import net.alromex.sgf.view.BoardCharSequence;

/**
 * The user's options for showing the board. Changes are told to the listeners by
 * {@link #fireSettingChange()}, once the changes are done.
 */
@Getter
@Setter
public class BoardOptions {
    /**
     * Auto-label style, one of BoardCharSequence.STYLE_*.
     */
    private int autoLabelStyle = BoardCharSequence.STYLE_UPPERCASE;
    /**
     * Coordinates as numbers on both sides.
     */
    private boolean coordinateJapanese = false;
    /**
     * Exceptions of moves on the same point (ko) are combined.
     */
    private boolean combineKo = true;
    /**
     * Exceptions combined: 0 never, 1 with the previous one on the line, 2 with any on the line,
     * 3 with any later one.
     */
    private int combineExceptionsStyle = 2;
    /**
     * Hoshi points: 0 on every board, 1 only on square 9, 13 and 19 boards, 2 never.
     */
    private int hoshiRule = 0;
    /**
     * Line of the corner hoshi on 13 boards.
     */
    private int hoshi13Location = 4;
    /**
     * Hoshi count on 13 boards: 9 or more all, 5 to 8 corners and centre, less corners only.
     */
    private int hoshi13Count = 5;
    /**
     * Hoshi count on boards up to 9, as for 13.
     */
    private int hoshi9Count = 5;

    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private final List<SettingChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addSettingChangeListener(SettingChangeListener l) {
        listeners.add(l);
    }

    public void removeSettingChangeListener(SettingChangeListener l) {
        listeners.remove(l);
    }

    public void fireSettingChange() {
        SettingChangeEvent e = new SettingChangeEvent(this);
        for (SettingChangeListener l : listeners) {
            l.settingChanged(e);
        }
    }

    public void saveOptions(SettingStorage prop) {
        prop.setInteger("autolabel", autoLabelStyle);
        prop.setBoolean("japanesecoord", coordinateJapanese);
        prop.setBoolean("combineko", combineKo);
        prop.setInteger("combineexceptions", combineExceptionsStyle);
        prop.setInteger("hoshirule", hoshiRule);
        prop.setInteger("hoshi13location", hoshi13Location);
        prop.setInteger("hoshi13count", hoshi13Count);
        prop.setInteger("hoshi9count", hoshi9Count);
    }

    /**
     * Missing keys keep the current values.
     */
    public void loadOptions(SettingStorage prop) {
        autoLabelStyle = prop.getInteger("autolabel", autoLabelStyle);
        coordinateJapanese = prop.isBoolean("japanesecoord", coordinateJapanese);
        combineKo = prop.isBoolean("combineko", combineKo);
        combineExceptionsStyle = prop.getInteger("combineexceptions", combineExceptionsStyle);
        hoshiRule = prop.getInteger("hoshirule", hoshiRule);
        hoshi13Location = prop.getInteger("hoshi13location", hoshi13Location);
        hoshi13Count = prop.getInteger("hoshi13count", hoshi13Count);
        hoshi9Count = prop.getInteger("hoshi9count", hoshi9Count);
    }
}
