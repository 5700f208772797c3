/*
 * Tests exporting a parsed SGF game through ExportJob into a per-test temporary directory, then
 * checks the written LaTeX text by matching expected fragments in order. The game is exported with
 * the igo, gnos and bgj font packages, and with SVG diagrams included from LaTeX. When pdflatex is
 * found on the PATH, the document is also compiled. SVG output is parsed as XML. Separate tests
 * cover copying one diagram to a Selection through MediaContext, font options read from
 * SettingStorage, and a gnos reference for a high move number.
 */
package alromex.export.latex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.Selection;
import alromex.export.svg.SVGMediaConfiguration;
import alromex.gui.UserSettings;
import alromex.gui.print.ExportJob;
import alromex.gui.view.BoardMetrics;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.SettingStorage;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.SGFReader;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;

/**
 * Exports of a game with two figures, comments and a variation to LaTeX and SVG, and the copy of
 * a diagram to the clipboard contents.
 */
class LatexExportTest {

    /**
     * Figure "Opening" (file name "opening") from the root: moves 1-4, with a variation after
     * move 2. Figure "Middle game" from move 5, with a pass.
     */
    private static final String SGF = "(;GM[1]FF[4]SZ[9]PB[Black Player]PW[White Player]"
            + "FG[0:Opening]GOWRITEFG[exportFile:opening]C[Start of the game.]"
            + ";B[cc]C[Black takes the corner.];W[gg]"
            + "(;B[gc]C[Main line.];W[cg];B[ee]FG[0:Middle game]C[Second figure.]"
            + ";W[]C[White passes.];B[ge])"
            + "(;B[cg]C[A variation.]))";

    /**
     * JUnit gives each test a fresh empty directory, so exportSvgDiagrams can require that the
     * listing holds exactly the files that one export wrote.
     */
    @TempDir
    Path dir;

    private static Game game() throws Exception {
        return game(SGF);
    }

    private static Game game(String sgf) throws Exception {
        // The text is read with a default GameIOConfig, and only the first game is used; every SGF
        // in these tests holds one game.
        return SGFReader.readGames(new StringReader(sgf), new GameIOConfig()).get(0);
    }

    /**
     * Exports the game into dir/name with the media configuration; returns the document.
     */
    private String export(MediaConfiguration mconf, String name) throws Exception {
        return export(mconf, name, SGF);
    }

    private String export(MediaConfiguration mconf, String name, String sgf) throws Exception {
        // ExportJob is given the game, the target file, a LaTeX generation context and a media
        // context made from the chosen configuration. print then writes the document to dir/name,
        // and the file is read back whole as the result.
        ExportJob job = new ExportJob();
        job.setGames(List.of(game(sgf)));
        job.setCommentFile(dir.resolve(name).toFile());
        job.setContext(LatexGeneration.getLatexGeneration().createContext(new LatexConfiguration(0)));
        job.setMediaContext(mconf.getMedia().createContext(mconf));
        job.print();
        return Files.readString(dir.resolve(name));
    }

    /**
     * Each fragment must start at or after the end of the previous match. For text "abcab" and
     * parts "ab", "ab", the first match is at 0, so the search resumes at 2 and finds the second
     * at 3. For parts "b", "a", "c", the search for "c" starts at 4 and fails. The failure message
     * gives that offset and the whole text.
     */
    private static void assertInOrder(String text, String... parts) {
        int from = 0;
        for (String p : parts) {
            int at = text.indexOf(p, from);
            assertTrue(at >= 0, "missing after " + from + ": " + p + "\n" + text);
            from = at + p.length();
        }
    }

    /**
     * Runs pdflatex with the stand-in packages when it is on the PATH.
     */
    private void assertLatexAccepts(String name) throws Exception {
        // Looks in every PATH entry for an executable named pdflatex. Without one the method
        // returns and the test relies only on its text checks.
        boolean found = false;
        for (String p : System.getenv("PATH").split(File.pathSeparator)) {
            found |= Files.isExecutable(Paths.get(p, "pdflatex"));
        }
        if (!found) {
            return;
        }
        // With nonstopmode and halt-on-error, a LaTeX error ends the run with a nonzero exit
        // instead of waiting for input. All output is merged into pdflatex.log, which the
        // exit-code assertion prints when it fails.
        ProcessBuilder pb = new ProcessBuilder("pdflatex", "-interaction=nonstopmode", "-halt-on-error", name)
                .directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("pdflatex.log").toFile());
        // A trailing path separator in TEXINPUTS makes TeX search its default path after
        // stubs/latex, so standard classes such as article are still found. The relative path is
        // resolved against the test JVM's working directory.
        pb.environment().put("TEXINPUTS", Paths.get("stubs/latex").toAbsolutePath() + File.pathSeparator);
        Process p = pb.start();
        // waitFor returns false if pdflatex is still running after two minutes, which fails the
        // test.
        assertTrue(p.waitFor(2, TimeUnit.MINUTES));
        assertEquals(0, p.exitValue(), Files.readString(dir.resolve("pdflatex.log")));
        // The PDF name comes from the .tex name, for example game.tex becomes game.pdf. An empty
        // PDF counts as a failure.
        assertTrue(Files.size(dir.resolve(name.replace(".tex", ".pdf"))) > 0);
    }

    @Test
    void exportIgo() throws Exception {
        // Expected order for the igo package: preamble, game information, then the first figure
        // with its board setup, numbered stones and comments. The variation's comment for move 3
        // comes before the main line's. The second figure covers moves 5 to 7 (B[ee], the pass,
        // B[ge]). It first lists the stones already on the board without numbers and writes the
        // pass after a numbered white stone reference.
        String tex = export(new LatexMediaConfiguration(0), "game.tex");
        assertInOrder(tex, "\\documentclass{article}\n\\usepackage{igo}", "\\begin{document}", "%% New Game",
                "%% Game Information", "Black Player", "White Player",
                "Opening (moves 1--4)", "\\gobansize{9}", "\\cleargoban", "\\black[1]{c7}", "\\white[2]{g3}",
                "\\showfullgoban", "Start of the game.", "Black 1: Black takes the corner.",
                "Black 3: A variation.", "Black 3: Main line.",
                "Middle game (moves 5--7)", "\\white{g3,c3}", "\\black{g7,c7}", "\\black[5]{e5}", "\\showfullgoban",
                "\\whitestone[6]", "pass", "Black 5: Second figure.", "White 6: White passes.", "\\end{document}");
        assertLatexAccepts("game.tex");
    }

    @Test
    void exportGnos() throws Exception {
        // The font package is set before export, so every diagram in the document is written in
        // gnos form.
        LatexMediaConfiguration conf = new LatexMediaConfiguration(0);
        conf.setFontPackage(LatexPackage.GNOS);
        String tex = export(conf, "game.tex");
        assertInOrder(tex, "\\documentclass{article}\n\\usepackage{gnos}", "\\begin{document}",
                "%% Game Information", "Black Player",
                "Opening (moves 1--4)", "{\\gnos%\n<(((((((>\\\\\n", "{\\gnosb\\char1}", "{\\gnosw\\char2}",
                "Start of the game.", "Black 1: Black takes the corner.", "Black 3: A variation.", "Black 3: Main line.",
                "Middle game (moves 5--7)", "\\char91+@+++@+]\\\\\n", "{\\gnosb\\char5}", "{\\gnosw\\char6}", "pass",
                "Black 5: Second figure.", "White 6: White passes.", "\\end{document}");
        assertLatexAccepts("game.tex");
    }

    /**
     * An ampersand in a figure title and in a comment is escaped.
     */
    @Test
    void exportAmpersand() throws Exception {
        // The ampersand is the LaTeX alignment character, so it must appear as \& both in the
        // figure title and in the comment. A figure with a single move is titled "(move 1)", not
        // "(moves 1--1)".
        String tex = export(new LatexMediaConfiguration(0), "amp.tex",
                "(;GM[1]FF[4]SZ[9]FG[0:Black & White]C[Tom & Jerry];B[cc])");
        assertInOrder(tex, "Black \\& White (move 1)", "\\black[1]{c7}", "Tom \\& Jerry");
        assertLatexAccepts("amp.tex");
    }

    /**
     * Captured stones stay on the board (figure flag 256), so move 3 is shown as "3 at A", A
     * being the plain white stone; the pass after it is a stone reference of its own.
     */
    @Test
    void igoReferenceAfterPlainStone() throws Exception {
        String tex = export(new LatexMediaConfiguration(0), "ref.tex",
                "(;GM[1]FF[4]SZ[9]FG[256:Fig]AW[aa]AB[ba];B[ab];W[ee];B[aa];W[])");
        // The two spaces in " at  A " are part of the expected text, so a change in spacing fails
        // this match.
        assertInOrder(tex, "\\blackstone[3]", " at  A \\whitestone[4]", "pass");
    }

    /**
     * The default media configuration has its own name and id, and a stored font package that
     * is unknown reads as igo.
     */
    @Test
    void mediaConfigurationOptions() {
        // GNOS is set before loadOptions to show that an unrecognised stored value replaces the
        // current package with IGO rather than leaving it unchanged.
        LatexMediaConfiguration conf = new LatexMediaConfiguration(0);
        assertEquals("Default", conf.getName());
        assertEquals("Latex", LatexMedia.getLatexMedia().getConfiguration().getDefaultId());
        SettingStorage prop = new SettingStorage();
        prop.setString("graphics.fontpackage", "ARTICLE");
        conf.setFontPackage(LatexPackage.GNOS);
        conf.loadOptions(prop);
        assertEquals(LatexPackage.IGO, conf.getFontPackage());
    }

    /**
     * The bgj class draws with the igo macros.
     */
    @Test
    void exportBgj() throws Exception {
        LatexMediaConfiguration conf = new LatexMediaConfiguration(0);
        conf.setFontPackage(LatexPackage.BGJ);
        // Only the document class changes; the expected board commands are the same igo commands
        // as in exportIgo.
        assertInOrder(export(conf, "game.tex"), "\\documentclass{bgj}", "Opening (moves 1--4)", "\\gobansize{9}",
                "\\black[1]{c7}", "\\showfullgoban", "Middle game (moves 5--7)", "\\black[5]{e5}", "\\whitestone[6]");
    }

    @Test
    void exportSvgDiagrams() throws Exception {
        // An SVG media configuration combined with a LaTeX generation context writes each diagram
        // as a separate SVG file and includes it with \includegraphics*. The first figure takes
        // its file name from the GOWRITEFG exportFile value. The second figure names no file and
        // is expected as game2.svg.
        String tex = export(new SVGMediaConfiguration(0), "game.tex");
        assertInOrder(tex, "\\documentclass{article}\n\\usepackage{graphicx}", "Opening (moves 1--4)",
                "\\includegraphics*{opening.svg}", "Start of the game.", "Middle game (moves 5--7)",
                "\\includegraphics*{game2.svg}", "White passes.");
        // The sorted listing must be exactly these three names, so the export writes no other
        // files into the directory.
        assertEquals(List.of("game.tex", "game2.svg", "opening.svg"),
                Files.list(dir).map(f -> f.getFileName().toString()).sorted().collect(Collectors.toList()));
        // Each SVG file is opened in try-with-resources and checked as an XML document.
        for (String f : new String[] {"opening.svg", "game2.svg"}) {
            try (InputStream in = Files.newInputStream(dir.resolve(f))) {
                assertSvg(in);
            }
        }
    }

    /**
     * Parses an SVG document; the DTD it names is not fetched.
     */
    private static void assertSvg(InputStream in) throws Exception {
        // This parser feature stops the external DTD from being loaded, so parsing reads no
        // network or file resource beyond the stream.
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document svg = f.newDocumentBuilder().parse(in);
        // The root element must be svg, and at least one circle element must be present.
        assertEquals("svg", svg.getDocumentElement().getTagName());
        assertTrue(svg.getElementsByTagName("circle").getLength() > 0);
    }

    /**
     * The steps of EditActions.copy for the clipboard media, short of the system clipboard.
     */
    @Test
    void copyDiagram() throws Exception {
        GameCursor cursor = new GameCursor();
        cursor.setGame(game());
        // The current node is at index 2 of the root sequence. The diagram therefore covers moves
        // 1 and 2, as the text assertion below expects.
        cursor.setCurrentNode(cursor.getGame().getRoot().getNodeAt(2));
        Diagram d = cursor.getCurrentDiagram();
        Selection sel = new Selection();
        // Both configurations write into the one Selection. The assertions afterwards read the
        // LaTeX text through the string flavor and the SVG through image/svg+xml.
        for (MediaConfiguration conf : List.of(new SVGMediaConfiguration(0), new LatexMediaConfiguration(0))) {
            BoardMetrics met = new BoardMetrics();
            met.setStyle(UserSettings.getSettings().getGraphicStyle(2));
            met.setMedia(conf.getMedia());
            MediaContext mc = conf.getMedia().createContext(conf);
            // outputBoard draws the diagram into the context. addClipboardData then hands the
            // output to the Selection, and only after that is deletePaint called.
            mc.outputBoard(d, met, null);
            mc.addClipboardData(sel);
            mc.deletePaint();
        }
        assertInOrder((String) sel.getTransferData(DataFlavor.stringFlavor),
                "Opening (moves 1--2)", "\\black{c7}", "\\white[2]{g3}", "\\showfullgoban");
        // The SVG flavor returns an InputStream, which try-with-resources closes after parsing.
        try (InputStream in = (InputStream) sel.getTransferData(new DataFlavor("image/svg+xml", null))) {
            assertSvg(in);
        }
    }

    /**
     * A move number of 400 or more gives a gnos reference instead of an exception.
     */
    @Test
    void gnosNumbersFrom400() throws Exception {
        LatexMediaConfiguration conf = new LatexMediaConfiguration(0);
        conf.setFontPackage(LatexPackage.GNOS);
        // The context is created directly from LatexMedia rather than through ExportJob, so
        // writeReference can be called on a single move. Move number 412 is past the 400 bound
        // named by the test, and the expected prefix shows a gnos reference is still produced.
        LatexMediaContext mc = (LatexMediaContext) LatexMedia.getLatexMedia().createContext(conf);
        BoardMove move = new BoardMove(2, BoardPosition.getPosition(0, 0), 412);
        assertTrue(mc.writeReference(null, move).startsWith("{\\gnoswiii\\char"));
    }
}
