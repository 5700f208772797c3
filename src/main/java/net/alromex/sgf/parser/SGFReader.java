package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.Variation;
import net.alromex.sgf.parser.type.BoardValue;
import net.alromex.sgf.parser.type.CharValue;
import net.alromex.sgf.parser.type.FloatValue;
import net.alromex.sgf.parser.type.IntValue;
import net.alromex.sgf.parser.type.StringValue;
import net.alromex.sgf.property.FamilyUnknown;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Reads an SGF collection: the tokeniser turns the text into trees of node containers with
 * typed values, and each game is then built from its tree, every family reading its
 * properties of each node.
 */
public class SGFReader implements PropertyConstants {

    private static final Map<String, GenericProperty> ROOT_PROPERTIES = new HashMap<>();

    static {
        for (GenericProperty p : new GenericProperty[] { NodeDataContainer.PROP_GM,
                NodeDataContainer.PROP_FF, NodeDataContainer.PROP_CA, NodeDataContainer.PROP_ST,
                NodeDataContainer.PROP_SZ }) {
            ROOT_PROPERTIES.put(p.getSGFId(), p);
        }
    }

    private final String text;
    private int pos = 0;
    private final Set<String> ignore;

    private SGFReader(String text) {
        this.text = text;
        this.ignore = new HashSet<>(SGFSettings.getSGFSettings().getIgnorePropertySet());
    }

    /**
     * Reads every game of the collection.
     * <p>
     * Without a charset in conf the text is taken as decoded already, and each game gets a
     * configuration without charset. With a charset the text holds one character per byte (as
     * ISO-8859-1), and each game is decoded in the charset SGFSettings chooses: the game's CA
     * when character sets are detected; otherwise, or without a known CA, the charset of conf
     * when the charset is forced, else UTF-8 if all text is valid UTF-8, else ISO-8859-1 (the
     * SGF default). Properties in the settings' ignore set are dropped.
     *
     * @throws SGFReadError when the text is no SGF collection or a property is malformed
     */
    public static List<Game> readGames(Reader in, GameIOConfig conf) throws IOException, SGFReadError {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            sb.append(buf, 0, n);
        }
        SGFReader reader = new SGFReader(sb.toString());
        List<NodeDataContainer> trees = reader.parseCollection();
        List<Game> games = new ArrayList<>();
        for (NodeDataContainer tree : trees) {
            games.add(buildGame(tree, conf));
        }
        return games;
    }

    // ---------------------------------------------------------------- tokeniser

    private SGFReadError error(String msg) {
        return new SGFReadError(msg + " at character " + pos);
    }

    private void skipWhite() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private List<NodeDataContainer> parseCollection() throws SGFReadError {
        List<NodeDataContainer> trees = new ArrayList<>();
        while (true) {
            // text outside the game trees is skipped
            while (pos < text.length() && text.charAt(pos) != '(') {
                if (text.charAt(pos) == ')') throw error("unbalanced ')'");
                pos++;
            }
            if (pos >= text.length()) break;
            pos++;
            trees.add(parseTree(true));
        }
        if (trees.isEmpty()) throw error("no SGF game tree");
        return trees;
    }

    /**
     * A game tree after its '(': a sequence of nodes, then its variations, then ')'.
     */
    private NodeDataContainer parseTree(boolean gameRoot) throws SGFReadError {
        skipWhite();
        if (pos >= text.length() || text.charAt(pos) != ';') throw error("game tree without node");
        NodeDataContainer first = null;
        NodeDataContainer last = null;
        while (true) {
            skipWhite();
            if (pos >= text.length()) throw error("missing ')'");
            char ch = text.charAt(pos);
            if (ch != ';') break;
            pos++;
            NodeDataContainer node = parseNode(gameRoot && first == null);
            if (first == null) {
                first = node;
            } else {
                last.addChild(node);
            }
            last = node;
        }
        while (true) {
            skipWhite();
            if (pos >= text.length()) throw error("missing ')'");
            char ch = text.charAt(pos);
            if (ch == '(') {
                pos++;
                last.addChild(parseTree(false));
            } else if (ch == ')') {
                pos++;
                return first;
            } else {
                throw error("unexpected '" + ch + "'");
            }
        }
    }

    private static boolean isUpper(char ch) {
        return ch >= 'A' && ch <= 'Z';
    }

    private static boolean isLower(char ch) {
        return ch >= 'a' && ch <= 'z';
    }

    /**
     * The properties of a node after its ';'. Lower case letters in a property id are skipped,
     * as FF3 allowed ("AddBlack" is AB).
     */
    private NodeDataContainer parseNode(boolean gameRoot) throws SGFReadError {
        NodeDataContainer node = new NodeDataContainer();
        while (true) {
            skipWhite();
            if (pos >= text.length()) return node;
            char ch = text.charAt(pos);
            if (!isUpper(ch) && !isLower(ch)) return node;
            StringBuilder id = new StringBuilder();
            while (pos < text.length() && (isUpper(text.charAt(pos)) || isLower(text.charAt(pos)))) {
                if (isUpper(text.charAt(pos))) id.append(text.charAt(pos));
                pos++;
            }
            if (id.length() == 0) throw error("bad property id");
            skipWhite();
            if (pos >= text.length() || text.charAt(pos) != '[') throw error("property " + id + " without value");
            List<String> raw = new ArrayList<>();
            while (pos < text.length() && text.charAt(pos) == '[') {
                raw.add(readValue());
                skipWhite();
            }
            String sid = id.toString();
            if (ignore.contains(sid)) continue;
            GenericProperty prop = gameRoot ? ROOT_PROPERTIES.get(sid) : null;
            if (prop == null) prop = FamilyDef.findProperty(sid);
            if (prop == null) prop = FamilyUnknown.getFamilyUnknown().getProperty(sid);
            for (String r : raw) {
                node.addProperty(prop, parseValue(prop, r));
            }
        }
    }

    /**
     * The raw text between '[' and the ']' that is not escaped.
     */
    private String readValue() throws SGFReadError {
        int start = ++pos;
        while (pos < text.length()) {
            char ch = text.charAt(pos);
            if (ch == '\\') {
                pos += 2;
            } else if (ch == ']') {
                return text.substring(start, pos++);
            } else {
                pos++;
            }
        }
        pos = start;
        throw error("value without ']'");
    }

    private PropertyValue parseValue(GenericProperty prop, String raw) throws SGFReadError {
        int colon = prop.getMaxCount() >= 2 ? findColon(raw) : -1;
        if (colon < 0) {
            return PropertyValue.getPropertyValue(makeValue(prop, prop.getAllowedTypes(1, 0), raw));
        }
        ElementaryValue v1 = makeValue(prop, prop.getAllowedTypes(2, 0), raw.substring(0, colon));
        ElementaryValue v2 = makeValue(prop, prop.getAllowedTypes(2, 1), raw.substring(colon + 1));
        if (v1 == null || v2 == null) throw error("bad value " + prop.getSGFId() + "[" + raw + "]");
        return PropertyValue.getPropertyValue(v1, v2);
    }

    private static int findColon(String raw) {
        for (int ct = 0; ct < raw.length(); ct++) {
            char ch = raw.charAt(ct);
            if (ch == '\\') ct++;
            else if (ch == ':') return ct;
        }
        return -1;
    }

    /**
     * One value part of the given types; null for an empty point, number or typeless value.
     */
    private ElementaryValue makeValue(GenericProperty prop, int types, String raw) throws SGFReadError {
        if ((types & (TYPE_POINT | TYPE_MOVE)) != 0) {
            String t = raw.trim();
            if (t.isEmpty()) return null;
            BoardPosition p = BoardPosition.getSGFPositionNew(t);
            if (p == null) throw error("bad point " + prop.getSGFId() + "[" + raw + "]");
            return new BoardValue(p);
        }
        if ((types & (TYPE_NUMBER | TYPE_REAL)) != 0) {
            String t = raw.trim();
            if (t.isEmpty()) return null;
            try {
                if ((types & TYPE_NUMBER) != 0) return new IntValue(Integer.parseInt(t));
                return new FloatValue(Double.parseDouble(t));
            } catch (NumberFormatException e) {
                throw error("bad number " + prop.getSGFId() + "[" + raw + "]");
            }
        }
        if ((types & TYPE_TEXT) != 0) return StringValue.fromSGF(raw);
        if (types == 0 && raw.trim().isEmpty()) return null;
        return new CharValue(raw);
    }

    // ---------------------------------------------------------------- game building

    /**
     * Every container of the tree, depth first.
     */
    private static List<NodeDataContainer> allContainers(NodeDataContainer root) {
        List<NodeDataContainer> res = new ArrayList<>();
        Deque<NodeDataContainer> todo = new ArrayDeque<>();
        todo.push(root);
        while (!todo.isEmpty()) {
            NodeDataContainer c = todo.pop();
            res.add(c);
            List<NodeDataContainer> ch = c.getChildren();
            for (int ct = ch.size() - 1; ct >= 0; ct--) {
                todo.push(ch.get(ct));
            }
        }
        return res;
    }

    private static ElementaryValue firstValue(NodeDataContainer cont, GenericProperty prop) {
        List<PropertyValue> vals = cont.getValues(prop);
        if (vals == null || vals.isEmpty()) return null;
        return vals.get(0).getValue1();
    }

    private static Game buildGame(NodeDataContainer root, GameIOConfig conf) throws SGFReadError {
        Game g = new Game();
        List<PropertyValue> sz = root.getValues(NodeDataContainer.PROP_SZ);
        if (sz != null && !sz.get(0).isValueEmpty()) {
            PropertyValue v = sz.get(0);
            int x = v.getValue1().getInt();
            int y = v.getValueCount() > 1 ? v.getValue2().getInt() : x;
            if (x < 1 || y < 1 || x > AbstractBoard.MAX_SIZE || y > AbstractBoard.MAX_SIZE) throw new SGFReadError("bad board size " + x + "x" + y);
            g.setSize(x, y);
        }
        ElementaryValue st = firstValue(root, NodeDataContainer.PROP_ST);
        if (st != null) {
            g.setVariationStyle(st.getInt());
        }

        List<NodeDataContainer> containers = allContainers(root);
        GameIOConfig gc = new GameIOConfig();
        if (conf.getCharset() != null) {
            gc.setCharset(chooseCharset(root, containers, conf));
        }
        g.setConfig(gc);
        for (NodeDataContainer c : containers) {
            for (List<PropertyValue> vals : c.getProperties().values()) {
                for (PropertyValue pv : vals) {
                    if (pv.getValue1() != null) pv.getValue1().doInputConversion(g);
                    if (pv.getValue2() != null) pv.getValue2().doInputConversion(g);
                }
            }
        }
        ElementaryValue ap = firstValue(root, FamilyUnknown.getFamilyUnknown().getProperty("AP"));
        if (ap != null) {
            gc.setApplication(ap.getString());
        }

        List<Node> nodes = new ArrayList<>();
        Node rootNode = g.getRootNode();
        fillNode(g, rootNode, root);
        nodes.add(rootNode);
        buildLine(g, g.getRoot(), rootNode, root, nodes);

        for (Node n : nodes) {
            for (FamilyValue v : new ArrayList<>(n.getFamilyValues())) {
                v.getFamily().postReadProcess(g, v);
            }
        }
        return g;
    }

    private static Charset chooseCharset(NodeDataContainer root, List<NodeDataContainer> containers,
            GameIOConfig conf) {
        SGFSettings set = SGFSettings.getSGFSettings();
        if (set.isAutoCharacterSet()) {
            ElementaryValue ca = firstValue(root, NodeDataContainer.PROP_CA);
            Charset cs = ca == null ? null : GameIOConfig.findCharset(ca.getString());
            if (cs != null) return cs;
            if (!set.isForceCharacterSet()) {
                GameIOConfig utf = new GameIOConfig(StandardCharsets.UTF_8);
                for (NodeDataContainer c : containers) {
                    for (List<PropertyValue> vals : c.getProperties().values()) {
                        for (PropertyValue pv : vals) {
                            if (!isDecoded(pv.getValue1(), utf) || !isDecoded(pv.getValue2(), utf)) {
                                return StandardCharsets.ISO_8859_1;
                            }
                        }
                    }
                }
                return StandardCharsets.UTF_8;
            }
        }
        return conf.getCharset();
    }

    private static boolean isDecoded(ElementaryValue v, GameIOConfig conf) {
        return v == null || v.testInputConversion(conf) != null;
    }

    /**
     * Builds the nodes after node from the children of its container: the first child goes on
     * in var, each other child starts a variation of node.
     */
    private static void buildLine(Game g, Variation var, Node node, NodeDataContainer cont,
            List<Node> nodes) throws SGFReadError {
        while (true) {
            List<NodeDataContainer> children = cont.getChildren();
            if (children.isEmpty()) return;
            Node next = new Node();
            var.addNode(next);
            fillNode(g, next, children.get(0));
            nodes.add(next);
            for (int ct = 1; ct < children.size(); ct++) {
                Variation v = new Variation();
                node.addVariation(v);
                Node first = new Node();
                v.addNode(first);
                fillNode(g, first, children.get(ct));
                nodes.add(first);
                buildLine(g, v, first, children.get(ct), nodes);
            }
            node = next;
            cont = children.get(0);
        }
    }

    /**
     * Gives each family the properties it owns in the container and stores the values it
     * returns in the node.
     */
    private static void fillNode(Game g, Node node, NodeDataContainer cont) throws SGFReadError {
        Map<Object, HashMap<GenericProperty, ArrayList<PropertyValue>>> byFamily = new LinkedHashMap<>();
        for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> ent : cont.getProperties().entrySet()) {
            if (ent.getKey().getFamily() == null) continue;
            byFamily.computeIfAbsent(ent.getKey().getFamily(), k -> new HashMap<>())
                    .put(ent.getKey(), ent.getValue());
        }
        for (FamilyDef fam : FamilyDef.getFamilies()) {
            HashMap<GenericProperty, ArrayList<PropertyValue>> props = byFamily.get(fam);
            if (props == null) continue;
            FamilyValue v;
            try {
                v = fam.parseSGF2Node(g, node, props);
            } catch (RuntimeException e) {
                throw new SGFReadError("bad property in " + props.keySet() + ": " + e, e);
            }
            if (v != null) {
                node.setFamilyValue(v);
            }
        }
    }
}
