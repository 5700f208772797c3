package alromex.export;

import alromex.export.latex.LatexGeneration;
import alromex.export.latex.LatexMedia;
import alromex.export.svg.SVGMedia;

/**
 * The known media and document generations.
 */
public class MediaFactory {
    private static final MediaFactory factory = new MediaFactory();

    public static MediaFactory getFactory() {
        return factory;
    }

    /**
     * Media a diagram can be copied to the clipboard in.
     */
    public Media[] getClipboardMedia() {
        return new Media[]{SVGMedia.getSVGMedia(), LatexMedia.getLatexMedia()};
    }

    /**
     * Document generations, the default first.
     */
    public ExportGeneration[] getExportGeneration() {
        return new ExportGeneration[]{LatexGeneration.getLatexGeneration()};
    }

    /**
     * The generation of the id; the default generation for null or an unknown id.
     */
    public ExportGeneration getExportGenerationById(String id) {
        ExportGeneration[] gens = getExportGeneration();
        for (ExportGeneration gen : gens) {
            if (gen.getId().equals(id)) {
                return gen;
            }
        }
        return gens[0];
    }
}
