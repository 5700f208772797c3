package alromex.export;

import alromex.gui.util.SavedSettings;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.SettingStorage;

/**
 * A saved configuration of a media.
 */
public abstract class MediaConfiguration extends SavedSettings {
    /**
     * True when the media is made of pixels: sizes are then rounded to whole pixels. Reset sets
     * it; vector media set it off in their own reset.
     */
    private @Getter @Setter boolean raster = true;
    /**
     * Squeeze long move numbers with the font's compression so that they fit a stone.
     */
    private @Getter boolean compressFont = true;

    public MediaConfiguration(int inx) {
        super(inx);
    }

    @Override
    public void reset() {
        super.reset();
        raster = true;
        compressFont = true;
    }

    @Override
    public void saveOptions(SettingStorage prop) {
        prop.setBoolean("compressfont", compressFont);
        super.saveOptions(prop);
    }

    @Override
    public void loadOptions(SettingStorage prop) {
        compressFont = prop.isBoolean("compressfont", compressFont);
        super.loadOptions(prop);
    }

    public abstract Media getMedia();

    /**
     * File extension of the media files, without the dot.
     */
    public abstract String getDefaultExtension();

    /**
     * How a document generation embeds files of this media; null when it has no own way.
     */
    public String getEmbedTechnique(String generationId) {
        return null;
    }
}
