package alromex.gui.setting;

import java.awt.Font;

import lombok.Getter;

/**
 * Typography of the exception list under the board (moves played on occupied points, ko).
 * Margins and spacing are multiples of the line height.
 */
@Getter
public class TypoExceptionSettings {

    private final double topMargin = 0.3;

    private final double bottomMargin = 0.2;

    private final double extraLineSpacing = 0.1;

    /**
     * 0 left, 0.5 centred, 1 right.
     */
    private final double lineAlignment = 0.0;

    private final FontInfo exceptionFont = new FontInfo(Font.SERIF, Font.PLAIN, 1.0, 1.0);
}
