package alromex.gui.print;

import alromex.export.MediaContext;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import net.alromex.sgf.Game;

/**
 * A print job that exports games to a file: it runs its print context page by page on its media
 * context. The export writes the file itself, so there is no printer, dialog or Printable.
 */
public class ExportJob extends PrinterJob {
    /**
     * The main output file, the document.
     */
    private @Getter @Setter File commentFile;

    /**
     * The games to export.
     */
    private @Getter @Setter List<Game> games;

    /**
     * The context that writes the document.
     */
    private @Getter @Setter PrintContext context;

    /**
     * The context that writes the diagrams.
     */
    private @Getter @Setter MediaContext mediaContext;

    private @Getter @Setter int copies = 1;
    private @Getter @Setter String jobName = "";
    private @Getter boolean cancelled;

    /**
     * Runs the context on every page until it reports no such page.
     */
    @Override
    public void print() throws PrinterException {
        cancelled = false;
        context.setJob(this);
        PageFormat pf = defaultPage();
        for (int p = 0; !cancelled; p++) {
            if (context.printPage(this, mediaContext, pf, p) != Printable.PAGE_EXISTS) {
                break;
            }
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    /**
     * Not used; the context prints.
     */
    @Override
    public void setPrintable(Printable painter) {
    }

    /**
     * Not used; the context prints.
     */
    @Override
    public void setPrintable(Printable painter, PageFormat format) {
    }

    /**
     * Not used; the context prints.
     */
    @Override
    public void setPageable(Pageable document) {
    }

    /**
     * No dialog; the export goes on.
     */
    @Override
    public boolean printDialog() {
        return true;
    }

    @Override
    public PageFormat pageDialog(PageFormat page) {
        return page;
    }

    @Override
    public PageFormat defaultPage(PageFormat page) {
        return (PageFormat) page.clone();
    }

    @Override
    public PageFormat validatePage(PageFormat page) {
        return (PageFormat) page.clone();
    }

    @Override
    public String getUserName() {
        return System.getProperty("user.name");
    }
}
