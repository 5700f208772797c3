/*
 * Saves a modified settings object into a SettingStorage and loads it into another. It checks that
 * the charset options, CGoban circle mode, variation style, both property sets and the default
 * figure title survive the trip. An empty store must give the defaults of the lists.
 */
package net.alromex.sgf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SGFSettingsTest {

    @Test
    void settingsSavedAndLoadedThroughStorage() {
        SGFSettings saved = SGFSettings.getSGFSettings().getDefaultSettings();
        saved.setCharacterSet("Shift_JIS");
        saved.setForceCharacterSet(false);
        saved.setIgnoreCGobanCircle(SGFSettings.CGOBAN2_CIRCLE_WHEN_CGOBAN);
        saved.setVariationStyle(1);
        saved.getIgnorePropertySet().add("XX");
        // GWRIEL is in the default no-print set, so removing it makes the saved set differ from
        // the default.
        saved.getNoPrintPropertySet().remove("GWRIEL");
        saved.getDefaultFigure().setDiagramTitle("Dia");

        SettingStorage store = new SettingStorage();
        saved.saveOptions(store);

        SGFSettings loaded = SGFSettings.getSGFSettings().getDefaultSettings();
        loaded.loadOptions(store);
        assertEquals("Shift_JIS", loaded.getCharacterSet());
        assertFalse(loaded.isForceCharacterSet());
        // With force turned off, the loaded charset is expected to count as automatic.
        assertTrue(loaded.isAutoCharacterSet());
        assertEquals(SGFSettings.CGOBAN2_CIRCLE_WHEN_CGOBAN, loaded.getIgnoreCGobanCircle());
        assertEquals(1, loaded.getVariationStyle());
        assertEquals(saved.getIgnorePropertySet(), loaded.getIgnorePropertySet());
        assertEquals(saved.getNoPrintPropertySet(), loaded.getNoPrintPropertySet());
        assertEquals("Dia", loaded.getDefaultFigure().getDiagramTitle());

        // keys missing from a store give the defaults of the lists
        SGFSettings fresh = SGFSettings.getSGFSettings().getDefaultSettings();
        // Nothing is stored, so GWRIEL comes back in the no-print set and the ignore set is empty.
        fresh.loadOptions(new SettingStorage());
        assertTrue(fresh.getNoPrintPropertySet().contains("GWRIEL"));
        assertTrue(fresh.getIgnorePropertySet().isEmpty());
    }
}
