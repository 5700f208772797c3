package alromex.gui.print;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.Selection;
import alromex.gui.util.SavedSettings;

import java.awt.Graphics2D;

import lombok.Setter;

/**
 * Drawing on the Graphics2D of a printer page, set before each page; without one it only
 * measures. The printer scales, so the sizes are not rounded to pixels.
 */
public class PaperMediaContext extends MediaContext {
    /**
     * The page drawn on; null while laying out.
     */
    private @Setter Graphics2D graphics;

    public PaperMediaContext() {
        super(new PaperConfiguration(0));
    }

    /**
     * No media lists printed pages.
     */
    @Override
    public Media getMedia() {
        return null;
    }

    /**
     * Pages are not copied.
     */
    @Override
    public void addClipboardData(Selection sel) {
    }

    /**
     * The page is already there.
     */
    @Override
    public void startPaint(double w, double h) {
    }

    @Override
    public Graphics2D getGraphics2D() {
        return graphics;
    }

    @Override
    public void endPaint() {
    }

    @Override
    public void deletePaint() {
    }

    /**
     * The one configuration of printed pages: vector drawing.
     */
    static class PaperConfiguration extends MediaConfiguration {
        PaperConfiguration(int inx) {
            super(inx);
            reset();
        }

        @Override
        public void reset() {
            super.reset();
            setRaster(false);
        }

        @Override
        public Media getMedia() {
            return null;
        }

        @Override
        public String getDefaultExtension() {
            return "ps";
        }

        @Override
        public int getDefaultCount() {
            return 1;
        }

        @Override
        public SavedSettings createInitial(int inx) {
            return new PaperConfiguration(inx);
        }
    }
}
