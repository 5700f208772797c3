package alromex.export;

import alromex.gui.util.SettingGroup;

/**
 * An output format of diagrams (LaTeX text, SVG ...). Each format has one shared instance.
 */
public abstract class Media {
    /**
     * Format id, the key of the format in graphic styles and in option maps.
     */
    public abstract String getId();

    /**
     * The saved configurations of this format, all of them {@link MediaConfiguration}s.
     */
    public abstract SettingGroup getConfiguration();

    /**
     * A new output context using the configuration.
     */
    public abstract MediaContext createContext(MediaConfiguration conf);

    /**
     * Output bits of the contexts: 4 writes binary data to the stream, 8 gives text to put into a
     * LaTeX document.
     */
    public abstract int getOutputOptions();
}
