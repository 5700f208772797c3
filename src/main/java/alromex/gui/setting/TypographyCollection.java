package alromex.gui.setting;

/**
 * The typographies of the program.
 */
public class TypographyCollection {

    private static Typography defaultTypography;

    private TypographyCollection() {
    }

    /**
     * The typography used for every diagram.
     */
    public static synchronized Typography getDefault() {
        if (defaultTypography == null) {
            defaultTypography = new Typography();
        }
        return defaultTypography;
    }
}
