package alromex.gui.setting;

import java.awt.Font;
import java.awt.geom.AffineTransform;

/**
 * A font of the typography. The size given to {@link #derive(double)} is scaled by the size
 * multiplier, so that e.g. the fonts of long move numbers come out smaller than the label font
 * at the same size. The compression narrows the glyphs horizontally.
 */
public class FontInfo {

    private final Font font;

    private final double sizeMult;

    private final double compression;

    /**
     * @param family font family, e.g. Font.SANS_SERIF
     * @param style Font.PLAIN, Font.BOLD ...
     * @param sizeMult multiplier of the sizes given to derive
     * @param compression width of the glyphs relative to the normal width
     */
    public FontInfo(String family, int style, double sizeMult, double compression) {
        this(new Font(family, style, 12), sizeMult, compression);
    }

    private FontInfo(Font font, double sizeMult, double compression) {
        this.font = font;
        this.sizeMult = sizeMult;
        this.compression = compression;
    }

    public Font getFont() {
        return font;
    }

    public double getCompression() {
        return compression;
    }

    /**
     * This font at size times the size multiplier, with its compression.
     */
    public FontInfo derive(double size) {
        return derive(size, compression);
    }

    /**
     * This font at size times the size multiplier, narrowed to compression.
     */
    public FontInfo derive(double size, double compression) {
        Font f = font.deriveFont((float) (size * sizeMult))
                .deriveFont(AffineTransform.getScaleInstance(compression, 1.0));
        return new FontInfo(f, sizeMult, compression);
    }
}
