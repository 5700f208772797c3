package alromex.gui.setting;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

import lombok.Getter;

import net.alromex.sgf.SettingStorage;

/**
 * Typography of the board area. Sizes are multiples of the move size, except the absolute
 * widths of {@link Metrics}.
 */
@Getter
public class TypoBoardSettings {

    /**
     * Key of the board colour in {@link #setSettingValue(String, Object)} and in the store.
     */
    public static final String BOARD_COLOR = "BOARD_COLOR";

    /**
     * Line and stone measures of one kind of media, in points or pixels.
     */
    public static class Metrics {
        /**
         * Stone size relative to the standard size.
         */
        public double moveSizeMult;
        /**
         * Added to the move size for black stones, so that they look as large as white stones
         * with their outline.
         */
        public double whiteWidth;
        /**
         * Multiplier of the width of the symbol lines.
         */
        public double symbolWidthMult;
        /**
         * Diameter of the hoshi points.
         */
        public double hcWidth;
        public BasicStroke borderStroke;
        public BasicStroke lineStroke;
        /**
         * Outline of the white stones.
         */
        public BasicStroke whiteStroke;

        Metrics(double whiteWidth, double hcWidth, float border, float line, float white) {
            moveSizeMult = 1.0;
            this.whiteWidth = whiteWidth;
            symbolWidthMult = 1.0;
            this.hcWidth = hcWidth;
            borderStroke = new BasicStroke(border);
            lineStroke = new BasicStroke(line);
            whiteStroke = new BasicStroke(white);
        }
    }

    @Getter(lombok.AccessLevel.NONE)
    private final Typography typography;

    private Color boardColor = new Color(220, 179, 92);

    /**
     * Space around the board.
     */
    private final Margins margins = new Margins(0.1, 0.1, 0.1, 0.1);

    /**
     * Width of the coloured board beyond the half cell around the outer lines.
     */
    private final double colorBoardMargin = 0.2;

    /**
     * The same for black and white diagrams, which have no board colour.
     */
    private final double BWBoardMargin = 0.0;

    /**
     * Font of labels, and of move numbers on marked stones.
     */
    private final FontInfo labelFont = new FontInfo(Font.SANS_SERIF, Font.PLAIN, 1.0, 1.0);

    /**
     * Fonts of move numbers below 10, below 100, below 200 and from 200.
     */
    private final FontInfo[] moveFonts = {
        new FontInfo(Font.SANS_SERIF, Font.PLAIN, 0.9, 1.0),
        new FontInfo(Font.SANS_SERIF, Font.PLAIN, 0.8, 0.9),
        new FontInfo(Font.SANS_SERIF, Font.PLAIN, 0.7, 0.8),
        new FontInfo(Font.SANS_SERIF, Font.PLAIN, 0.7, 0.8)};

    private final Metrics vectorMetrics = new Metrics(0.5, 3.0, 1.0f, 0.5f, 0.5f);

    private final Metrics bitmapMetrics = new Metrics(1.0, 5.0, 2.0f, 1.0f, 1.0f);

    /**
     * Extra outline width of numbers on black stones.
     */
    private final double growBlack = 0.0;

    /**
     * Extra outline width of numbers on white stones.
     */
    private final double growWhite = 0.0;

    @Getter(lombok.AccessLevel.NONE)
    private final boolean whiteMoveCircle = true;

    @Getter(lombok.AccessLevel.NONE)
    private final boolean moveConnectLine = false;

    TypoBoardSettings(Typography typography) {
        this.typography = typography;
    }

    /**
     * White stones are outlined also in colour diagrams.
     */
    public boolean getWhiteMoveCircle() {
        return whiteMoveCircle;
    }

    /**
     * Consecutive moves are joined by lines.
     */
    public boolean getMoveConnectLine() {
        return moveConnectLine;
    }

    /**
     * Sets the setting of key ({@link #BOARD_COLOR}: a Color) and tells the listeners of the
     * typography.
     */
    public void setSettingValue(String key, Object value) {
        if (BOARD_COLOR.equals(key)) {
            boardColor = (Color) value;
        }
        typography.fireSettingChange(this);
    }

    void saveOptions(SettingStorage prop) {
        prop.setInteger(BOARD_COLOR, boardColor.getRGB());
    }

    void loadOptions(SettingStorage prop) {
        Integer rgb = prop.getInteger(BOARD_COLOR, null);
        if (rgb != null) {
            setSettingValue(BOARD_COLOR, new Color(rgb, true));
        }
    }
}
