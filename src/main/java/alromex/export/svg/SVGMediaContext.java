package alromex.export.svg;

import alromex.export.Media;
import alromex.export.MediaContext;
import alromex.export.Selection;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Element;

/**
 * Media context that draws a diagram with Batik's SVG generator. The SVG text goes to the stream
 * when one is set, otherwise it is kept for outputText and the clipboard. Sizes are in points; one
 * point is one SVG user unit.
 */
class SVGMediaContext extends MediaContext {
	/**
	 * Clipboard flavor of SVG images; the data is an InputStream of the UTF-8 text.
	 */
	static final DataFlavor SVG_FLAVOR = new DataFlavor("image/svg+xml", "SVG image");

	private final SVGMediaConfiguration conf;

	private SVGGraphics2D graphics;
	private double width, height;

	/**
	 * The SVG text of the last endPaint when no stream was set.
	 */
	private String svgText;

	SVGMediaContext(SVGMediaConfiguration c) {
		super(c);
		conf = c;
	}

	@Override
	public Media getMedia() {
		return SVGMedia.getSVGMedia();
	}

	@Override
	public void startPaint(double w, double h) {
		try {
			graphics = new SVGGraphics2D(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		width = w;
		height = h;
		graphics.setSVGCanvasSize(new Dimension((int) Math.ceil(w), (int) Math.ceil(h)));
	}

	@Override
	public Graphics2D getGraphics2D() {
		return graphics;
	}

	/**
	 * Serializes the drawing to the stream, or keeps it as text when there is no stream.
	 */
	@Override
	public void endPaint() {
		Element root = graphics.getRoot();
		if (conf.isAbsoluteSizeUnit()) {
			root.setAttribute("width", width + "pt");
			root.setAttribute("height", height + "pt");
			root.setAttribute("viewBox", "0 0 " + width + " " + height);
		}
		try {
			if (stream != null) {
				Writer out = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
				graphics.stream(root, out, true, false);
				out.flush();
				svgText = null;
			} else {
				StringWriter out = new StringWriter();
				graphics.stream(root, out, true, false);
				svgText = out.toString();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void deletePaint() {
		if (graphics != null) {
			graphics.dispose();
		}
		graphics = null;
	}

	@Override
	public String outputText() {
		return svgText;
	}

	@Override
	public void addClipboardData(Selection sel) {
		sel.addFlavor(SVG_FLAVOR, new ByteArrayInputStream(svgText.getBytes(StandardCharsets.UTF_8)));
	}
}
