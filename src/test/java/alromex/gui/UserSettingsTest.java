package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import alromex.gui.setting.TypoBoardSettings;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.SettingChangeListener;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserSettingsTest {

    @Test
    void boardColourAndSettingsSurviveSaveAndLoad(@TempDir Path dir) throws Exception {
        File file = dir.resolve("settings.properties").toFile();
        Typography typo = TypographyCollection.getDefault();
        Color old = typo.getBoardAreaSettings().getBoardColor();
        Color saved = new Color(10, 20, 30);
        try {
            UserSettings set = new UserSettings();
            typo.getBoardAreaSettings().setSettingValue(TypoBoardSettings.BOARD_COLOR, saved);
            set.setCachedString(1, "some.LookAndFeel");
            set.setInteger("alromex.gui.editPanel.top", 321);
            set.getGuiSettings().setAnalysisIterations(500);
            set.getEditingSettings().setInsertMoveVariation(false);
            set.save(file);
            typo.getBoardAreaSettings().setSettingValue(TypoBoardSettings.BOARD_COLOR, old);

            List<Object> events = new ArrayList<>();
            SettingChangeListener repaint = e -> events.add(e.getSource());
            typo.addSettingChangeListener(repaint);
            UserSettings fresh = new UserSettings();
            fresh.load(file);
            typo.removeSettingChangeListener(repaint);

            assertEquals(saved, typo.getBoardAreaSettings().getBoardColor());
            assertEquals(List.of(typo.getBoardAreaSettings()), events);
            assertEquals("some.LookAndFeel", fresh.getCachedString(1));
            assertEquals(".sgf", fresh.getCachedString(0));
            assertEquals(321, fresh.getInteger("alromex.gui.editPanel.top", -1));
            assertEquals(-1, fresh.getInteger("unknown", -1));
            assertEquals(500, fresh.getGuiSettings().getAnalysisIterations());
            assertFalse(fresh.getEditingSettings().isInsertMoveVariation());
        } finally {
            typo.getBoardAreaSettings().setSettingValue(TypoBoardSettings.BOARD_COLOR, old);
        }
    }
}
