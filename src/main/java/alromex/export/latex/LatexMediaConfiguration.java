/*
 * Holds LaTeX media settings, chiefly which font package the generated document uses, defaulting
 * to IGO. reset names entry 0 "Default" with the id "Latex" and numbers the other entries. The
 * package is saved as a string under graphics.fontpackage and parsed back through the enum, after
 * which the base class saves or loads its own options.
 */
package alromex.export.latex;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.util.SavedSettings;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.SettingStorage;

public class LatexMediaConfiguration extends MediaConfiguration {
    /**
     * Font package.
     */
    private @Getter @Setter LatexPackage fontPackage = LatexPackage.IGO;
    
    @Override
    public Object clone() {
        return (LatexMediaConfiguration)super.clone();
    }

    @Override
    public String getDefaultExtension() {
        return "tex";
    }

    @Override
    public int getDefaultCount() {
        return 1;
    }
    
    @Override
    public void reset() {
        super.reset();
        int inx = getDefaultValue();
        switch (inx) {
            case 0 : setName("Default"); setId("Latex"); break;
            default :
                // Any other index ends the name and id, e.g. index 1 gives "Default - 1" and
                // "Latex1".
                setName("Default - " + inx);
                setId("Latex" + inx);
        }
    }
    
    public LatexMediaConfiguration(int inx) {
        super(inx);
        reset();
    }

    @Override
    public Media getMedia() {
        return LatexMedia.getLatexMedia();
    }
    
    @Override
    public void saveOptions(SettingStorage prop) {
        // The package is written before the base options; loadOptions reads it back in the same
        // order.
        prop.setString("graphics.fontpackage", fontPackage.toString());
        super.saveOptions(prop);
    }
    
    @Override
    public void loadOptions(final SettingStorage prop) {
        // A missing setting reads as IGO, and a null string or an unknown name also falls back to
        // IGO.
        String fname = prop.getString("graphics.fontpackage", LatexPackage.IGO.name());
        try {
            // The null check keeps valueOf from being called with null, which throws
            // NullPointerException, an exception the catch below would not handle.
            fontPackage = fname != null ? LatexPackage.valueOf(fname) : null;
        } catch (IllegalArgumentException e) {
            fontPackage = null;
        }
        if (fontPackage == null) {
            fontPackage = LatexPackage.IGO;
        }
        super.loadOptions(prop);
    }

    @Override
    public SavedSettings createInitial(int inx) {
        return new LatexMediaConfiguration(inx);
    }
}
