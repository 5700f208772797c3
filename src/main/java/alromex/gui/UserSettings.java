package alromex.gui;

import alromex.export.Media;
import alromex.export.MediaFactory;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.SettingGroup;
import alromex.gui.view.BoardOptions;
import alromex.gui.view.GraphicStyle;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.SettingStorage;
import net.alromex.sgf.view.DiagramGeneration;

/**
 * The user's settings of the editor: board options, graphic styles, diagram generations of the
 * view modes, editing options, the {@link GuiSettings}, and named numbers and cached strings.
 * They are read from a properties file in the user's home on first use and written back by
 * {@link #save()}; the file also holds the default typography, the SGF settings and the
 * configurations of the export media.
 */
public class UserSettings {

    /**
     * Options of editing.
     */
    @Getter @Setter
    public static class EditingSettings {
        /**
         * A new variation starts a new diagram.
         */
        private boolean insertDiagramtoVariation = false;
        /**
         * A move played where a continuation exists becomes a new variation.
         */
        private boolean insertMoveVariation = true;
        /**
         * Show the Hactar extension properties.
         */
        private boolean showHactarExtensions = false;
    }

    /**
     * Slots of {@link #getCachedString(int)}: 0 default file extension, 1 class of the look and
     * feel ("" is the platform default).
     */
    private static final int CACHED_STRING_COUNT = 2;

    private static UserSettings settings;

    private final @Getter GuiSettings guiSettings = new GuiSettings();

    private final @Getter BoardOptions boardOptions = new BoardOptions();

    private final @Getter EditingSettings editingSettings = new EditingSettings();

    /**
     * Styles 1 print, 2 clipboard, 3 export, at index style - 1.
     */
    private final GraphicStyle[] graphicStyles = {new GraphicStyle(), new GraphicStyle(), new GraphicStyle()};

    /**
     * Generations of the view modes 0 game and 1 print.
     */
    private final DiagramGeneration[] diagramGenerations = {
        new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_GAME),
        new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_PRINT_PREVIEW)};

    private final String[] cachedStrings = {".sgf", ""};

    private final TreeMap<String, Integer> integers = new TreeMap<>();

    /**
     * A change that takes effect only after a restart was made.
     */
    private @Setter boolean restartNeeded;

    UserSettings() {
    }

    /**
     * The settings, read from the store file at the first call.
     */
    public static synchronized UserSettings getSettings() {
        if (settings == null) {
            settings = new UserSettings();
            File file = getStoreFile();
            if (file.exists()) {
                try {
                    settings.load(file);
                } catch (IOException e) {
                    SGFUtil.logInternal("Cannot read settings " + file, e);
                }
            }
        }
        return settings;
    }

    /**
     * The store: .alromex/settings.properties in the user's home.
     */
    static File getStoreFile() {
        return new File(new File(System.getProperty("user.home"), ".alromex"), "settings.properties");
    }

    /**
     * Writes the settings to the store file.
     */
    public void save() throws IOException {
        File file = getStoreFile();
        file.getParentFile().mkdirs();
        save(file);
    }

    void save(File file) throws IOException {
        SettingStorage prop = new SettingStorage();
        saveOptions(prop);
        prop.store(file);
    }

    void load(File file) throws IOException {
        SettingStorage prop = new SettingStorage();
        prop.load(file);
        loadOptions(prop);
    }

    private void saveOptions(SettingStorage prop) {
        guiSettings.saveOptions(prop.getSubStorage("gui"));
        boardOptions.saveOptions(prop.getSubStorage("board"));
        for (int ct = 0; ct < graphicStyles.length; ct++) {
            graphicStyles[ct].saveOptions(prop.getSubStorage("style" + (ct + 1)));
        }
        prop.setBoolean("editing.insertDiagram", editingSettings.isInsertDiagramtoVariation());
        prop.setBoolean("editing.insertMoveVariation", editingSettings.isInsertMoveVariation());
        prop.setBoolean("editing.hactar", editingSettings.isShowHactarExtensions());
        for (int ct = 0; ct < diagramGenerations.length; ct++) {
            diagramGenerations[ct].saveElements("view" + ct, prop);
        }
        for (int ct = 0; ct < CACHED_STRING_COUNT; ct++) {
            prop.setString("cached" + ct, cachedStrings[ct]);
        }
        SettingStorage ints = prop.getSubStorage("integer");
        ints.setWordList("keys", integers.keySet());
        for (Map.Entry<String, Integer> e : integers.entrySet()) {
            ints.setInteger(e.getKey(), e.getValue());
        }
        TypographyCollection.getDefault().saveOptions(prop.getSubStorage("typography"));
        SGFSettings.getSGFSettings().saveOptions(prop.getSubStorage("sgf"));
        // The clipboard media are all the media.
        for (Media m : MediaFactory.getFactory().getClipboardMedia()) {
            SettingGroup group = m.getConfiguration();
            for (int ct = 0; ct < group.getSetting(0).getDefaultCount(); ct++) {
                group.getSetting(ct).saveOptions(prop.getSubStorage("media." + m.getId() + ct));
            }
        }
    }

    /**
     * A missing key keeps the current value.
     */
    private void loadOptions(SettingStorage prop) {
        guiSettings.loadOptions(prop.getSubStorage("gui"));
        boardOptions.loadOptions(prop.getSubStorage("board"));
        for (int ct = 0; ct < graphicStyles.length; ct++) {
            graphicStyles[ct].loadOptions(prop.getSubStorage("style" + (ct + 1)));
        }
        editingSettings.setInsertDiagramtoVariation(
                prop.isBoolean("editing.insertDiagram", editingSettings.isInsertDiagramtoVariation()));
        editingSettings.setInsertMoveVariation(
                prop.isBoolean("editing.insertMoveVariation", editingSettings.isInsertMoveVariation()));
        editingSettings.setShowHactarExtensions(
                prop.isBoolean("editing.hactar", editingSettings.isShowHactarExtensions()));
        for (int ct = 0; ct < diagramGenerations.length; ct++) {
            diagramGenerations[ct].loadElements("view" + ct, prop);
        }
        for (int ct = 0; ct < CACHED_STRING_COUNT; ct++) {
            cachedStrings[ct] = prop.getString("cached" + ct, cachedStrings[ct]);
        }
        SettingStorage ints = prop.getSubStorage("integer");
        for (String key : ints.getWordList("keys", Set.of())) {
            Integer v = ints.getInteger(key, null);
            if (v != null) {
                integers.put(key, v);
            }
        }
        TypographyCollection.getDefault().loadOptions(prop.getSubStorage("typography"));
        SGFSettings.getSGFSettings().loadOptions(prop.getSubStorage("sgf"));
        for (Media m : MediaFactory.getFactory().getClipboardMedia()) {
            SettingGroup group = m.getConfiguration();
            for (int ct = 0; ct < group.getSetting(0).getDefaultCount(); ct++) {
                group.getSetting(ct).loadOptions(prop.getSubStorage("media." + m.getId() + ct));
            }
        }
    }

    /**
     * Tells the listeners of the board options that they have changed.
     */
    public void fireBoardOptionsChange() {
        boardOptions.fireSettingChange();
    }

    /**
     * @param style 1 print, 2 clipboard, 3 export
     */
    public GraphicStyle getGraphicStyle(int style) {
        return graphicStyles[style - 1];
    }

    /**
     * @param mode 0 game, 1 print
     */
    public DiagramGeneration getDiagramGeneration(int mode) {
        return diagramGenerations[mode];
    }

    /**
     * The number stored under key, dflt when there is none.
     */
    public int getInteger(String key, int dflt) {
        Integer v = integers.get(key);
        return v != null ? v : dflt;
    }

    public void setInteger(String key, int value) {
        integers.put(key, value);
    }

    /**
     * @param inx 0 default file extension, 1 class of the look and feel
     */
    public String getCachedString(int inx) {
        return cachedStrings[inx];
    }

    public void setCachedString(int inx, String value) {
        cachedStrings[inx] = value;
    }
}
