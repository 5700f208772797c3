package net.alromex.sgf.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.parser.type.IntValue;

/**
 * The SGF properties of one node, in the order they were added, and the containers of the
 * nodes that follow it: the first child continues the line, the others are variations. A game
 * is the tree of containers below its root container.
 */
public class NodeDataContainer {

    /*
     * Root properties of a game that belong to no family: the reader uses them to set up the
     * game, the writer writes them from it.
     */
    public static final GenericProperty PROP_GM =
            new GenericProperty("GM", null, null, 1, 1, PropertyConstants.TYPE_NUMBER, 0, null);
    public static final GenericProperty PROP_FF =
            new GenericProperty("FF", null, null, 1, 1, PropertyConstants.TYPE_NUMBER, 0, null);
    public static final GenericProperty PROP_CA =
            new GenericProperty("CA", null, null, 1, 1, PropertyConstants.TYPE_SIMPLETEXT, 0, null);
    public static final GenericProperty PROP_ST =
            new GenericProperty("ST", null, null, 1, 1, PropertyConstants.TYPE_NUMBER, 0, null);
    public static final GenericProperty PROP_SZ =
            new GenericProperty("SZ", null, null, 1, 2, PropertyConstants.TYPE_NUMBER, 0, null);

    private final LinkedHashMap<GenericProperty, ArrayList<PropertyValue>> properties =
            new LinkedHashMap<>();

    private final ArrayList<NodeDataContainer> children = new ArrayList<>();

    /**
     * Adds a value. A list property collects its values; any other keeps only the last one.
     */
    public void addProperty(GenericProperty prop, PropertyValue value) {
        ArrayList<PropertyValue> vals = properties.get(prop);
        if (vals == null) {
            vals = new ArrayList<>();
            properties.put(prop, vals);
        } else if (!prop.isList()) {
            vals.clear();
        }
        vals.add(value);
    }

    /**
     * @param value the value; null adds the empty value
     */
    public void addProperty(GenericProperty prop, ElementaryValue value) {
        addProperty(prop, PropertyValue.getPropertyValue(value));
    }

    /**
     * Adds the composed value {@code value1:value2}.
     */
    public void addProperty(GenericProperty prop, ElementaryValue value1, ElementaryValue value2) {
        addProperty(prop, PropertyValue.getPropertyValue(value1, value2));
    }

    /**
     * Adds each value of the list; an empty list adds nothing.
     */
    public void addProperty(GenericProperty prop, List<PropertyValue> values) {
        for (PropertyValue pv : values) {
            addProperty(prop, pv);
        }
    }

    /**
     * The values of the property, or null when it has none.
     */
    public List<PropertyValue> getValues(GenericProperty prop) {
        return properties.get(prop);
    }

    public Map<GenericProperty, ArrayList<PropertyValue>> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    public void addChild(NodeDataContainer child) {
        children.add(child);
    }

    public List<NodeDataContainer> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * The SGF tree of a game from a node: the node and the nodes after it in its variation,
     * with every variation that branches below them. The first container also holds the root
     * properties GM, FF, ST and SZ of the game.
     *
     * @param to the last node of the line, null for the end of the variation; the variations
     *        that branch after it are left out
     */
    public static NodeDataContainer fromTree(Game g, Node from, Node to) {
        NodeDataContainer root = new NodeDataContainer();
        root.addProperty(PROP_GM, new IntValue(1));
        root.addProperty(PROP_FF, new IntValue(4));
        root.addProperty(PROP_ST, new IntValue(g.getVariationStyle()));
        if (g.getXSize() == g.getYSize()) {
            root.addProperty(PROP_SZ, new IntValue(g.getXSize()));
        } else {
            root.addProperty(PROP_SZ, new IntValue(g.getXSize()), new IntValue(g.getYSize()));
        }
        fillLine(g, from, to, root);
        return root;
    }

    private static void fillLine(Game g, Node from, Node to, NodeDataContainer cont) {
        Node n = from;
        while (true) {
            for (FamilyValue v : n.getFamilyValues()) {
                v.getFamily().parseNode2SGF(g, n, cont);
            }
            if (n == to) return;
            Node next = n.getNext();
            NodeDataContainer nextCont = null;
            if (next != null) {
                nextCont = new NodeDataContainer();
                cont.addChild(nextCont);
            }
            for (Variation v : n) {
                if (v.getChildCount() == 0) continue;
                NodeDataContainer varCont = new NodeDataContainer();
                cont.addChild(varCont);
                fillLine(g, v.getNodeAt(0), null, varCont);
            }
            if (next == null) return;
            n = next;
            cont = nextCont;
        }
    }
}
