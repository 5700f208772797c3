package alromex.gui.view;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.Selection;
import alromex.gui.GuiSettings;
import alromex.gui.util.SavedSettings;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Game;
import net.alromex.sgf.view.Diagram;

/**
 * Metrics drawing board objects as icons of the size {@link GuiSettings#getMoveIconSize()}.
 * There is one for each screen. Changes of the typography and of the board options are told to
 * its listeners.
 */
public class CachedBoardMetrics extends BoardMetrics {
    private static final HashMap<GraphicsConfiguration, CachedBoardMetrics> cache = new HashMap<>();
    private final ImageContext context;
    /**
     * Icon size the metrics are laid out for; 0 when they must be laid out again.
     */
    private int size = 0;

    private CachedBoardMetrics(GraphicsConfiguration gc) {
        context = new ImageContext(gc);
        Diagram d = new Diagram();
        d.setGameConf(new Game(1, 1));
        setDiagram(d);
        getBoardOptions().addSettingChangeListener(settingListener);
    }

    /**
     * The metrics for the screen of the component; null while it is not shown on one.
     */
    public static CachedBoardMetrics getIconRenderMetrics(Component c) {
        GraphicsConfiguration gc = c.getGraphicsConfiguration();
        if (gc == null) {
            return null;
        }
        return cache.computeIfAbsent(gc, CachedBoardMetrics::new);
    }

    /**
     * The next icon is laid out with the new settings.
     */
    @Override
    void updateSettings() {
        super.updateSettings();
        size = 0;
    }

    /**
     * An icon of the object as shown on the board, alone on its point.
     *
     * @param numOffset subtracted from move numbers shown
     */
    public Icon getObjectIcon(BoardObject obj, int numOffset) {
        int iconSize = GuiSettings.getGuiSettings().getMoveIconSize();
        if (iconSize != size) {
            size = iconSize;
            getStyle().setGridSize(size);
            updateDerived(context, true);
        }
        BoardItem item = new BoardItem();
        item.addBoardObject(obj);
        context.startPaint(size, size);
        paintItem(item, numOffset, null, context, size / 2.0, size / 2.0);
        context.endPaint();
        return new ImageIcon(context.getImage());
    }

    /**
     * A raster media context painting into an image, made by startPaint. The image is
     * compatible with a screen when one is given.
     */
    static class ImageContext extends MediaContext {
        private final GraphicsConfiguration gc;
        private BufferedImage image;
        private Graphics2D graphics;

        ImageContext(GraphicsConfiguration gc) {
            super(new ImageConfiguration(0));
            this.gc = gc;
        }

        /**
         * No media lists pictures made this way.
         */
        @Override
        public Media getMedia() {
            return null;
        }

        BufferedImage getImage() {
            return image;
        }

        @Override
        public void addClipboardData(Selection sel) {
            sel.addFlavor(DataFlavor.imageFlavor, image);
        }

        /**
         * A transparent image of w x h pixels, rounded up.
         */
        @Override
        public void startPaint(double w, double h) {
            int iw = (int) Math.ceil(w);
            int ih = (int) Math.ceil(h);
            image = gc != null ? gc.createCompatibleImage(iw, ih, Transparency.TRANSLUCENT)
                    : new BufferedImage(iw, ih, BufferedImage.TYPE_INT_ARGB);
            graphics = image.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }

        @Override
        public Graphics2D getGraphics2D() {
            return graphics;
        }

        @Override
        public void endPaint() {
            graphics.dispose();
            graphics = null;
        }

        @Override
        public void deletePaint() {
            image = null;
        }
    }

    /**
     * The one configuration of pictures in images, and of the screen.
     */
    public static class ImageConfiguration extends MediaConfiguration {
        public ImageConfiguration(int inx) {
            super(inx);
            reset();
        }

        @Override
        public Media getMedia() {
            return null;
        }

        @Override
        public String getDefaultExtension() {
            return "png";
        }

        @Override
        public int getDefaultCount() {
            return 1;
        }

        @Override
        public SavedSettings createInitial(int inx) {
            return new ImageConfiguration(inx);
        }
    }
}
