package alromex.export;

import alromex.gui.util.SavedSettings;

/**
 * A saved configuration of a document generation.
 */
public abstract class ExportConfiguration extends SavedSettings {

    public ExportConfiguration(int inx) {
        super(inx);
    }

    public abstract ExportGeneration getExportGeneration();

    /**
     * File extension of the document, without the dot.
     */
    public abstract String getDefaultExtension();
}
