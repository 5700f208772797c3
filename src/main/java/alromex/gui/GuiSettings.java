/*
 * Holds the editor's window, file and analysis options as plain fields, with accessors generated
 * by Lombok. Only the single-instance and widescreen flags have hand-written setters, which notify
 * the listeners registered through the add and remove methods. saveOptions writes every field
 * under its own key into a SettingStorage, and loadOptions reads the same keys back, with the
 * current value as the default. Because loadOptions goes through the notifying setters for those
 * two flags, listeners added before loading hear the loaded values.
 */
package alromex.gui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.SettingStorage;

/**
 * Options of the editor windows, the files and the analysis engine. The single instance is
 * kept by {@link UserSettings} and stored with it.
 */
@Getter @Setter
public class GuiSettings {

    /**
     * Kept out of the generated accessors so that callers reach it only through the listener
     * methods below; events name this object as their source.
     */
    @Getter(lombok.AccessLevel.NONE) @Setter(lombok.AccessLevel.NONE)
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * Open every file in one process; fires "useSingleInstance".
     */
    @Setter(lombok.AccessLevel.NONE)
    private boolean useSingleInstance = false;

    /**
     * Exceptions below the comments rather than below the board; fires "widescreenOptimized".
     */
    @Setter(lombok.AccessLevel.NONE)
    private boolean wideScreenOptimized = false;

    /**
     * View mode of a new window: 0 game, 1 print.
     */
    private int defaultViewMode = 0;

    private boolean smallIcon = false;

    /**
     * Size of the stone icons of the status panel.
     */
    private int moveIconSize = 22;

    private boolean saveBackup = true;

    private boolean noTempHistory = false;

    private boolean archiveTemp = false;

    private String archiveDirectory = "";

    private boolean enableAnalysis = false;

    private String analysisPath = "katago";

    private String analysisConfig = "";

    private String analysisNetwork = "";

    private int analysisIterations = 20000;

    private int initialIterations = 20;

    private int areaIterations = 1000;

    /**
     * Package-private, so instances are made only inside this package, such as the one
     * UserSettings holds and returns.
     */
    GuiSettings() {
    }

    /**
     * The instance of {@link UserSettings#getSettings()}.
     */
    public static GuiSettings getGuiSettings() {
        // The first call makes UserSettings read its store file, so this can touch the disk once.
        return UserSettings.getSettings().getGuiSettings();
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    public void setUseSingleInstance(boolean use) {
        boolean old = useSingleInstance;
        useSingleInstance = use;
        // PropertyChangeSupport sends no event when the old and new values are equal, so setting
        // false while already false notifies nobody.
        support.firePropertyChange("useSingleInstance", old, use);
    }

    public void setWideScreenOptimized(boolean wide) {
        boolean old = wideScreenOptimized;
        wideScreenOptimized = wide;
        // Listeners must match the name "widescreenOptimized", whose lower-case s differs from the
        // field name.
        support.firePropertyChange("widescreenOptimized", old, wide);
    }

    /**
     * Several keys differ from the field names, such as "widescreen" for wideScreenOptimized and
     * "viewMode" for defaultViewMode, and loadOptions must read exactly these keys.
     */
    void saveOptions(SettingStorage prop) {
        prop.setBoolean("singleInstance", useSingleInstance);
        prop.setBoolean("widescreen", wideScreenOptimized);
        prop.setInteger("viewMode", defaultViewMode);
        prop.setBoolean("smallIcon", smallIcon);
        prop.setInteger("moveIconSize", moveIconSize);
        prop.setBoolean("saveBackup", saveBackup);
        prop.setBoolean("noTempHistory", noTempHistory);
        prop.setBoolean("archiveTemp", archiveTemp);
        prop.setString("archiveDirectory", archiveDirectory);
        prop.setBoolean("analysis.enable", enableAnalysis);
        prop.setString("analysis.path", analysisPath);
        prop.setString("analysis.config", analysisConfig);
        prop.setString("analysis.network", analysisNetwork);
        prop.setInteger("analysis.iterations", analysisIterations);
        prop.setInteger("analysis.initialIterations", initialIterations);
        prop.setInteger("analysis.areaIterations", areaIterations);
    }

    /**
     * A missing key keeps the current value.
     */
    void loadOptions(SettingStorage prop) {
        // The setter is used instead of a plain assignment so that a changed flag reaches the
        // listeners. An unchanged flag sends nothing.
        setUseSingleInstance(prop.isBoolean("singleInstance", useSingleInstance));
        setWideScreenOptimized(prop.isBoolean("widescreen", wideScreenOptimized));
        // A missing key returns the current field value, so this assignment leaves the field as it
        // was.
        defaultViewMode = prop.getInteger("viewMode", defaultViewMode);
        smallIcon = prop.isBoolean("smallIcon", smallIcon);
        moveIconSize = prop.getInteger("moveIconSize", moveIconSize);
        saveBackup = prop.isBoolean("saveBackup", saveBackup);
        noTempHistory = prop.isBoolean("noTempHistory", noTempHistory);
        archiveTemp = prop.isBoolean("archiveTemp", archiveTemp);
        archiveDirectory = prop.getString("archiveDirectory", archiveDirectory);
        enableAnalysis = prop.isBoolean("analysis.enable", enableAnalysis);
        analysisPath = prop.getString("analysis.path", analysisPath);
        analysisConfig = prop.getString("analysis.config", analysisConfig);
        analysisNetwork = prop.getString("analysis.network", analysisNetwork);
        analysisIterations = prop.getInteger("analysis.iterations", analysisIterations);
        initialIterations = prop.getInteger("analysis.initialIterations", initialIterations);
        areaIterations = prop.getInteger("analysis.areaIterations", areaIterations);
    }
}
