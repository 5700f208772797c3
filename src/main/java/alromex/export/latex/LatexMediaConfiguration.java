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
        LatexMediaConfiguration mc = (LatexMediaConfiguration)super.clone();
        return mc;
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
        }
        // The name and id always end with the index, e.g. index 0 gives "Default - 0" and
        // "Latex0".
        setName("Default - " + inx);
        setId("Latex" + inx);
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
        // loadOptions reads this key back through LatexPackage.valueOf.
        prop.setString("graphics.fontpackage", fontPackage.toString());
        super.saveOptions(prop);
    }
    
    @Override
    public void loadOptions(final SettingStorage prop) {
        // A missing setting reads as IGO, and a null string also falls back to IGO.
        String fname = prop.getString("graphics.fontpackage", LatexPackage.IGO.name());
        fontPackage = fname != null ? LatexPackage.valueOf(fname) : null;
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
