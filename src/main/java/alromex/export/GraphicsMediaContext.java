package alromex.export;

import java.awt.Graphics2D;

import lombok.Setter;

/**
 * Drawing on a Graphics2D owned by someone else (a component being painted, a printer page),
 * set before each paint; without one it only measures. Nothing is kept or copied.
 */
public class GraphicsMediaContext extends MediaContext {
    /**
     * The graphics drawn on; null while laying out.
     */
    private @Setter Graphics2D graphics;

    public GraphicsMediaContext(MediaConfiguration conf) {
        super(conf);
    }

    /**
     * No media of the export lists these pictures.
     */
    @Override
    public Media getMedia() {
        return null;
    }

    /**
     * The pictures are not copied.
     */
    @Override
    public void addClipboardData(Selection sel) {
    }

    /**
     * The graphics are already there.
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
}
