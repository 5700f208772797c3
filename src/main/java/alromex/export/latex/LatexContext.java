package alromex.export.latex;

import alromex.export.ExportGeneration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.print.ExportJob;
import alromex.gui.print.PrintContext;
import alromex.gui.view.BoardMetrics;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.SortedMap;

import net.alromex.export.NodeComments;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

/**
 * A print context which generates latex code.
 */
public class LatexContext extends PrintContext {
    private final LatexConfiguration conf;
    
    /**
     * Latex output stream
     */
    private transient Writer latexOut;
    
    /**
     * If true a new line is generated before the next text output.
     */
    private transient boolean makeBreak;
    
    /**
     * If true a textual reference is written before the next text output.
     */
    private transient boolean makeRef;

    /**
     * conf must not be null; it is read later for the title strings and the graphic reference
     * option.
     */
    LatexContext(LatexConfiguration c) {
        assert c != null;
        conf = c;
    }
    
    @Override
    public int getPageCount(PageFormat pageFormat) { 
        return 1; 
    }
    
    @Override
    public ExportGeneration getGeneration() {
        return LatexGeneration.getLatexGeneration();
    }

    /**
     * Print an item for a diagram to an output stream
     * @param mc        media context
     * @param out       output stream 
     * @param diag      diagram to print 
     * @param item      single item to print or null for whole board 
     * @return space used by the diagram
     * @throws IOException on error
     */
    protected Rectangle2D printDiagram(MediaContext mc, OutputStream out, 
            Diagram diag, BoardItem item) throws IOException {
        int outputs = mc.getOutputOptions();

        BoardMetrics metrics = diagramMetrics.get(diag);
        // 4: binary output to the stream
        if ((outputs & 4) != 0) {
            mc.setStream(out);
        }

        Rectangle2D rect = mc.outputBoard(diag, metrics, item);
        // If the board was not written as binary, its text goes into the document only when bit 8
        // is set.
        if ((outputs & 4) == 0) {
            // 8: text output written into the latex document
            if ((mc.getOutputOptions() & 8) != 0) {
                latexOut.write(mc.outputText());
            }
        }
        // This runs after every board output, whatever the option bits are.
        mc.deletePaint();
        return rect;
    }
    
    protected void writeGraphics(MediaContext mc, String defTitle, String rid, 
            Diagram d, BoardItem item) throws IOException {
        // The try-with-resources block closes the media stream even if writing the LaTeX tags
        // fails.
        try (OutputStream out = getMediaOutputStream(mc, d, rid)) {
            String relName = getLastMediaRelative();

            Rectangle2D rect = printDiagram(mc, out, d, item);
            out.flush();

            String title = "";
            if (item == null) {
                title = SgfTextUtil.mergeDiagramRangeTitle(d);
                if (title == null ||
                        title.length()== 0) {
                    title = defTitle;
                }
            }
            // Points are converted to centimetres at 72 points and 2.54 cm per inch, e.g. a width
            // of 144 gives "5.08cm".
            writeTag("\\begin{minipage}{" +
                    rect.getWidth() / 72.0 * 2.54 + "cm}\n\n");

            writeTag("\\includegraphics*{");
            writeTag(LatexMediaContext.encLatexIncludeName(relName));
            writeTag("}\n");

            writeTag(" \\end{minipage}\n");
        }
    }
    
    /**
     * Write diagram.
     * @param mc    media context
     * @param defTitle  default title
     * @param rid       relative media identity
     * @param d  diagram to write
     * @param item  single object to write or null for whole board
     * @throws IOException  on output error
     */
    protected void writeDiagram(MediaContext mc, 
            String defTitle, String rid, Diagram d, BoardItem item) throws IOException {
        // Latex media writes the board with a null stream. Any other media writes a separate file,
        // which the document pulls in with \includegraphics.
        if (mc.getMedia() instanceof LatexMedia) {
            printDiagram(mc, null, d, item);
        } else {
            writeGraphics(mc, defTitle, rid, d, item);
        }
    }
    
    /**
     * Writes LaTeX markup as given. Plain text must go through writeString, which encodes it.
     */
    protected void writeTag(final String txt) throws IOException {
        latexOut.write(txt);
    }
    
    protected void writeString(final String txt) throws IOException {
        latexOut.write(LatexMediaContext.encLatex(txt));
    }
    
    protected void writeDiaRef(final Diagram d, 
            final String preStr, final String postStr) 
            throws IOException {
        // A null reference means nothing is written, not even the prefix or suffix.
        String s = checkDiagramReference(d);
        if (s != null) {
            writeString(preStr + s + postStr);
        }
    }

    protected void outputText(final MediaContext mc, final Diagram d, 
            final String key,
            final String value, final BoardObject bobj) 
            throws IOException {
        String keyName = getPropertyKeyText(key);
        // A blank or whitespace-only value writes nothing, but any pending break is still written
        // below.
        if (value != null && value.trim().length() > 0) {
            if (makeBreak) {
                writeTag("\n\n");
                makeBreak = false;
            }
            // The reference is written once, before the first non-empty value, and then cleared. A
            // graphic reference is tried first. It needs the option, the object in the diagram, a
            // stone with its move number shown, and a LatexMediaContext.
            if (makeRef) {
                if (bobj != null) {
                    BoardMetrics metrics = null;
                    if (d != null) {
                        metrics = this.diagramMetrics.get(d);
                    }
                    if (d != null && metrics != null) {
                        if (conf.isGraphicReferences()) {
                            BoardItem bi = d.findBoardObject(bobj);
                            if (bi != null) {
                                BoardSetup stone = bi.getStone();
                                if (stone != null && 
                                            bi.isViewStoneNumber() &&
                                            mc instanceof LatexMediaContext) {
                                    LatexMediaContext lmc = (LatexMediaContext)mc;
                                    String ref = lmc.writeReference(metrics, stone);
                                    if (ref != null) {
                                        writeTag(ref);
                                        makeRef = false;
                                    }
                                }
                            }
                        }
                        // This is the text fallback when no graphic reference was written, in the
                        // form "ref diagramRef: ".
                        if (makeRef) {
                            writeString(d.getReferenceString(metrics, bobj, true));
                            writeDiaRef(d, " ", "");
                            writeString(": ");
                            makeRef = false;
                        }
                    }
                }
            }

            if (keyName != null && keyName.length() > 0) {
                writeString(keyName);
                writeDiaRef(d, " ", "");
                if (value.length() > 0) {
                    writeString(": ");
                }
            }
            writeDiaRef(d, " ", " ");
            if (value.length() > 0) {
                writeString(value);
            }
            makeBreak = true;
        }
        // Every written value ends with a blank line, which closes the LaTeX paragraph, so
        // makeBreak is false on return.
        if (makeBreak) {
            writeTag("\n\n");
            makeBreak = false;
        }
    }

    protected void outputText(final MediaContext mc, final Diagram d,
        final SortedMap<String, String> val, final BoardObject bobj)    
            throws IOException {
        if (val == null ||
                val.isEmpty()) {
            return;
        }
        SGFSettings set = SGFSettings.getSGFSettings();
        for (String key : val.keySet()) {
            // Keys come in sorted order. Keys in the no-print set are skipped.
            if (set.getNoPrintPropertySet().contains(key)) {
                //key in no print set
                continue;
            }
            outputText(mc, d, key, getPropertyValue(key, val), bobj);
        }
    }
    
    /**
     * Write a comment text.
     * @param mc media context
     * @param d diagram
     * @param txt   comments
     * @param bobj  object reference
     * @throws IOException on error
     */
    protected void outputComment(final MediaContext mc, final Diagram d, 
            final TextComment txt,
            BoardObject bobj)
            throws IOException {
        // Long values are written before text values.
        outputText(mc, d, txt.getValue().getLongValues(), bobj);
        outputText(mc, d, txt.getValue().getTextValues(), bobj);
        }
    
    @Override
    protected void iterateGameChange(final MediaContext mc, Game g,
            final int gnro, NodeComments nc, Game gOld)
            throws IOException {
        // A blank line closes the previous game, and a %% LaTeX comment marks the start of the
        // next.
        if (gOld != null) {
            writeTag("\n\n");
        }
        if (g != null) {
            writeTag("\n\n%% New Game\n\n");
        }
    }

    @Override
    protected void iterateNode(final MediaContext mc, final NodeComments nc)
            throws IOException {
        
        // Game information is written first, then the diagram, then the other comments, so that
        // comments follow the diagram they refer to.
        Diagram d = nc.getDiagram();
        ArrayList<TextComment> cmt = nc.getComments();
        if (d != null) {
            lastDiagram = d;
        }
        if (cmt != null) {
            BoardObject bobj = nc.getReadingReference();
            for (TextComment txt : cmt) {
                Diagram diag = txt.getDiagram();
                if (txt.getValue() instanceof ValueInfo) {
                    writeTag("\n\n%% Game Information\n\n");
                    makeBreak = false;
                    outputComment(mc, diag, txt, bobj);
                    writeTag("\n\n");
                }
            }
        }
        if (d != null) {
            String title =
                    MessageFormat.format(
                    Utilities.getSgfString("TEXT_DIAGRAM_TITLE"),
                    diagramNro);
            writeTag("\n\n%% Diagram" + title + "\n\n");
            // The title prefix and suffix are written as raw markup, while the range title between
            // them is encoded.
            writeTag(conf.getDiagramTitlePre());
            writeString(SgfTextUtil.mergeDiagramRangeTitle(d));
            writeTag(conf.getDiagramTitlePost());
            writeTag("\n\n");
            writeDiagram(mc, title, "", d, null);
            writeTag("\n\n");
        }
        
        if (cmt != null) {
            // This is set once per node, so only the first comment text in the node gets the
            // reference prefix.
            makeRef = true;
            
            BoardObject bobj = nc.getReadingReference();
            for (TextComment txt : cmt) {
                Diagram diag = txt.getDiagram();

                if (!(txt.getValue() instanceof ValueInfo)) {
                    makeBreak = false;
                    outputComment(mc, diag, txt, bobj);
                }
            }
        }
    }

    /**
     * Prints a page.
     *
     * @param  job The export job
     * @param  mc The media context
     * @param  pageFormat The size and orientation of the page being drawn
     * @param  pnro The zero based index of the page to be drawn
     * @return 0 when the page exists and any other value other than
     *           0 when the page does not exist
     * @throws PrinterException Thrown when the job should be terminated
     */
    @Override
    public int printPage(final ExportJob job, final MediaContext mc, 
            final PageFormat pageFormat, final int pnro)
            throws PrinterException {

        // Only page 0 exists.
        if (pnro >= getPageCount(pageFormat)) {
            return Printable.NO_SUCH_PAGE;
        }
        File file = job.getCommentFile();
        try {
            // The document is written as UTF-8 to the job's comment file, and the try block closes
            // it.
            try (Writer stream = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file), "UTF-8"))) {
                if (mc instanceof LatexMediaContext) {
                    LatexMediaConfiguration lmc =
                            (LatexMediaConfiguration) mc.getConfiguration();
                    // The preamble line depends on the font package. BGJ sets the document class,
                    // while IGO and GNOS load a package into an article.
                    switch (lmc.getFontPackage()) {
                        case IGO :
                            stream.write("\\documentclass{article}\n\\usepackage{igo}\n\n");
                            break;
                        case BGJ :
                            stream.write("\\documentclass{bgj}\n\n");
                            break;
                        case GNOS :
                            stream.write("\\documentclass{article}\n\\usepackage{gnos}\n\n");
                            break;
                    }
                } else {
                    // Other media are included as graphics files.
                    stream.write("\\documentclass{article}\n\\usepackage{graphicx}\n\n");
                }
                stream.write("\\begin{document}\n\n");
    
                // Every write helper uses latexOut, so it is set before iterating. The flags are
                // reset so that state from an earlier run does not carry over.
                latexOut = stream;
                makeRef = false;
                makeBreak = false;
                iterate(mc);

                stream.write("\n\n\\end{document}");
                stream.flush();
            }
        } catch (IOException e) {
            // The IOException is wrapped with its cause, because printPage may only throw
            // PrinterException.
            SGFUtil.logInternal("", e);
            PrinterException pe =
                    new PrinterException(e.getLocalizedMessage());
            pe.initCause(e);
            throw pe;
        }
        return Printable.PAGE_EXISTS;
    }
}
