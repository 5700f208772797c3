/*
 * Renders a board diagram as LaTeX source for one of two go-diagram font packages and keeps the
 * result in a text buffer that outputText and the clipboard read. The configuration's root package
 * chooses the writer: IGO or GNOS. For any other root package the buffer is left empty.
 * outputBoard sets the diagram on the metrics, then for each output iteration refreshes the
 * derived metrics and rebuilds the buffer from scratch, so only the last iteration's text remains.
 * Each writer emits the title, then the board points inside the print bounds, then any exception
 * messages. In those messages a board item becomes an inline font reference where the encoder can
 * draw something distinctive for it, and a plain reference string otherwise. Free text passes
 * through encLatex, which uses the static escape table.
 */
package alromex.export.latex;

import alromex.export.Media;
import alromex.export.MediaContext;
import alromex.export.Selection;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.ExceptionView;

import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;

/**
 * This class implements the MediaContext for LaTex
 *
 */
public class LatexMediaContext extends MediaContext {

  /**
   * The text buffer. All text to be written goes here.
   */
  private StringBuilder latexTxt;

  /**
   * configuration object
   */
  private final LatexMediaConfiguration gconf;

  /**
   * Maps a character to its LaTeX replacement and is filled once in the static initializer below.
   * Characters not in the map pass through unchanged.
   */
  static final HashMap<Character, String> escape = new HashMap<>();

  /**
   * The configuration is kept under its LaTeX type so the font package can be read. The text
   * buffer stays null until outputBoard creates it.
   */
  LatexMediaContext(LatexMediaConfiguration conf) {
    super(conf);
    gconf = conf;
  }

  /**
   * Get the media for this context.
   *
   * @return The Latex media object for sure.
   */
  @Override
  public Media getMedia() {
    return LatexMedia.getLatexMedia();
  }

  /**
   * Write latex tag.
   *
   * @param tag
   */
  protected void writeTag(String tag) throws IOException {
    // Appends raw LaTeX with no escaping. The buffer exists only after outputLatex has created it,
    // and the writers here run inside that method.
    latexTxt.append(tag);
  }

  /**
   * Write text. Latex escapes this.
   *
   * @param str
   */
  protected void writeString(String str) throws IOException {
    // Escaping first means user text such as "50%" becomes "50\%" and is not read by TeX as a
    // comment or a command.
    str = encLatex(str);
    latexTxt.append(str);
  }

  // \ } must be escaped for filenames
  static String encLatexIncludeName(String txt) {
    // Only the backslash and the closing brace are escaped here, so "a}b" becomes "a\}b" and every
    // other character is copied as is.
    StringBuilder sb = new StringBuilder();
    for (int ct = 0; ct < txt.length(); ct ++) {
      char ch = txt.charAt(ct);
      switch (ch) {
        case '\\':
          sb.append("\\\\");
          break;
        case '}':
          sb.append("\\}");
          break;
        default:
          sb.append(ch);
      }
    }
    return sb.toString();
  }

  // Escape characters that are special in Latex
  static String encLatex(String txt) {
    StringBuilder sb = new StringBuilder();
    for (int ct = 0; ct < txt.length(); ct ++) {
      char ch = txt.charAt(ct);
      // Each character is looked up on its own, so a replacement is never scanned again. For
      // example "x_1" gives "x\_1".
      String rep = escape.get(ch);
      if (rep != null) {
        sb.append(rep);
      } else {
        sb.append(ch);
      }
    }
    return sb.toString();
   }

  /**
   * Column letters skip 'i'. Past 'z' they wrap to uppercase, which also skips 'I'. Rows count
   * from the bottom. With a y size of 19, x=8 and y=3 give 'a'+8='i', which is bumped to 'j', so
   * the result is "j16". x=25 reaches '{', which wraps to 'A'.
   */
  static String encCoord(GameConf conf, int x, int y) {
    char xx = (char)('a' + x);
    if (xx >= 'i') {
      xx ++;
      if (xx > 'z') {
        xx = (char)(xx - 'z' - 1 + 'A');
        if (xx >= 'I') {
          xx ++;
        }
      }
    }
    return new StringBuilder(Character.toString(xx)).append(conf.getYSize() - y).toString();
  }

  static String encCoord(GameConf conf, BoardPosition pos) {
    return encCoord(conf, pos.getX(), pos.getY());
  }

  /**
   * Gives the low corner, then the high corner. For example, low (0,0) and high (8,9) on a 19 line
   * board give "a19,j10".
   */
  static String encArea(GameConf conf, BoardArea area) {
    return encCoord(conf, area.getLowX(), area.getLowY()) + "," +
         encCoord(conf, area.getHighX(), area.getHighY());
  }

  /**
   * Symbol codes 1 to 4 map to the igo macros. A null markup or any other code gives null, so the
   * caller falls back to a stone or a label.
   */
  static String latexIgoSymbol(BoardMarkup sym) {
    if (sym == null) {
      return null;
    }
    int s = sym.getSymbol();
    if (s == 1) {
      return "\\igocross";
    }
    if (s == 2) {
      return "\\igocircle";
    }
    if (s == 4) {
      return "\\igosquare";
    }
    if (s == 3) {
      return "\\igotriangle";
    }
    return null;
  }

  /**
   * Returns true only when the item was written to indep on its own, so it can stand as a
   * reference. A plain stone is only added to the white or black setup list, in reference mode to
   * neither, and returns false. A negative x marks reference mode: the position braces are left
   * out and "stone" is appended, giving for example "\blackstone[12]".
   */
  private boolean encodeIgoItem(GameConf conf, int x, int y, BoardItem bb, StringBuilder indep,
      StringBuilder wsetup, StringBuilder bsetup) {
    boolean encRefOk = false;
    BoardSetup stone = bb.getStone();
    String sym = latexIgoSymbol(bb.getSymbol());
    BoardLabel label = bb.getLabel();
    // An explicit label text takes precedence over the automatic label.
    String lbl = bb.getAutoLabel();
    if (label != null && label.getLabel() != null) {
      lbl = label.getLabel();
    }
    String bpos = (x >= 0) ? "{" + encCoord(conf, x, y) + "}" : "";

    if (stone != null) {
      String cc;
      // Only color 2 is written as white; any other color is written as black.
      cc = (stone.getColor() == 2) ? "\\white" : "\\black";
      cc += (x >= 0) ? "" : "stone";
      // A move number wins over a symbol, and a symbol wins over the plain setup list, so each
      // stone is written in at most one place.
      if (bb.isViewStoneNumber()) {
        indep.append(cc).append("[").append(stone.getCachedNumber()).append("]").append(bpos).
            append(" ");
        encRefOk = true;
      } else if (sym != null) {
        indep.append(cc).append("[").append(sym).append("]").append(bpos).append(" ");
        encRefOk = true;
      } else if (x >= 0 && stone.getColor() == 2) {
        if (wsetup.length() > 0) {
          wsetup.append(",");
        }
        wsetup.append(encCoord(conf, x, y));
      } else if (x >= 0) {
        if (bsetup.length() > 0) {
          bsetup.append(",");
        }
        bsetup.append(encCoord(conf, x, y));
      }
    } else if (lbl != null) {
      indep.append("\\gobansymbol").append(bpos).append("{").append(encLatex(lbl)).append("} ");
      encRefOk = true;
    }
    return encRefOk;
  }

  /**
   * Writes white setup, then black setup, then the independent items. It then clears all three
   * buffers, so the exception loop below can reuse them for each reference.
   */
  private String encodeIgoCombine(StringBuilder indep, StringBuilder wsetup, StringBuilder bsetup) {
    StringBuilder sb = new StringBuilder();
    if (wsetup.length() > 0) {
      sb.append("\\white{").append(wsetup).append("}\n");
    }
    if (bsetup.length() > 0) {
      sb.append("\\black{").append(bsetup).append("}\n");
    }
    if (indep.length() > 0) {
      sb.append(indep);
    }
    indep.setLength(0);
    wsetup.setLength(0);
    bsetup.setLength(0);
    return sb.toString();
  }

  /**
   * Output one board diagram in needed script
   * @throws IOException
   */
  protected void writeLatexIgoDiagram(MediaContext mc, BoardMetrics met,
                                      Diagram d) throws IOException {
    int sx = d.getXSize();
    int sy = d.getYSize();
    writeString("\n" + SgfTextUtil.mergeDiagramRangeTitle(d) + "\n\n");
    // The larger side is used, so a non-square board fits in a square goban.
    writeTag("\\gobansize{" + Math.max(sx, sy) + "}\n");
    writeTag("\\cleargoban\n");
    String area = "\\showfullgoban\n";
    BoardArea ba = d.getPrintBounds();
    int lx = 0, ly = 0, hx = sx, hy = sy;
    // Bounds covering the whole board keep \showfullgoban. Only a real crop switches to \showgoban
    // with an area.
    if (ba != null &&
        (ba.getLowX() > 0 ||
         ba.getLowY() > 0 ||
         ba.getHighX() < sx - 1 ||
         ba.getHighY() < sy - 1)
        ) {
      area = "\\showgoban[" + encArea(d, ba) + "]\n";
      lx = ba.getLowX();
      ly = ba.getLowY();
      // The high bounds are inclusive, so one is added to make them exclusive loop limits.
      hx = ba.getHighX() + 1;
      hy = ba.getHighY() + 1;
    }
    BoardItem[][] bi = d.getBoard();
    StringBuilder wsetup = new StringBuilder();
    StringBuilder bsetup = new StringBuilder();
    StringBuilder indep = new StringBuilder();
    for (int y = ly; y < hy; y ++) {
      // Columns are visited from right to left, which sets the order of coordinates inside each
      // setup list.
      for (int x = hx - 1; x >= lx; x --) {
        encodeIgoItem(d, x, y, bi[x][y], indep, wsetup, bsetup);
      }
    }
    writeTag(encodeIgoCombine(indep, wsetup, bsetup));
    writeTag("\n" + area + "\n");
    ArrayList<ExceptionView> list = ExceptionView.getExceptionView(d);
    if (!list.isEmpty()) {
      StringBuffer except = new StringBuffer();
      for (ExceptionView view : list) {
        view.parseMessage(met);
        ArrayList<Object> msg = view.getMessage(met);
        for (Object m : msg) {
          if (m instanceof String) {
            except.append(m);
            except.append(" ");
          } else
          if (m instanceof BoardItem[]) {
            BoardItem bb = ((BoardItem[])m)[0];
            // An x of -1 selects reference mode. The buffers are empty here because
            // encodeIgoCombine cleared them above, and only the first item of the array is used.
            boolean refOk = encodeIgoItem(d, -1, -1, bb, indep, wsetup, bsetup);
            if (refOk) {
              // Reference mode never adds to the setup lists, so the combined text is just the
              // single reference.
              except.append(encodeIgoCombine(indep, wsetup, bsetup));
            } else {
              // Plain stones cannot stand as a font reference, so the textual reference is used,
              // escaped for LaTeX.
              except.append(encLatex(d.getReferenceString(met, bb.getReferenceObject())));
            }
            except.append(" ");
          }
        }
      }
      writeTag(except + "\n\n");
    }
  }

  protected String writeLatexIgoReference(BoardMetrics met, BoardSetup stone) throws IOException {
    return "\\" + (stone.getColor() == 2 ? "white" : "black") + "stone[" +
        stone.getCachedNumber() + "] ";
  }

  /**
   * Sorts a coordinate into 0 for the first edge, 2 for the last edge and 1 for the interior. An
   * off-board -1 counts as interior.
   */
  private int encDim(int v, int max) {
    if (v == 0) {
      return 0;    }
    if (v == max - 1) {
      return 2;
    }
    return 1;
  }

  /**
   * Indexed by row class times three plus column class. The corner (0,0) gives index 0, "<", and
   * an interior point gives index 4, "+".
   */
  String[] gnosLines = new String[] {
      "<", "(", ">", "\\char91", "+", "]", ",", ")", "."
  };

  /**
   * Indexed by symbol code minus one, for empty points.
   */
  String[] emptySymbol = new String[] {
      "4", "1",
      "3", "2"
  };

  /**
   * Row 0 is used for black and row 1 for white (color 2). Columns are indexed by symbol code
   * minus one.
   */
  String[][] moveSymbol = new String[][]{
    { "X", "C", "T", "S" },
    { "x", "c", "t", "s" }
  };

  static {
    escape.put('\\', "\\textbackslash{}");
    escape.put('~' , "\\textasciitilde{}");
    escape.put('^' , "\\textasciicircum{}");
    escape.put('€' , "\\euro{}");
    escape.put('£' , "\\pound{}");
    escape.put('$' , "\\$");
    escape.put('#' , "\\#");
    escape.put('{' , "\\{");
    escape.put('}' , "\\}");
    // A hyphen becomes "--", so every escaped hyphen is set as an en dash.
    escape.put('-' , "--");
    escape.put('%', "\\%");
    escape.put('_', "\\_");
    escape.put('&', "\\&");
  }

  /**
   * Returns true when the item writes something distinctive that can stand as a reference. A bare
   * stone or a bare line point returns false.
   */
  boolean encodeGnosItem(BoardMetrics met, StringBuilder sb, BoardItem bb, int x, int y, int sx, int sy) throws IOException {
    boolean canRef = false;
    BoardSetup bs = bb.getStone();
    int symbol = bb.getSymbolNro();
    String label = bb.getLabelString();
    // In reference mode, with x and y at -1, both classes are interior, so the fallback glyph is
    // "+".
    String lineChar = gnosLines[encDim(y, sy) * 3 + encDim(x, sx)];
    if (met.isHandicapPoint(x, y)) {
      lineChar = "*";
    }
    if (bs == null) {
      if (label != null) {
        sb.append("\\gnosEmptyLbl{\\sffamily{" + encLatex(label) + "}}");
        canRef = true;
      } else  if (symbol > 0 && symbol <= emptySymbol.length) {
        sb.append("{\\gnos " + emptySymbol[symbol - 1] + "}");
        canRef = true;
      } else {
        sb.append(lineChar);
      }
    } else {
      boolean isBlack = bs.getColor() == 1;
      String moveChar = isBlack ? "@" : "!";
      // Hundreds of the move number become 'i' suffixes and the remainder goes in \char. For
      // example, 123 as black gives "{\gnosbi\char23}". At most three suffixes are written, so from
      // 400 on the suffix stays "iii".
      if (bb.isViewStoneNumber()) {
        sb.append(writeLatexGnosReference(met, bs));
        canRef = true;
      } else if (label != null) {
        // A label on a black stone is set in white.
        sb.append("\\gnosOverlap{" + moveChar + "}{" + (isBlack ? "\\color{white}" : "") + encLatex(label) + "}");
        canRef = true;
      } else if (symbol > 0 && symbol <= moveSymbol[0].length) {
        sb.append("{\\gnos " + moveSymbol[bs.getColor() == 2  ? 1 : 0][symbol - 1] + "}");
        canRef = true;
      } else {
        // A plain stone is written as "@" for black or "!" for white and cannot serve as a
        // reference.
        sb.append(moveChar);
      }
    }
    return canRef;
  }

  protected void writeLatexGnosDiagram(MediaContext mc, BoardMetrics met,
                                      Diagram d) throws IOException {
    int sx = d.getXSize();
    int sy = d.getYSize();
    writeString("\n" + SgfTextUtil.mergeDiagramRangeTitle(d) + "\n\n");
    // The whole grid sits in one group using the gnos font. The trailing % keeps TeX from adding a
    // space at the line end.
    writeTag("{\\gnos%\n");
    BoardArea ba = d.getPrintBounds();
    int lx = 0, ly = 0, hx = sx, hy = sy;
    // Unlike the IGO writer, the bounds are always applied, clamped to the board size.
    if (ba != null) {
      lx = Math.max(lx, ba.getLowX());
      ly = Math.max(ly, ba.getLowY());
      hx = Math.min(hx, ba.getHighX() + 1);
      hy = Math.min(hy, ba.getHighY() + 1);
    }
    BoardItem[][] bi = d.getBoard();
    for (int y = ly; y < hy; y ++) {
      for (int x = lx; x < hx; x ++) {
        BoardItem bb = bi[x][y];
        StringBuilder sb = new StringBuilder();
        encodeGnosItem(met, sb, bb, x, y, sx, sy);
        writeTag(sb.toString());
      }
      // Each board row ends with a LaTeX line break.
      writeTag("\\\\\n");
    }
    writeTag("\n}\n");
    ArrayList<ExceptionView> list = ExceptionView.getExceptionView(d);
    if (!list.isEmpty()) {
      StringBuffer except = new StringBuffer();
      for (ExceptionView view : list) {
        view.parseMessage(met);
        ArrayList<Object> msg = view.getMessage(met);
        for (Object m : msg) {
          if (m instanceof String) {
            except.append(m);
            except.append(" ");
          } else
          if (m instanceof BoardItem[]) {
            BoardItem bb = ((BoardItem[])m)[0];
            StringBuilder sb = new StringBuilder();
            // Reference mode uses -1 coordinates and writes only this item.
            boolean refOk = encodeGnosItem(met, sb, bb, -1, -1, sx, sy);
            if (refOk) {
              except.append(sb);
            } else {
              except.append(d.getReferenceString(met, bb.getReferenceObject()));
            }
            except.append(" ");
          }
        }
      }
      writeTag(except + "\n\n");
    }
  }

  protected String writeLatexGnosReference(BoardMetrics met, BoardSetup bs) throws IOException {
     // A white stone with number 250 gives "{\gnoswii\char50}".
     return ((bs.getColor() == 2) ? "{\\gnosw" : "{\\gnosb")
           + "iii".substring(0, Math.min(3, bs.getCachedNumber() / 100)) +
         "\\char" + bs.getCachedNumber() % 100 + "}";
  }



  /**
   * Gives null for a package whose root package is neither IGO nor GNOS.
   */
  public String writeReference(BoardMetrics met, BoardSetup stone) throws IOException {
    if (gconf.getFontPackage().rootPackage() == LatexPackage.IGO) {
      return writeLatexIgoReference(met, stone);
    }
    if (gconf.getFontPackage().rootPackage() == LatexPackage.GNOS) {
      return writeLatexGnosReference(met, stone);
    }
    return null;
  }

  private void outputLatex(Diagram d, BoardMetrics met) {
    // A fresh buffer on every call drops the text of the previous iteration.
    latexTxt = new StringBuilder();
    try {
      if (gconf.getFontPackage().rootPackage() == LatexPackage.IGO) {
        writeLatexIgoDiagram(this, met, d);
      } else if (gconf.getFontPackage().rootPackage() == LatexPackage.GNOS) {
        writeLatexGnosDiagram(this, met, d);
      }
    } catch (IOException ex) {
      // An IOException ends up as text in the output instead of being thrown out of outputBoard.
      latexTxt.append("Error: ").append(ex.getMessage());
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Rectangle2D outputBoard(Diagram d, BoardMetrics met, BoardItem item) {
    met.setDiagram(d);
    // The metrics are refreshed before each rebuild so the text matches the current iteration.
    // Null is returned because no graphic area is drawn.
    for (int ct = 0; ct < outputIterations(); ct ++) {
      setOutputIteration(ct);
      met.updateDerived(this);
      outputLatex(d, met);
      endPaint();
    }
    return null;
  }

 
  /**
   * No operation. This is not graphical context.
   *
   * @param w
   * @param h
   */
  @Override
  public void startPaint(double w, double h) {
  }

  /**
   * Gets 2D graphics of null. This is not graphics context.
   */
  @Override
  public Graphics2D getGraphics2D() {
    return null;
  }

  /**
   * No operation. Nothing is started so nothing need ending.
   */
  @Override
  public void endPaint() {
  }

  /**
   * Add the resulting text to the selection as a string flavor.
   *
   * @param sel
   */
  @Override
  public void addClipboardData(Selection sel) {
    sel.addFlavor(DataFlavor.stringFlavor, outputText());
  }

  /**
   * No operation. Nothing was started so nothing to delete.
   */
  @Override
  public void deletePaint() {

  }

  /**
   * Get resulting text.
   *
   * @return TeX data string.
   */
   @Override
  public String outputText() {
    // The buffer is null until outputBoard has run once, so this marker text is returned in its
    // place.
    if (latexTxt == null) {
      // internal error
      return "<AlroMex 2 Internal Error>";
    }
    return latexTxt.toString();
  }
}
