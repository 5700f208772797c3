package alromex.export.latex;

import alromex.export.ExportConfiguration;
import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.export.svg.SVGMedia;
import alromex.gui.print.PrintContext;
import alromex.gui.util.SettingGroup;

/**
 * Export of games as a LaTeX document, with the diagrams as LaTeX text or as SVG files.
 */
public class LatexGeneration extends ExportGeneration {
    private static final LatexGeneration latexGeneration = new LatexGeneration();

    private final SettingGroup configuration = new SettingGroup(new LatexConfiguration(0));

    public static LatexGeneration getLatexGeneration() {
        return latexGeneration;
    }

    @Override
    public String getId() {
        return "Latex";
    }

    @Override
    public Media[] getExportMedia() {
        return new Media[] {LatexMedia.getLatexMedia(), SVGMedia.getSVGMedia()};
    }

    /**
     * The LaTeX document configurations; the default id is "Latex".
     */
    public SettingGroup getConfiguration() {
        return configuration;
    }

    /**
     * A new context writing a LaTeX document with the configuration.
     */
    public PrintContext createContext(ExportConfiguration conf) {
        return new LatexContext((LatexConfiguration) conf);
    }
}
