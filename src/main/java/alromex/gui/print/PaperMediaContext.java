package alromex.gui.print;

import alromex.export.GraphicsMediaContext;
import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.util.SavedSettings;

/**
 * Drawing on the Graphics2D of a printer page, set before each page. The printer scales, so the
 * sizes are not rounded to pixels.
 */
public class PaperMediaContext extends GraphicsMediaContext {
    public PaperMediaContext() {
        super(new PaperConfiguration(0));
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
