package alromex.export.latex;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.util.SettingGroup;

/**
 * Diagrams as LaTeX text for the igo or gnos package.
 */
public class LatexMedia extends Media {
    private static final LatexMedia latexMedia = new LatexMedia();

    private final SettingGroup configuration = new SettingGroup(new LatexMediaConfiguration(0));

    public static LatexMedia getLatexMedia() {
        return latexMedia;
    }

    @Override
    public String getId() {
        return "Latex";
    }

    /**
     * The LaTeX media configurations; the default id is "Latex".
     */
    @Override
    public SettingGroup getConfiguration() {
        return configuration;
    }

    @Override
    public MediaContext createContext(MediaConfiguration conf) {
        return new LatexMediaContext((LatexMediaConfiguration) conf);
    }

    /**
     * 8: the diagram text goes into the LaTeX document.
     */
    @Override
    public int getOutputOptions() {
        return 8;
    }

    /**
     * A new panel editing a LatexMediaConfiguration (the font package).
     */
    public LatexMediaPanel createOptionPanel() {
        return new LatexMediaPanel();
    }
}
