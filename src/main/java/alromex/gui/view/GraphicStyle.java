package alromex.gui.view;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.SettingStorage;

/**
 * How diagrams are drawn for one use: print, clipboard or export.
 */
@Getter
@Setter
public class GraphicStyle {
    /**
     * Size of a board point in points when the diagram is not fitted to an area.
     */
    private double gridSize = 20.0;
    /**
     * Black and white diagram: the board is not filled and white stones are outlined.
     */
    private boolean bwDiagram = false;
    /**
     * Leave the diagram margins of the typography around the picture.
     */
    private boolean useMargins = true;
    /**
     * Id of the document generation of exports; null for the default one.
     */
    private String generation;
    /**
     * Ids of the media used; null for all of them.
     */
    private Set<String> activeFormats;

    public boolean isActiveFormat(String mediaId) {
        return activeFormats == null || activeFormats.contains(mediaId);
    }

    public void saveOptions(SettingStorage prop) {
        prop.setString("gridsize", Double.toString(gridSize));
        prop.setBoolean("bw", bwDiagram);
        prop.setBoolean("margins", useMargins);
        prop.setString("generation", generation);
        if (activeFormats == null) {
            prop.setString("formats", null);
        } else {
            prop.setWordList("formats", activeFormats);
        }
    }

    /**
     * Missing keys keep the current values.
     */
    public void loadOptions(SettingStorage prop) {
        gridSize = Double.parseDouble(prop.getString("gridsize", Double.toString(gridSize)));
        bwDiagram = prop.isBoolean("bw", bwDiagram);
        useMargins = prop.isBoolean("margins", useMargins);
        generation = prop.getString("generation", generation);
        Collection<String> formats = prop.getWordList("formats", activeFormats);
        activeFormats = formats == null ? null : new HashSet<>(formats);
    }
}
