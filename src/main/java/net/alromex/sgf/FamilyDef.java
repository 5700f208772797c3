package net.alromex.sgf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.type.BoardValue;
import net.alromex.sgf.parser.type.StringValue;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.FamilyTime;
import net.alromex.sgf.property.FamilyUnknown;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Base of the property families: the registry of its properties, and by default the text
 * family behaviour, where each property is one entry of the value's text or long values.
 */
public abstract class FamilyDef implements GenericPropertyFamily {

    /**
     * Separator of the values of an unknown property that had several, as they are kept in one
     * text value; the writer splits them again.
     */
    static final String UNKNOWN_SEPARATOR = "][";

    private final Map<String, GenericProperty> props =
            Collections.synchronizedMap(new LinkedHashMap<String, GenericProperty>());

    private int priority = 0;

    /**
     * A property definition of a family. For the id flags see GenericProperty; minCount and
     * maxCount are the least and most parts of a value, types (and types2 for the second
     * part) the value type masks.
     */
    public static class PropDef extends GenericProperty {

        public PropDef(String id, FamilyDef f, int minCount, int maxCount, int types) {
            super(id, null, f, minCount, maxCount, types, 0, null);
        }

        public PropDef(String id, FamilyDef f, int minCount, int maxCount, int types, int types2) {
            super(id, null, f, minCount, maxCount, types, types2, null);
        }

        public PropDef(String id, FamilyDef f, int minCount, int maxCount, int types, String dflt) {
            super(id, null, f, minCount, maxCount, types, 0, dflt);
        }

        public PropDef(String id, String sortKey, FamilyDef f, int minCount, int maxCount, int types) {
            super(id, sortKey, f, minCount, maxCount, types, 0, null);
        }

        public PropDef(String id, String sortKey, FamilyDef f, int minCount, int maxCount, int types,
                String dflt) {
            super(id, sortKey, f, minCount, maxCount, types, 0, dflt);
        }
    }

    /**
     * A property no family knows. It takes any number of text values, which are kept and
     * written back as they were.
     */
    public static class Unknown extends GenericProperty {

        public Unknown(String id) {
            super(id + "+", null, FamilyUnknown.getFamilyUnknown(), 0, 1, TYPE_TEXT, 0, "");
        }
    }

    private static class Registry {
        static final List<FamilyDef> FAMILIES = List.of(FamilyInfo.getFamilyInfo(),
                FamilyFigure.getFamilyFigure(), FamilySetup.getFamilySetup(),
                FamilyMove.getFamilyMove(), FamilyMark.getFamilyMark(),
                FamilyTerritory.getFamilyTerritory(), FamilyComment.getFamilyComment(),
                FamilyTime.getFamilyTime(), FamilyUnknown.getFamilyUnknown());
    }

    /**
     * Every family, FamilyUnknown last.
     */
    public static List<FamilyDef> getFamilies() {
        return Registry.FAMILIES;
    }

    /**
     * The property of that id in any family but FamilyUnknown, or null.
     */
    public static GenericProperty findProperty(String sgfId) {
        for (FamilyDef fam : getFamilies()) {
            if (fam == FamilyUnknown.getFamilyUnknown()) continue;
            GenericProperty p = fam.getProperty(sgfId);
            if (p != null) return p;
        }
        return null;
    }

    @Override
    public void addProp(GenericProperty gp) {
        props.put(gp.getSGFId(), gp);
    }

    /**
     * @return the property of that SGF id in this family, or null
     */
    @Override
    public GenericProperty getProperty(String id) {
        return props.get(id);
    }

    @Override
    public Iterator<String> getPropIterator() {
        return props.keySet().iterator();
    }

    /**
     * A new empty value, by default made with the no-argument constructor of getDataClass().
     */
    public FamilyValue getNewValue() {
        try {
            return getDataClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public FamilyValue createDataClass() {
        return getNewValue();
    }

    @Override
    public int getGroup() {
        return 0;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int getTreeMessagePriority(FamilyValue data) {
        return getPriority();
    }

    @Override
    public Object getTreeMessage(FamilyValue data) {
        return null;
    }

    @Override
    public boolean treeDataChanges() {
        return false;
    }

    /**
     * Runs after the whole game is read, for each value of this family, which is in its node.
     */
    public void postReadProcess(Game g, FamilyValue val) {
    }

    /**
     * Adds every board object of this family in the node to target. The default gives the
     * objects of a BoardObjectSource family.
     */
    public void getAllBoardObjects(Game game, Node node, Collection<BoardObject> target) {
        if (this instanceof BoardObjectSource) {
            ((BoardObjectSource) this).getBoardObjects(game, node, target, null);
        }
    }

    /**
     * Text family reading: each property becomes an entry of the value's long values when it
     * takes text (TYPE_TEXT) and the value has long values, otherwise of its text values. The
     * values of a list property are joined, by a line break for text, a blank otherwise, and
     * by "][" for an unknown property, so that parseNode2SGF writes them back as they were;
     * other properties keep their first value.
     */
    @Override
    public FamilyValue parseSGF2Node(Game g, Node n,
            HashMap<GenericProperty, ArrayList<PropertyValue>> propValues) {
        FamilyValue value = getNewValue();
        for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> ent : propValues.entrySet()) {
            GenericProperty prop = ent.getKey();
            boolean longText = (prop.getAllowedTypes(1, 0) & TYPE_TEXT) != 0;
            SortedMap<String, String> target = value.getTextValues();
            if (longText && value.getLongValues() != null) {
                target = value.getLongValues();
            }
            String sep = prop instanceof Unknown ? UNKNOWN_SEPARATOR : (longText ? "\n" : " ");
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (PropertyValue pv : ent.getValue()) {
                if (!first) sb.append(sep);
                first = false;
                sb.append(pv.isValueEmpty() ? "" : pv.getValue1().getString());
                if (!prop.isList()) break;
            }
            target.put(prop.getSGFId(), sb.toString());
        }
        return value;
    }

    /**
     * Text family writing: every non-empty text and long value of the node's value of this
     * family, as a text property. Unknown properties are written even when empty, with each
     * of their values.
     */
    @Override
    public void parseNode2SGF(Game g, Node n, NodeDataContainer cont) {
        FamilyValue value = n.getFamilyValue(this);
        if (value == null) return;
        writeTextValues(value.getTextValues(), cont);
        if (value.getLongValues() != null) {
            writeTextValues(value.getLongValues(), cont);
        }
    }

    private void writeTextValues(Map<String, String> values, NodeDataContainer cont) {
        for (Map.Entry<String, String> ent : values.entrySet()) {
            GenericProperty prop = getProperty(ent.getKey());
            String text = ent.getValue();
            if (prop == null || text == null) continue;
            if (prop instanceof Unknown) {
                int start = 0;
                int end;
                while ((end = text.indexOf(UNKNOWN_SEPARATOR, start)) >= 0) {
                    cont.addProperty(prop, new StringValue(text.substring(start, end)));
                    start = end + UNKNOWN_SEPARATOR.length();
                }
                cont.addProperty(prop, new StringValue(text.substring(start)));
            } else if (!text.isEmpty()) {
                cont.addProperty(prop, new StringValue(text));
            }
        }
    }

    /**
     * The points of a point list, where a composed value {@code aa:cc} is the rectangle of
     * points between its two corners. Empty and pass values are skipped.
     */
    public static ArrayList<BoardPosition> parseEList(List<PropertyValue> values) {
        ArrayList<BoardPosition> res = new ArrayList<>();
        for (PropertyValue pv : values) {
            if (pv.isValueEmpty()) continue;
            BoardPosition p1 = pv.getValue1().getPosition();
            if (p1 == null || p1.isPass()) continue;
            BoardPosition p2 = pv.getValueCount() > 1 ? pv.getValue2().getPosition() : p1;
            if (p2 == null || p2.isPass()) continue;
            res.addAll(BoardArea.getArea(p1, p2).getAsPointList());
        }
        return res;
    }

    private static Set<BoardPosition> selectPositions(List<? extends BoardObject> objs, String id) {
        Set<BoardPosition> res = new HashSet<>();
        if (objs == null) return res;
        for (BoardObject bo : objs) {
            BoardPosition p = bo.getPosition();
            if (p == null || p.isPass()) continue;
            if (id == null || bo.includeThis(id)) res.add(p);
        }
        return res;
    }

    private static final Comparator<BoardPosition> POSITION_ORDER =
            (a, b) -> a.getX() != b.getX() ? a.getX() - b.getX() : a.getY() - b.getY();

    /**
     * One point value for each object for which includeThis(id) holds, in point order.
     *
     * @param objs the objects, may be null
     */
    public static List<PropertyValue> generateList(List<? extends BoardObject> objs, String id) {
        TreeSet<BoardPosition> sorted = new TreeSet<>(POSITION_ORDER);
        sorted.addAll(selectPositions(objs, id));
        List<PropertyValue> res = new ArrayList<>();
        for (BoardPosition p : sorted) {
            res.add(PropertyValue.getPropertyValue(new BoardValue(p)));
        }
        return res;
    }

    /**
     * As generateList, with the points compressed into rectangles {@code aa:cc}.
     *
     * @param id the property the objects must belong to; null takes every object
     */
    public static List<PropertyValue> generateEList(List<? extends BoardObject> objs, String id) {
        Set<BoardPosition> left = selectPositions(objs, id);
        TreeSet<BoardPosition> sorted = new TreeSet<>(POSITION_ORDER);
        sorted.addAll(left);
        List<PropertyValue> res = new ArrayList<>();
        for (BoardPosition p : sorted) {
            if (!left.contains(p)) continue;
            int x = p.getX();
            int y = p.getY();
            // grow down the column, then right while whole columns are free
            int y2 = y;
            while (y2 + 1 < AbstractBoard.MAX_SIZE && left.contains(BoardPosition.getPosition(x, y2 + 1))) y2++;
            int x2 = x;
            while (x2 + 1 < AbstractBoard.MAX_SIZE && columnFree(left, x2 + 1, y, y2)) x2++;
            BoardPosition end = BoardPosition.getPosition(x2, y2);
            left.removeAll(BoardArea.getArea(p, end).getPointSet());
            if (end == p) {
                res.add(PropertyValue.getPropertyValue(new BoardValue(p)));
            } else {
                res.add(PropertyValue.getPropertyValue(new BoardValue(p), new BoardValue(end)));
            }
        }
        return res;
    }

    private static boolean columnFree(Set<BoardPosition> left, int x, int y1, int y2) {
        for (int y = y1; y <= y2; y++) {
            if (!left.contains(BoardPosition.getPosition(x, y))) return false;
        }
        return true;
    }
}
