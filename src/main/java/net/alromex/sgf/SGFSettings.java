package net.alromex.sgf;

import java.util.HashSet;
import java.util.Set;

import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.view.DiagramElements;

/**
 * Non-graphical user SGF settings.
 * Settings are global to the entire application.
 */
public class SGFSettings {

	// never ignore the CGoban2 circle
	public static final int CGOBAN2_CIRCLE_NONE=0;
	// ignore if written by CGoban
	public static final int CGOBAN2_CIRCLE_WHEN_CGOBAN=1;
	// ignore always
	public static final int CGOBAN2_CIRCLE_ALWAYS=2;
	
	///////////// Options

	// Indicate how to draw variations
	private int variationStyle=2;
	// CGoban 2 circle option
	private int ignoreCGobanCircle=CGOBAN2_CIRCLE_ALWAYS;
	// Character set used when reading non-SGF files
	private String fieldCharacterSet="UTF-8";
	// If character set is auto detected
	private boolean autoCharacterSet=true;
	// If should override autodetect with character set
	private boolean forceCharset=true;
	// Positions to avoid when placing text
	private boolean avoidText=false;

	
	// properties ignored on read
	private Set<String> ignoreProperty=getIgnorePropertySetDefault();
	/**
	 * Kept apart from ignoreProperty and never cleared, so loadOptions still has the defaults to
	 * fall back on after it empties ignoreProperty.
	 */
	private Set<String> ignoreDefault=getIgnorePropertySetDefault();

	// Properties to not print
	private Set<String> noPrintProperty=getNoPrintPropertySetDefault();
	/**
	 * Kept apart from noPrintProperty and never cleared, so loadOptions still has the defaults to
	 * fall back on after it empties noPrintProperty.
	 */
	private Set<String> noPrintDefault=getNoPrintPropertySetDefault();
	
	/**
	 * Created lazily; reach it through getDefaultFigure so it is never null.
	 */
	private ValueFigure defaultFigure;
	
	/**
	 * Shared instance, created on the first call to getSGFSettings.
	 */
	private static SGFSettings sgfSet;
	
	private SGFSettings()
	{}
	
	/**
	 * Retrieve the single SGF Settings instance.
	 */
	public static SGFSettings getSGFSettings()
	{
		if (sgfSet==null)
			sgfSet=new SGFSettings();
		return sgfSet;
	}
	
	/**
	 * Default settings object
	 */
	public SGFSettings getDefaultSettings()
	{
		// A fresh object holding the field defaults, separate from the shared instance returned by
		// getSGFSettings.
		return new SGFSettings();
	}
	
	/**
	 * Save options in the storage.
	 */
	public void saveOptions(SettingStorage prop)
	{
		// Keys must match those read in loadOptions.
		prop.setString("charsetNew",fieldCharacterSet);
		prop.setBoolean("charsetForce",forceCharset);
		prop.setBoolean("autocharset",autoCharacterSet);
		prop.setBoolean("avoidText",avoidText);
		prop.setInteger("property.st",variationStyle);
		prop.setInteger("ignoreCgobanCircle",ignoreCGobanCircle);
		prop.setWordList("property.ignore",ignoreProperty);
		prop.setWordList("property.noprint",noPrintProperty);
		// Figure options go under the "diagram" sub-storage. The figure is created here if it was
		// never used.
		getDefaultFigure().saveOptions(prop.getSubStorage("diagram"));
	}
	
	/**
	 * Load options from the storage.
	 */
	public void loadOptions(SettingStorage prop)
	{
		// A missing key keeps the current value.
		fieldCharacterSet=prop.getString("charsetNew",fieldCharacterSet);
		forceCharset=prop.isBoolean("charsetForce",forceCharset);
		autoCharacterSet=prop.isBoolean("autocharset",autoCharacterSet);
		avoidText=prop.isBoolean("avoidText",avoidText);
		variationStyle=prop.getInteger("property.st",variationStyle);
		ignoreCGobanCircle=prop.getInteger("ignoreCgobanCircle",ignoreCGobanCircle);
		
		// The same set objects are refilled, so sets already handed out by the getters stay
		// current. A missing key gives the defaults, not the previous contents.
		ignoreProperty.clear();
		ignoreProperty.addAll(prop.getWordList("property.ignore",ignoreDefault));
		noPrintProperty.clear();
		noPrintProperty.addAll(prop.getWordList("property.noprint",noPrintDefault));
		getDefaultFigure().loadOptions(prop.getSubStorage("diagram"));
	}

	/**
	 * Set the default character set.
	 */	
	public void setCharacterSet(String characterSet) {
		this.fieldCharacterSet=characterSet;
	}	
	
	/**
	 * Get the default character set.
	 */	
	public String getCharacterSet()
	{
		return fieldCharacterSet;
	}

	
	/**
	 * One of the CGOBAN2_CIRCLE_ constants; the initial value 2 is CGOBAN2_CIRCLE_ALWAYS.
	 */
	public int getIgnoreCGobanCircle()
	{
		return ignoreCGobanCircle;
	}
	
	public void setIgnoreCGobanCircle(int ignoreCGobanCircle)
	{
		this.ignoreCGobanCircle=ignoreCGobanCircle;
	}
	
	/**
	 * Returns the live set; changes to it change the settings.
	 */
	public Set<String> getIgnorePropertySet()
	{
		return ignoreProperty;
	}
	
	/**
	 * By default no property is ignored on read. Each call builds a new set.
	 */
	private Set<String> getIgnorePropertySetDefault()
	{
		return new HashSet<String>();
	}
	
	public Set<String> getNoPrintPropertySet()
	{
		return noPrintProperty;
	}
	
	/**
	 * Each call builds a new set, so the default field stays independent of noPrintProperty.
	 */
	private Set<String> getNoPrintPropertySetDefault()
	{
		HashSet<String> def=new HashSet<String>();
		def.add("GWRIEL");
		def.add("GWRIGI");
		def.add("GWRICI");
		def.add("GWRIEC");
		def.add("GWRVER");
		def.add("GWRIMEX");
		def.add("GWRILID");
		def.add("GWRIMEX");
		def.add("GWRITSU");
		def.add("GWRIEVA");
		def.add("GWRIMEV");
		def.add("GWRINEV");
		
		return def;
	}


	public int getVariationStyle() {
		return this.variationStyle;
	}

	public void setVariationStyle(int style) {
		this.variationStyle=style;
	}

	public ValueFigure getDefaultFigure() {
		if (defaultFigure==null)
			defaultFigure=new ValueFigure(true);
		return this.defaultFigure;
	}

	/**
	 * Retrieve a copy of the default ValueFigure.
	 */
	public ValueFigure getDefaultFigureCopy() {
		// The clone lets callers change their figure without altering the shared default.
		return (ValueFigure)(getDefaultFigure().clone());
	}
	/**
	 * Retrieve a copy of the elements object in the default ValueFigure.
	 */
	public DiagramElements getDefaultFigureElementsCopy() {
		return (DiagramElements)(getDefaultFigure().getElements().clone());
	}

	

	/**
	 * Get the auto character set flag.
	 */	
	public boolean isAutoCharacterSet() {
		return autoCharacterSet;
	}
	/**
	 * Set the auto character set flag.
	 */	
	public void setAutoCharacterSet(boolean autoCharacterSet) {
		this.autoCharacterSet = autoCharacterSet;
	}
	/**
	 * Get the forced character set flag.
	 */	
	public boolean isForceCharacterSet() {
		return forceCharset;
	}
	/**
	 * Set the forced character set flag.
	 */	
	public void setForceCharacterSet(boolean force) {
		this.forceCharset = force;
	}

	public boolean isAvoidText() {
		return avoidText;
	}

	public void setAvoidText(boolean avoidText) {
		this.avoidText = avoidText;
	}
}
