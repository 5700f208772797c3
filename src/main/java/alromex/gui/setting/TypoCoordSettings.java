package alromex.gui.setting;

import java.awt.Font;

import lombok.Getter;

/**
 * Typography of a coordinate area, sizes as multiples of the move size.
 */
@Getter
public class TypoCoordSettings {

    /**
     * Height of the area of the column letters.
     */
    private final double heightMult = 0.7;

    /**
     * Width of the area of the row numbers.
     */
    private final double widthMult = 0.8;

    private final FontInfo font = new FontInfo(Font.SANS_SERIF, Font.PLAIN, 1.0, 1.0);
}
