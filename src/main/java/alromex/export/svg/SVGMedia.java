package alromex.export.svg;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.util.SettingGroup;

/**
 * SVG pictures of diagrams, drawn with Batik's SVG generator.
 */
public class SVGMedia extends Media {
	private static final SVGMedia svgMedia = new SVGMedia();

	private final SettingGroup configuration = new SettingGroup(new SVGMediaConfiguration(0));

	public static SVGMedia getSVGMedia() {
		return svgMedia;
	}

	@Override
	public String getId() {
		return "SVG";
	}

	/**
	 * The SVG configurations; the default id is "SVG Default".
	 */
	@Override
	public SettingGroup getConfiguration() {
		return configuration;
	}

	@Override
	public MediaContext createContext(MediaConfiguration conf) {
		return new SVGMediaContext((SVGMediaConfiguration) conf);
	}

	/**
	 * 4: the picture is written to the stream.
	 */
	@Override
	public int getOutputOptions() {
		return 4;
	}
}
