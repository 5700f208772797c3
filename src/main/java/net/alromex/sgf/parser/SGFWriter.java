package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.GenericProperty;

/**
 * Writes a game, given as the tree of its node containers, as SGF text.
 */
public class SGFWriter {

    /**
     * Writes {@code (;ID[v][v:w]...;...(;...)(;...))}, a node and a variation a line. When conf has a
     * charset, text is encoded with it and the root node names it in CA.
     *
     * @param conf the text encoding; may be null for plain text
     */
    public void writeGame(Writer out, NodeDataContainer data, GameIOConfig conf) throws IOException {
        out.write('(');
        writeLine(out, data, conf, true);
        out.write(")\n");
    }

    private void writeLine(Writer out, NodeDataContainer cont, GameIOConfig conf, boolean root)
            throws IOException {
        while (true) {
            writeNode(out, cont, conf, root);
            root = false;
            List<NodeDataContainer> children = cont.getChildren();
            if (children.isEmpty()) return;
            if (children.size() == 1) {
                out.write('\n');
                cont = children.get(0);
                continue;
            }
            for (NodeDataContainer child : children) {
                out.write("\n(");
                writeLine(out, child, conf, false);
                out.write(')');
            }
            return;
        }
    }

    private void writeNode(Writer out, NodeDataContainer cont, GameIOConfig conf, boolean root)
            throws IOException {
        // CA goes after FF, or at the end of the root node when it has no FF.
        boolean writeCA = root && conf != null && conf.getCharset() != null;
        out.write(';');
        for (Map.Entry<GenericProperty, ? extends List<PropertyValue>> ent : cont.getProperties().entrySet()) {
            if (ent.getValue().isEmpty()) continue;
            GenericProperty prop = ent.getKey();
            out.write(prop.getSGFId());
            for (PropertyValue pv : ent.getValue()) {
                out.write('[');
                out.write(pv.getSGFString(conf));
                out.write(']');
            }
            if (writeCA && prop == NodeDataContainer.PROP_FF) {
                writeCharset(out, conf);
                writeCA = false;
            }
        }
        if (writeCA) {
            writeCharset(out, conf);
        }
    }

    private void writeCharset(Writer out, GameIOConfig conf) throws IOException {
        out.write(NodeDataContainer.PROP_CA.getSGFId());
        out.write('[');
        out.write(conf.getCharset().name());
        out.write(']');
    }
}
