package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.Utilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.PropertyConstants;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueTextBase;

/**
 * Opens the editor of a node's property family in a dialog and writes the edited value back to the
 * node through a GameEditor, as one undo step.
 */
public class EditorWindowFactory {

    private static final EditorWindowFactory factory = new EditorWindowFactory();

    /**
     * Folder of the edit icons; the icon of a family is named after its class, e.g.
     * FamilyInfo.png.
     */
    private static final String ICON_PATH = "/alromex/icons/"; // NOI18N

    private EditorWindowFactory() {
    }

    public static EditorWindowFactory getEditorWindowFactory() {
        return factory;
    }

    /**
     * Edits the value of family in node: game info and comment in a form of their texts, a figure
     * in the diagram panel (a numbering-only figure in the numbering panel), setup in the player to
     * move panel. Other families have no editor, and nothing happens. A null value edits a new one,
     * which is set on the node on OK. Cancel leaves the node unchanged.
     */
    public void editProperty(GameView view, Node node, FamilyDef family, FamilyValue value) {
        FamilyValue val = value;
        if (val == null)
            val = family.getNewValue();
        JPanel content = createEditor(view, node, family, val);
        if (content == null)
            return;
        BaseDialog dialog = new BaseDialog(view.getParent(), content);
        dialog.putNewValue(val);
        dialog.show();
        if (dialog.getReturnStatus() != 1)
            return;
        GameEditor editor = view.getGame().getGameEditor(view.getCurrentLocation());
        try {
            // The node is recorded before its value is changed in place.
            editor.editPropertyEditStart(node);
            dialog.applyToValue(val);
            editor.editPropertyChange(node, val);
        } finally {
            editor.commit();
        }
    }

    /**
     * The dialog content editing val, null for a family without an editor.
     */
    private JPanel createEditor(GameView view, Node node, FamilyDef family, FamilyValue val) {
        if (family == FamilyInfo.getFamilyInfo())
            return new TextValuesPanel(family, EditUtil.getString("GAMEINFO_LABEL"),
                    "alromex.dialogs.gameinfo"); // NOI18N
        if (family == FamilyComment.getFamilyComment())
            return new TextValuesPanel(family, EditUtil.getString("COMMENT_CAP"),
                    "alromex.dialogs.comment"); // NOI18N
        if (family == FamilySetup.getFamilySetup())
            return new NextColorPanel();
        if (family == FamilyFigure.getFamilyFigure()) {
            if (!((ValueFigure) val).isStartFigure())
                return new MoveNumberingPanel();
            DiagramStartPanel panel = new DiagramStartPanel();
            panel.setContext(view, node);
            return panel;
        }
        return null;
    }

    /**
     * The icon of the family's editor, null when there is none.
     */
    public Icon getEditIcon(GameView view, FamilyDef family, FamilyValue value) {
        URL url = EditorWindowFactory.class.getResource(
                ICON_PATH + family.getClass().getSimpleName() + ".png"); // NOI18N
        return url != null ? new ImageIcon(url) : null;
    }

    /**
     * Edits the texts of a text family value (ValueTextBase): one field for each property of the
     * family that has a label, a text area for the properties that take long text.
     */
    static class TextValuesPanel extends JPanel implements BaseDialogContent {

        private final String title;
        private final String helpID;
        /**
         * Fields by SGF id, in the order of the family's properties.
         */
        private final Map<String, JTextComponent> fields = new LinkedHashMap<>();
        /**
         * SGF ids of the properties kept among the long values.
         */
        private final Map<String, Boolean> longText = new LinkedHashMap<>();

        TextValuesPanel(FamilyDef family, String title, String helpID) {
            this.title = title;
            this.helpID = helpID;
            setLayout(new GridBagLayout());
            int row = 0;
            for (Iterator<String> it = family.getPropIterator(); it.hasNext(); ) {
                GenericProperty prop = family.getProperty(it.next());
                String id = prop.getSGFId();
                String label = Utilities.getSgfString(id);
                // Properties without a label are internal ones and are not offered.
                if (label.equals(id))
                    continue;
                boolean isLong = (prop.getAllowedTypes(1, 0) & PropertyConstants.TYPE_TEXT) != 0;
                JTextComponent field = isLong ? new JTextArea(4, 30) : new JTextField(30);
                fields.put(id, field);
                longText.put(id, isLong);
                GridBagConstraints c = new GridBagConstraints();
                c.gridy = row++;
                c.insets = new Insets(2, 4, 2, 4);
                c.anchor = GridBagConstraints.NORTHWEST;
                add(new JLabel(label), c);
                c.gridx = 1;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                add(isLong ? new JScrollPane(field) : field, c);
            }
        }

        private SortedMap<String, String> valuesOf(ValueTextBase val, String id) {
            return longText.get(id) ? val.getLongValues() : val.getTextValues();
        }

        /**
         * Writes the fields into val. An empty field leaves a property the value does not hold
         * absent.
         */
        @Override
        public Object applyToValue(Object val) {
            ValueTextBase tval = (ValueTextBase) val;
            for (Map.Entry<String, JTextComponent> ent : fields.entrySet()) {
                SortedMap<String, String> map = valuesOf(tval, ent.getKey());
                String text = ent.getValue().getText();
                if (!text.isEmpty() || map.containsKey(ent.getKey()))
                    map.put(ent.getKey(), text);
            }
            return tval;
        }

        @Override
        public void putNewValue(Object val) {
            ValueTextBase tval = (ValueTextBase) val;
            for (Map.Entry<String, JTextComponent> ent : fields.entrySet())
                ent.getValue().setText(FamilyValue.combineSGFString(
                        valuesOf(tval, ent.getKey()).get(ent.getKey())));
        }

        @Override
        public String getDialogHelpID() {
            return helpID;
        }

        @Override
        public String getDialogTitle() {
            return title;
        }
    }
}
