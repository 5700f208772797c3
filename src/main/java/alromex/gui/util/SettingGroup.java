package alromex.gui.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one kind, starting with the initial settings of that kind.
 */
public class SettingGroup {

    private final List<SavedSettings> settings = new ArrayList<>();

    private final String defaultId;

    /**
     * Fills the group with initial.createInitial(0 .. getDefaultCount()-1); the first is the
     * default.
     */
    public SettingGroup(SavedSettings initial) {
        for (int ct = 0; ct < initial.getDefaultCount(); ct++) {
            settings.add(initial.createInitial(ct));
        }
        defaultId = settings.get(0).getId();
    }

    /**
     * Index of the setting with the id, -1 when there is none.
     */
    public int getById(String id) {
        for (int ct = 0; ct < settings.size(); ct++) {
            if (settings.get(ct).getId().equals(id)) {
                return ct;
            }
        }
        return -1;
    }

    public String getDefaultId() {
        return defaultId;
    }

    public SavedSettings getSetting(int inx) {
        return settings.get(inx);
    }
}
