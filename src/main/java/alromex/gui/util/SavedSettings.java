package alromex.gui.util;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.SettingStorage;

/**
 * A named group of options that can be stored. Each kind has getDefaultCount() initial
 * settings, built by createInitial(index); the index is kept as the default value, and reset()
 * returns to the options of that index.
 */
public abstract class SavedSettings implements Cloneable {

    private final int defaultValue;

    /**
     * Name shown to the user.
     */
    private @Getter @Setter String name = "";

    /**
     * Id the setting is looked up by.
     */
    private @Getter @Setter String id = "";

    protected SavedSettings(int inx) {
        defaultValue = inx;
    }

    /**
     * Index of the initial setting this one started from.
     */
    public int getDefaultValue() {
        return defaultValue;
    }

    /**
     * Number of initial settings of this kind.
     */
    public abstract int getDefaultCount();

    /**
     * The initial setting of index inx.
     */
    public abstract SavedSettings createInitial(int inx);

    /**
     * Restores the options of the initial setting; subclasses reset their own options and
     * set the name and the id.
     */
    public void reset() {
    }

    public void saveOptions(SettingStorage prop) {
        prop.setString("name", name);
        prop.setString("id", id);
    }

    /**
     * A missing key keeps the current value.
     */
    public void loadOptions(SettingStorage prop) {
        name = prop.getString("name", name);
        id = prop.getString("id", id);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
