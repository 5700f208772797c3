/*
 * Configures SVG export as a vector (non-raster) media setting with a localized name and id chosen
 * by reset, and one extra boolean, absoluteSizeUnit, that is persisted alongside the inherited
 * options. SVG files in HTML output use the embed technique.
 */
package alromex.export.svg;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.SettingStorage;

public class SVGMediaConfiguration extends MediaConfiguration {

	@Override
	public int getDefaultCount() {
		return 1;
	}

	@Override
	public void reset() {
		super.reset();
		setRaster(false);
		// Default value 0 gets the plain caption and the id "SVG Default"; any other value, say 2,
		// gets the numbered caption with 2 appended and the id "SVG Default 2".
		switch (getDefaultValue()) {
		case 0:
			setName(Utilities.getString("alromex/text/FormatText", "SVG_CONF_DEF_CAP"));
			setId("SVG Default");
			break;
		default:
			setName(Utilities.getString("alromex/text/FormatText", "SVG_CONF_CAP") + getDefaultValue());
			setId("SVG Default " + getDefaultValue());
			break;
		}
	}

	public SVGMediaConfiguration(int inx) {
		super(inx);
		// Runs after the superclass constructor, so the name and id come from the state that
		// constructor set up.
		reset();
	}

	@Override
	public void saveOptions(SettingStorage prop) {
		prop.setBoolean("absolutesizeunit", absoluteSizeUnit);
		super.saveOptions(prop);
	}

	@Override
	public void loadOptions(SettingStorage prop) {
		// The current field value is the fallback when the stored settings lack the key.
		absoluteSizeUnit = prop.isBoolean("absolutesizeunit", absoluteSizeUnit);
		super.loadOptions(prop);
	}

	@Override
	public SavedSettings createInitial(int inx) {
		return new SVGMediaConfiguration(inx);
	}

	@Override
	public Media getMedia() {
		return SVGMedia.getSVGMedia();
	}

	@Override
	public String getDefaultExtension() {
		return "svg";
	}

	/*
	 * In HTML output SVG files are embedded with the embed technique; other
	 * generations have no special technique.
	 */
	@Override
	public String getEmbedTechnique(String generationId) {
		if (generationId.equals("HTML"))
			return "embed";
		else
			return null;
	}

	@Getter
	@Setter
	private boolean absoluteSizeUnit;

}
