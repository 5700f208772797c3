/*
 * Holds LaTeX export settings on top of the base export configuration: a flag for drawing stone
 * references as graphics, plus a prefix and a suffix string for diagram titles. The constructor
 * calls reset, which restores the base defaults, clears both title strings and sets a localized
 * name and an id from the default index. Of these three fields, only the graphics flag is written
 * and read by saveOptions and loadOptions, each of which then delegates to the base class.
 */
package alromex.export.latex;

import alromex.export.ExportConfiguration;
import alromex.export.ExportGeneration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.SettingStorage;

/**
 * Configuration for latex export.
 */
public class LatexConfiguration extends ExportConfiguration {
    
    /**
     * If true, a reference to a stone whose move number is shown
     * in the view is written as graphic.
     */
    private @Getter @Setter boolean graphicReferences = false;
    
    /**
     * Diagram title begin string
     */
    private @Getter @Setter String diagramTitlePre = "";
    
    /**
     * Diagram title end string
     */
    private @Getter @Setter String diagramTitlePost = "";
    
    /**
     * Pixel size.
     * @return pixel size
     */
    public static float getPixelSize() {
        return 1.3888888F;
    }

    @Override
    public ExportGeneration getExportGeneration() {
        return LatexGeneration.getLatexGeneration();
    }
    
    @Override
    public void reset() {
        super.reset();
        diagramTitlePre = "";
        diagramTitlePost = "";
        // Index 0 gets the default caption and the id "Latex"; any other index, such as 2, gets
        // the numbered caption followed by "2" and the id "Latex 2", with a space.
        switch (getDefaultValue()) {
            case 0 : 
                setName(Utilities.getString("alromex/text/FormatText", "LATEX_CONF_DEF_CAP"));
                setId("Latex");
                break;
            default:
                setName(Utilities.getString("alromex/text/FormatText", "LATEX_CONF_CAP")+getDefaultValue());
                setId("Latex " + getDefaultValue());
                break;
        }
    }

    public LatexConfiguration(int inx) {
        super(inx);
        // Runs after the field initializers, so the name and id it sets come from getDefaultValue
        // rather than being overwritten by them.
        reset();
    }
    
    @Override
    public void saveOptions(SettingStorage prop) {
        prop.setBoolean("graphics.usemoveref", graphicReferences);
        super.saveOptions(prop);
    }
    
    @Override
    public void loadOptions(final SettingStorage prop) {
        // The current value is the fallback, so an absent key leaves the flag unchanged.
        graphicReferences = prop.isBoolean("graphics.usemoveref", graphicReferences);
        super.loadOptions(prop);
    }

    @Override
    public SavedSettings createInitial(int inx) {
        // Factory used to create a fresh settings entry of this type for a given index.
        return new LatexConfiguration(inx);
    }

    @Override
    public String getDefaultExtension() {
        return "tex";
    }

    @Override
    public int getDefaultCount() {
        return 1;
    }
}
