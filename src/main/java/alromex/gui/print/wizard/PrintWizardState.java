/*
 * Runs a two-step wizard that sends the game either to a printer or to a document file. The first
 * step offers the output choice. The second step depends on that choice: it is either the export
 * panel or a printer panel built around a lazily created PrinterJob. The attribute set is shared:
 * the printer and page dialogs fill it, and finish prints with it. On the printer path, finish
 * needs the PrinterJob, which only the second step creates, so that step must have been shown
 * first.
 */
package alromex.gui.print.wizard;

import alromex.gui.GameView;
import alromex.gui.GuiUtil;
import alromex.gui.editor.WizardState;
import alromex.gui.print.ExportPanel;
import alromex.gui.print.PaperPrintContext;

import java.awt.GridLayout;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.alromex.sgf.SGFFile;

/**
 * Guides through printing or exporting the game: first the output, a printer or a document file,
 * then the printer and page, or the export choices of {@link ExportPanel}; Finish prints or
 * writes the document.
 */
public class PrintWizardState implements WizardState {
    private final GameView gameView;

    private final JRadioButton toPrinter = new JRadioButton("Print on a printer", true);
    private final JRadioButton toFile = new JRadioButton("Export to a document file");
    private final JCheckBox allGames = new JCheckBox("All games of the file");
    private final ExportPanel exportPanel = new ExportPanel();

    private PrinterJob printerJob;
    private final PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();

    public PrintWizardState(GameView view) {
        gameView = view;
        ButtonGroup group = new ButtonGroup();
        group.add(toPrinter);
        group.add(toFile);
        SGFFile sgf = view.getGame().getSGFFile();
        // The all-games option is offered only when the game belongs to an SGF file with at least
        // two games; a game without a file leaves it disabled.
        allGames.setEnabled(sgf != null && sgf.getGameCount() > 1);
        exportPanel.setGameView(view);
        // The export panel is set up once, so the same instance and its choices come back each
        // time the second step is shown.
        exportPanel.init();
    }

    @Override
    public String getTitle() {
        return "Print wizard";
    }

    @Override
    public int getStepCount() {
        return 2;
    }

    @Override
    public JComponent getStep(int inx) {
        if (inx == 0) {
            JPanel p = new JPanel(new GridLayout(0, 1));
            p.setBorder(BorderFactory.createTitledBorder("Output"));
            p.add(toPrinter);
            p.add(allGames);
            p.add(toFile);
            return p;
        }
        // The second step follows the output selected at the moment it is requested, so going back
        // and switching the output changes it.
        if (toFile.isSelected()) {
            return exportPanel;
        }
        // The job is kept after its first creation, so a printer picked in the dialog stays
        // selected when the step is rebuilt.
        if (printerJob == null) {
            printerJob = PrinterJob.getPrinterJob();
        }
        JPanel p = new JPanel(new GridLayout(0, 1, 4, 4));
        p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JLabel printer = new JLabel(printerName());
        JButton printerButton = new JButton("Printer...");
        printerButton.addActionListener(e -> {
            printerJob.printDialog(attributes);
            // The label is refreshed after the dialog whether or not the user confirmed it.
            printer.setText(printerName());
        });
        JButton pageButton = new JButton("Page setup...");
        pageButton.addActionListener(e -> printerJob.pageDialog(attributes));
        p.add(printer);
        p.add(printerButton);
        p.add(pageButton);
        return p;
    }

    private String printerName() {
        return printerJob.getPrintService() == null ? "No printer" : "Printer: " + printerJob.getPrintService().getName();
    }

    /**
     * Prints or exports while a busy dialog blocks the window; a failure is shown and keeps the
     * wizard open.
     */
    @Override
    public boolean finish() {
        PrinterJob job;
        // Stays null on the export path, which then calls print without attributes.
        PrintRequestAttributeSet aset = null;
        if (toFile.isSelected()) {
            job = exportPanel.getJob();
        } else {
            job = printerJob;
            // The page format comes from the attributes, which the page dialog may have changed.
            job.setPrintable(new PaperPrintContext(ExportPanel.getGames(gameView.getGame(), allGames.isSelected())),
                    job.getPageFormat(attributes));
            aset = attributes;
        }
        // A one-element array lets the blocking task hand its exception back, since the lambda
        // cannot assign a local variable.
        Exception[] error = new Exception[1];
        PrintRequestAttributeSet set = aset;
        GuiUtil.executeBlocking(gameView.getParent(), () -> {
            try {
                if (set != null) {
                    job.print(set);
                } else {
                    job.print();
                }
            } catch (PrinterException | RuntimeException e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            // A wrapped exception is reported by its cause, an unwrapped one by its own message.
            Throwable cause = error[0].getCause() != null ? error[0].getCause() : error[0];
            JOptionPane.showMessageDialog(gameView.getParent(), "Error printing " + cause.getLocalizedMessage(),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
