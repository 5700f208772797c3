/*
 * Checks that UserSettings saved to a properties file and loaded into a new instance restore what
 * was set. This covers the default typography's board colour, cached strings, plain integers, GUI
 * and editing settings, and the LaTeX font package. The typography and the LaTeX configuration are
 * shared objects outside UserSettings, so each test puts them back in a finally block. The second
 * test drives the export style dialog through real button clicks and so needs a display.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import alromex.export.latex.LatexGeneration;
import alromex.export.latex.LatexMedia;
import alromex.export.latex.LatexMediaConfiguration;
import alromex.export.latex.LatexMediaPanel;
import alromex.export.latex.LatexPackage;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.ExportStylePanel;
import alromex.gui.setting.TypoBoardSettings;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.SettingChangeListener;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserSettingsTest {

    @Test
    void boardColourAndSettingsSurviveSaveAndLoad(@TempDir Path dir) throws Exception {
        File file = dir.resolve("settings.properties").toFile();
        // The default typography is shared, so its board colour is kept here and restored in the
        // finally block.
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
            // Resetting the colour before loading makes the later assertion prove that load took
            // the colour from the file.
            typo.getBoardAreaSettings().setSettingValue(TypoBoardSettings.BOARD_COLOR, old);

            List<Object> events = new ArrayList<>();
            // Records the source of every setting change fired while the file is loaded.
            SettingChangeListener repaint = e -> events.add(e.getSource());
            typo.addSettingChangeListener(repaint);
            UserSettings fresh = new UserSettings();
            fresh.load(file);
            typo.removeSettingChangeListener(repaint);

            assertEquals(saved, typo.getBoardAreaSettings().getBoardColor());
            // Loading fires exactly one change, and it comes from the board area settings.
            assertEquals(List.of(typo.getBoardAreaSettings()), events);
            assertEquals("some.LookAndFeel", fresh.getCachedString(1));
            // Slot 0 was never set in this test, yet it reads .sgf after loading.
            assertEquals(".sgf", fresh.getCachedString(0));
            assertEquals(321, fresh.getInteger("alromex.gui.editPanel.top", -1));
            // A key missing from the file gives back the default that was passed in.
            assertEquals(-1, fresh.getInteger("unknown", -1));
            assertEquals(500, fresh.getGuiSettings().getAnalysisIterations());
            assertFalse(fresh.getEditingSettings().isInsertMoveVariation());
        } finally {
            typo.getBoardAreaSettings().setSettingValue(TypoBoardSettings.BOARD_COLOR, old);
        }
    }

    /**
     * The font package chosen with the LaTeX options button of the export style dialog is kept in
     * the settings file.
     */
    @Test
    void latexFontPackageChosenInTheStyleDialogSurvivesSaveAndLoad(@TempDir Path dir) throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        File file = dir.resolve("settings.properties").toFile();
        // The font package lives in this shared configuration, which the finally block resets to
        // IGO.
        LatexMediaConfiguration conf = (LatexMediaConfiguration) LatexMedia.getLatexMedia().getConfiguration().getSetting(0);
        ExportStylePanel panel = new ExportStylePanel();
        panel.setMediaList(LatexGeneration.getLatexGeneration().getExportMedia());
        new BaseDialog((Frame) null, panel);
        // Chooses GNOS in the option dialog and presses OK.
        Timer choose = new Timer(100, e -> {
            // The timer checks every 100 ms on the event thread and stops itself on the first
            // match, so the choice is made only once. Component 1 of the LaTeX panel is the font
            // combo box.
            for (Window w : Window.getWindows()) {
                if (w instanceof BaseDialog d && d.isShowing() && d.getDialogContent() instanceof LatexMediaPanel p) {
                    ((Timer) e.getSource()).stop();
                    ((JComboBox<?>) p.getComponent(1)).setSelectedItem(LatexPackage.GNOS);
                    d.getRootPane().getDefaultButton().doClick();
                }
            }
        });
        choose.start();
        try {
            // The form holds the grid size, two check boxes, the label, then Latex and its button.
            SwingUtilities.invokeAndWait(((JButton) ((JPanel) panel.getComponent(0)).getComponent(5))::doClick);
            new UserSettings().save(file);
            // The package is set back to IGO between save and load, so the assertion shows that
            // GNOS came from the file.
            conf.setFontPackage(LatexPackage.IGO);
            new UserSettings().load(file);
            assertEquals(LatexPackage.GNOS, conf.getFontPackage());
        } finally {
            conf.setFontPackage(LatexPackage.IGO);
        }
    }
}
