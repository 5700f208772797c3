package alromex.gui.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Supersampled drawing surface for antialiased small shapes. One draws through
 * {@link #getGraphics()} in target units; the surface holds mult pixels per unit.
 * {@link #getLowPassImage()} averages each mult x mult block into one target pixel, and
 * {@link #drawImage(Graphics2D)} puts that result at the origin of a target graphics.
 * The width and height are those of the supersampled surface for both images, so a cached
 * filtered image can be checked against the size it was drawn at.
 */
public class LowPassImage {

    private final int width;

    private final int height;

    /**
     * Image pixels per target pixel: the supersampling factor before filtering, 1 after.
     */
    private final int mult;

    private final BufferedImage image;

    /**
     * @param w target width in pixels
     * @param h target height in pixels
     * @param imageType a BufferedImage type, e.g. BufferedImage.TYPE_INT_ARGB (2)
     * @param mult supersampling factor
     */
    public LowPassImage(int w, int h, int imageType, int mult) {
        this(w * mult, h * mult, mult, new BufferedImage(w * mult, h * mult, imageType));
    }

    private LowPassImage(int width, int height, int mult, BufferedImage image) {
        this.width = width;
        this.height = height;
        this.mult = mult;
        this.image = image;
    }

    /**
     * Graphics of the supersampled surface, scaled so that one unit is one target pixel.
     */
    public Graphics getGraphics() {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.scale(mult, mult);
        return g;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The surface reduced to target size, each pixel the alpha weighted mean of its block.
     */
    public LowPassImage getLowPassImage() {
        int tw = width / mult;
        int th = height / mult;
        BufferedImage out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_ARGB);
        int n = mult * mult;
        for (int y = 0; y < th; y++) {
            for (int x = 0; x < tw; x++) {
                long a = 0;
                long r = 0;
                long gr = 0;
                long b = 0;
                for (int sy = 0; sy < mult; sy++) {
                    for (int sx = 0; sx < mult; sx++) {
                        int p = image.getRGB(x * mult + sx, y * mult + sy);
                        int pa = p >>> 24;
                        a += pa;
                        r += pa * ((p >> 16) & 0xff);
                        gr += pa * ((p >> 8) & 0xff);
                        b += pa * (p & 0xff);
                    }
                }
                if (a > 0) {
                    out.setRGB(x, y, (int) (a / n) << 24 | (int) (r / a) << 16 | (int) (gr / a) << 8 | (int) (b / a));
                }
            }
        }
        return new LowPassImage(width, height, 1, out);
    }

    /**
     * Draws the image at target size with its top left corner at the origin of g.
     */
    public void drawImage(Graphics2D g) {
        g.drawImage(image, 0, 0, image.getWidth() / mult, image.getHeight() / mult, null);
    }
}
