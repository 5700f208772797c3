/*
 * Dialog that collects a printer with its settings, the page setup, and whether to print every
 * game of the file, then hands a PaperPrintContext to a PrinterJob. setGameView and then
 * initPrintJob must run before the dialog is shown, because the buttons and the Print action use
 * both the job and the game view. Print only sets the printable with the chosen page format and
 * records returnStatus 1. The dialog itself never calls print; callers read getJob and
 * getRequestAttributes.
 */
package alromex.gui.print;

import alromex.gui.GameView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

import net.alromex.sgf.SGFFile;

/**
 * Asks where and what to print: the printer and its settings, the page setup, and whether all
 * games of the file are printed. On OK the job prints the pages of a {@link PaperPrintContext}.
 */
public class PrintDialog extends JDialog {
    private GameView gameView;

    /**
     * 1 after OK, 0 otherwise.
     */
    private @Getter int returnStatus = 0;

    /**
     * Null until initPrintJob; each call replaces it with a new job from PrinterJob.getPrinterJob.
     */
    private @Getter PrinterJob job;

    /**
     * The printer settings and the page setup chosen.
     */
    private final @Getter PrintRequestAttributeSet requestAttributes = new HashPrintRequestAttributeSet();

    private final JLabel printer = new JLabel();
    private final JCheckBox allGames = new JCheckBox("All games of the file");

    public PrintDialog(Frame parent, boolean modal) {
        super(parent, "Print", modal);
        JButton printerButton = new JButton("Printer...");
        printerButton.addActionListener(e -> {
            // The printDialog result is ignored, and the label is refreshed either way. Both
            // dialogs write their choices into requestAttributes.
            job.printDialog(requestAttributes);
            showPrinter();
        });
        JButton pageButton = new JButton("Page setup...");
        pageButton.addActionListener(e -> job.pageDialog(requestAttributes));

        JPanel form = new JPanel(new java.awt.GridBagLayout());
        form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        ExportPanel.addRow(form, 0, "Printer:", printer, printerButton);
        ExportPanel.addRow(form, 1, "Page:", new JLabel(), pageButton);
        ExportPanel.addRow(form, 2, "", allGames, null);

        JButton ok = new JButton("Print");
        ok.addActionListener(e -> {
            // The page format comes from the attributes filled by the page setup dialog. The
            // all-games choice is read at the moment Print is pressed.
            job.setPrintable(new PaperPrintContext(ExportPanel.getGames(gameView.getGame(), allGames.isSelected())),
                    job.getPageFormat(requestAttributes));
            returnStatus = 1;
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        // Cancelling or closing leaves returnStatus at 0.
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        // Enter in the dialog acts as Print.
        getRootPane().setDefaultButton(ok);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    public void setGameView(GameView view) {
        gameView = view;
    }

    /**
     * A job on the default printer, named after the game's file.
     */
    public void initPrintJob() {
        job = PrinterJob.getPrinterJob();
        SGFFile sgf = gameView.getGame().getSGFFile();
        if (sgf != null && sgf.getFile() != null) {
            job.setJobName(sgf.getFile().getName());
        }
        // With a single game or no SGF file the box is disabled.
        allGames.setEnabled(sgf != null && sgf.getGameCount() > 1);
        showPrinter();
        pack();
    }

    private void showPrinter() {
        // getPrintService returns null when no printer is available, hence the fallback text.
        PrintService ps = job.getPrintService();
        printer.setText(ps == null ? "No printer" : ps.getName());
    }
}
