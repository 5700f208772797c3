package alromex.export;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.util.ArrayList;

/**
 * A text broken into lines that fit a width. Line heights are those of the font (ascent,
 * descent and leading); the spacing above, between and below the lines is given as multiples of
 * the height of the neighbouring line.
 */
public class WrappedText {
    private final ArrayList<TextLayout> lines = new ArrayList<>();
    private double topSpacing;
    private double extraSpacing;
    private double bottomSpacing;

    /**
     * @param text  non-empty text
     * @param width wrapping width; a word longer than it is broken inside
     */
    public WrappedText(FontRenderContext frc, String text, Font font, double width) {
        AttributedString as = new AttributedString(text);
        as.addAttribute(TextAttribute.FONT, font);
        LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), frc);
        while (lbm.getPosition() < text.length()) {
            lines.add(lbm.nextLayout((float) width));
        }
    }

    /**
     * @param top    space above the first line, times its height
     * @param extra  space after each line but the last, times that line's height
     * @param bottom space below the last line, times its height
     */
    public void setLineSpacing(double top, double extra, double bottom) {
        topSpacing = top;
        extraSpacing = extra;
        bottomSpacing = bottom;
    }

    private static double lineHeight(TextLayout tl) {
        return tl.getAscent() + tl.getDescent() + tl.getLeading();
    }

    /**
     * Total height with the spacing. Lines of 12 and 14 with top 0.5, extra 0.2 and bottom 0.5
     * give 6 + 12 + 2.4 + 14 + 7 = 41.4.
     */
    public double getHeight() {
        double h = 0;
        for (int ct = 0; ct < lines.size(); ct++) {
            double lh = lineHeight(lines.get(ct));
            h += lh;
            if (ct == 0) {
                h += topSpacing * lh;
            }
            if (ct < lines.size() - 1) {
                h += extraSpacing * lh;
            } else {
                h += bottomSpacing * lh;
            }
        }
        return h;
    }

    /**
     * Draws the lines from the top y downwards. Each line starts at x minus align times its
     * width: align 0 puts the lines right of x, 0.5 centres them on x, 1 ends them at x.
     */
    public void draw(Graphics2D g, double x, double y, double align) {
        double ly = y;
        for (int ct = 0; ct < lines.size(); ct++) {
            TextLayout tl = lines.get(ct);
            double lh = lineHeight(tl);
            if (ct == 0) {
                ly += topSpacing * lh;
            }
            tl.draw(g, (float) (x - align * tl.getVisibleAdvance()), (float) (ly + tl.getAscent()));
            ly += lh + extraSpacing * lh;
        }
    }
}
