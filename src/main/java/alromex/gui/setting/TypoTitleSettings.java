package alromex.gui.setting;

import java.awt.Font;

import lombok.Getter;

/**
 * Typography of the diagram title. Margins and spacing are multiples of the line height.
 */
@Getter
public class TypoTitleSettings {

    private final double topMargin = 0.2;

    private final double bottomMargin = 0.3;

    private final double extraLineSpacing = 0.0;

    /**
     * 0 left, 0.5 centred, 1 right.
     */
    private final double lineAlignment = 0.5;

    private final FontInfo captionFont = new FontInfo(Font.SERIF, Font.BOLD, 1.0, 1.0);
}
