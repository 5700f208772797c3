/*
 * Turns each editor command for the game record shown in a view into a named action object, and
 * keeps the actions' enabled and toggle states in step with the current view, game and board
 * selection. Each action is built once, as a field or in the constructor, and registers itself by
 * name in actionMap. setGameView binds a view, its selection and its game. Game, selection and
 * view events all lead to updateEditStatus, which refreshes every action. Actions that change the
 * game get a GameEditor for the current location and commit it in a finally block. Analysis
 * requests go through addCurrentAnalysis and doAnalysis, whose asynchronous results are merged
 * back through a separate editor.
 */
package alromex.gui;

import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.export.Selection;
import alromex.gui.analysis.AnalysisState;
import alromex.gui.bulkedit.BulkEditDialog;
import alromex.gui.database.DbManager;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.BaseWizardDialog;
import alromex.gui.editor.ClipboardStylePanel;
import alromex.gui.editor.DiagramStartPanel;
import alromex.gui.editor.EditorWindowFactory;
import alromex.gui.editor.ExportCommentStylePanel;
import alromex.gui.editor.ExportStylePanel;
import alromex.gui.editor.GraphicStylePanel;
import alromex.gui.editor.MoveNumberingPanel;
import alromex.gui.editor.NextColorPanel;
import alromex.gui.print.ExportDialog;
import alromex.gui.print.PrintDialog;
import alromex.gui.setting.BoardColorPanel;
import alromex.gui.setting.BoardOptionPanel;
import alromex.gui.setting.GeneralSettings;
import alromex.gui.setting.SGFSettingCollectionPanel;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.setting.ViewSettings;
import alromex.gui.setting.graphic.StyleEditor;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.util.SettingGroup;
import alromex.gui.util.WeakPropertyChangeListener;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GraphicStyle;
import alromex.gui.wizard.CopyWizardState;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import lombok.Getter;

import net.alromex.analysis.Scoring;
import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GameStyleListener;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.board.ColoredBoardItem;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.SGFWriter;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.selection.UserSelectionEvent;
import net.alromex.sgf.selection.UserSelectionListener;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.BoardCharSequence;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramGeneration;
import net.alromex.sgf.view.GameCursorListener;

public final class EditActions
        implements GameChangeListener, UserSelectionListener {

    /**
     * The view whose current node, location, selection and parent window the actions read; the
     * actions dereference it directly, so it is expected to be bound when they run. It is replaced
     * only through setGameView, which keeps listener registration balanced.
     */
    GameView gameView;

    /**
     * Game of the bound view. It is set through setGame, which also moves this object's
     * game-change listener and passes the game to every action that implements GameState.
     */
    Game game;

    /**
     * Selection of the bound view, or null when no view is bound. The helpers near the top of the
     * class return null or false while it is null.
     */
    UserSelection selection;

    /**
     * Whether cursor moves start analysis automatically. The AnalysePositionAuto button flips it,
     * and every setGame call forces it back to false.
     */
    boolean autoAnalyse = false;

    /**
     * Shared factory that EditBase.editProperty uses to open property editors.
     */
    private final EditorWindowFactory editorFactory = EditorWindowFactory.getEditorWindowFactory();

    /**
     * Actions keyed by command name, filled by EditBase's constructor; a second action with the
     * same name replaces the first. It is declared above the action fields so that it already
     * exists while they are initialized.
     */
    private final HashMap<String, ActionBase> actionMap = new HashMap<>();

    /**
     * Property name that setGameView fires with the old and the new view.
     */
    public static final String PROPERTY_GAMEVIEW = "gameView";

    /**
     * Command names: each string is the name an action registers under in actionMap and the key
     * callers pass to getAction.
     */
    public final static String ACTION_STOP_EDIT = "STOP_EDIT";
    public final static String ACTION_PRINT_WIZARD = "PRINT_WIZARD";
    public final static String ACTION_PRINT = "PRINT";
    public final static String ACTION_EXPORT = "EXPORT";
    public final static String ACTION_SET_PRINT_AREA= "SET_PRINT_AREA";
    public final static String ACTION_COPY_CURRENT = "COPY_CURRENT";
    public final static String ACTION_COPY_PRINT = "COPY_PRINT";
    public final static String ACTION_COPY_SINGLE = "COPY_SINGLE";
    public final static String ACTION_COPY_SGF_ALL = "COPY_SGF_ALL";
    public final static String ACTION_COPY_SGF_TOEND = "COPY_SGF_TOEND";
    public final static String ACTION_PASTE_SGF_NEW = "PASTE_SGF_NEW";
    public final static String ACTION_PASTE_SGF_HERE = "PASTE_SGF_HERE";
    public final static String ACTION_COPY_WIZARD = "COPY_WIZARD";
    /**
     * Selection commands by index. ACTION_SELECT_NOTHING is the index of the only entry, and
     * Selections.doIt compares its own name against that entry.
     */
    public final static String [] ACTION_SELECTIONS = {"SELECT_NOTHING"};
    public final static int ACTION_SELECT_NOTHING = 0;
    /**
     * View commands indexed by VIEW_GAME and VIEW_PRINT. SetView uses the same index to pick its
     * name and as its position in viewModels.
     */
    public final static String [] ACTION_SET_VIEW = {"SET_VIEW_GAME", "SET_VIEW_PRINT"};
    public final static int VIEW_GAME = 0;
    public final static int VIEW_PRINT = 1;
    public final static String ACTION_SET_VARIATION_ORDER = "SET_VARIATION_ORDER";
    public final static String ACTION_SHOW_VARIATION_LABEL = "SET_SHOW_VARIATION_LABEL";
    /**
     * Auto-label commands. SetAutoLabelSetting indexes this array with the same number it stores
     * as the board options' auto-label style.
     */
    public final static String [] ACTION_SET_AUTOLABEL = {"SET_AUTOLABEL_UPPERCASE", "SET_AUTOLABEL_LOWERCASE", "SET_AUTOLABEL_HIRAKANA", "SET_AUTOLABEL_SYMBOL"};
    public final static String ACTION_SET_SINGLE_INSTANCE = "SINGLE_INSTANCE";
    /**
     * Navigation commands. Each GOTO_ constant below is both the index of its name here and the
     * case that Goto.doIt switches on, so the two lists must stay aligned.
     */
    public final static String [] ACTION_GOTO = { "GOTO_READ_FORWARD", "GOTO_READ_BACKWARD", "GOTO_FORWARD",
            "GOTO_BACKWARD", "GOTO_FORWARD_VAR", "GOTO_BACKWARD_VAR", "GOTO_FORWARD_10", "GOTO_BACKWARD_10",
            "GOTO_FORWARD_DIAGRAM", "GOTO_BACKWARD_DIAGRAM", "GOTO_GAME_START", "GOTO_GAME_END", "GOTO_MOVE_NUMBER"};
    public final static int GOTO_READ_FORWARD = 0;
    public final static int GOTO_READ_BACKWARD = 1;
    public final static int GOTO_FORWARD = 2;
    public final static int GOTO_BACKWARD = 3;
    public final static int GOTO_FORWARD_VAR = 4;
    public final static int GOTO_BACKWARD_VAR = 5;
    public final static int GOTO_FORWARD_10 = 6;
    public final static int GOTO_BACKWARD_10 = 7;
    public final static int GOTO_FORWARD_DIAGRAM = 8;
    public final static int GOTO_BACKWARD_DIAGRAM = 9;
    public final static int GOTO_GAME_START = 10;
    public final static int GOTO_GAME_END = 11;
    public final static int GOTO_MOVE_NUMBER = 12;
    /**
     * Prefixes for the per-variation jump actions. The constructor appends a variation character,
     * giving one up action and one down action per character.
     */
    public final static String ACTION_GOTO_DOWN_VAR_NRO = "GOTO_VARIATION_DOWN_NRO_";
    public final static String ACTION_GOTO_UP_VAR_NRO = "GOTO_VARIATION_UP_NRO_";
    public final static String ACTION_FIND_MOVE = "FIND_MOVE";
    public final static String ACTION_SET_STYLE_PRINT = "SET_STYLE_PRINT";
    public final static String ACTION_SET_STYLE_CLIP = "SET_STYLE_CLIPBOARD";
    public final static String ACTION_SET_STYLE_EXPORT_GRAPHIC = "SET_STYLE_EXPORT_GRAPHIC";
    public final static String ACTION_SET_BOARD_OPTIONS = "SET_BOARD_OPTIONS";
    public final static String ACTION_SET_SGF_OPTIONS = "SET_SGF_OPTIONS";
    public final static String ACTION_SET_BOARD_COLOR = "SET_BOARD_COLOR";
    public final static String ACTION_SET_DEFAULT_DIAGRAM = "SET_DEFAULT_DIAGRAM";
    public final static String ACTION_SET_GENERAL_SETTINGS = "SET_GENERAL_SETTINGS";
    public final static String ACTION_SET_LAYOUT_SETTINGS = "SET_LAYOUT_SETTINGS";
    public final static String ACTION_SET_VIEW_SETTINGS = "SET_VIEW_SETTINGS";
    /**
     * Edit-mode commands. EDIT_MODES holds, at the same index, the mode value that SelectEditMode
     * passes to the view. Both arrays must keep the same order and the length of 11 that the
     * constructor loops over.
     */
    public final static String []  ACTION_SET_MODE = {"MODE_EDIT_NORMAL", "MODE_EDIT_MOVE", "MODE_EDIT_SETUP_BLACK", "MODE_EDIT_SETUP_WHITE",
            "MODE_EDIT_LABEL", "MODE_EDIT_X", "MODE_EDIT_CIRCLE", "MODE_EDIT_SQUARE", "MODE_EDIT_TRIANGEL",
            "MODE_EDIT_TERRITORY_BLACK", "MODE_EDIT_TERRITORY_WHITE"};
    /**
     * Board edit mode values parallel to ACTION_SET_MODE. They are not in ascending order (the
     * square entry comes before the triangle entry), so entries are matched only by position.
     */
    public final static int[]  EDIT_MODES = {0, 256, 512, 513, 769, 770, 771, 773, 772, 1025, 1024};
    public final static String ACTION_SET_AUTOVAR_MODE = "SET_AUTOVAR_MODE";


    public final static String ACTION_UNDO = "UNDO";
    public final static String ACTION_REDO = "REDO";
    public final static String ACTION_ALTER_ADD_COLOR = "ALTER_ADD_COLOR";
    public final static String ACTION_CHANGE_COLOR = "CHANGE_COLOR";
    public final static String ACTION_MARK_NEXT_COLOR = "MARK_NEXT_COLOR";
    public final static String ACTION_ADD_MOVE = "ADD_MOVE";
    public final static String ACTION_ADD_PASS = "ADD_PASS";
    public final static String ACTION_ADD_PRINT_BREAK = "ADD_PRINT_BREAK";
    public final static String ACTION_ADD_PRINT_BREAK_BEFORE = "ADD_PRINT_BREAK_BEFORE";
    public final static String ACTION_ADD_NUMBER_CHANGE = "ADD_NUMBER_CHANGE";
    public final static String ACTION_ADD_CHAR = "ADD_CHAR";
    public final static String ACTION_ADD_LABEL = "ADD_LABEL";
    public final static String ACTION_ADD_VAR = "ADD_VARIATION";
    public final static String ACTION_ADD_VAR_AFTER = "ADD_VARIATION_AFTER";
    /**
     * Symbol commands. AddSymbol takes symbol numbers 1 to 4 and reads the entry at symbol - 1.
     */
    public final static String [] ACTION_ADD_SYMBOL = {"ADD_SYMBOL_X", "ADD_SYMBOL_CIRCLE", "ADD_SYMBOL_TRIANGLE", "ADD_SYMBOL_RECTANGLE"};
    public final static String ACTION_FILL_BLACK = "FILL_BLACK";
    public final static String ACTION_FILL_WHITE = "FILL_WHITE";
    public final static String ACTION_FILL_EMPTY = "FILL_EMPTY";
    public final static String ACTION_FILL_TERRITORY_BLACK = "FILL_TERRITORY_BLACK";
    public final static String ACTION_FILL_TERRITORY_WHITE = "FILL_TERRITORY_WHITE";
    public final static String ACTION_ADD_NODE = "ADD_NODE";
    public final static String ACTION_ADD_NODE_BEFORE = "ADD_NODE_BEFORE";
    public final static String ACTION_DELETE_NODE = "DELETE_NODE";
    public final static String ACTION_DELETE_SELECTED = "DELETE_SELECTED";
    public final static String ACTION_DELETE_VAR = "DELETE_VAR";
    public final static String ACTION_DELETE_MOVE = "DELETE_MOVE";
    public final static String ACTION_DELETE_MARKUP = "DELETE_MARKUP";
    public final static String ACTION_EDIT_LABEL = "EDIT_LABEL";
    public final static String ACTION_EDIT_DIAGRAM = "EDIT_DIAGRAM";
    /**
     * Selection transforms. SelectionMove uses the same index for its name and for
     * BoardTransform.ROTATION_TYPES.
     */
    public final static String [] ACTION_SELECTION_MOVE = {"SELECTION_MIRROR_X", "SELECTION_MIRROR_Y", "SELECTION_ROTATE_90",
        "SELECTION_ROTATE_180", "SELECTION_ROTATE_270"};
    /**
     * Whole-board transforms with the same index scheme. BoardContentMove enables indices 2 and up
     * only on square boards.
     */
    public final static String [] ACTION_BOARD_MOVE = {"BOARD_MIRROR_X", "BOARD_MIRROR_Y", "BOARD_ROTATE_90",
            "BOARD_ROTATE_180", "BOARD_ROTATE_270"};
    public final static String ACTION_MOVE_VAR_UP = "MOVE_VAR_UP";
    public final static String ACTION_MOVE_VAR_DOWN = "MOVE_VAR_DOWN";
    public final static String ACTION_MOVE_VAR_MAIN = "MOVE_VAR_MAIN";
    public final static String ACTION_MOVE_VAR_GAME = "MOVE_VAR_GAME";
    public final static String ACTION_MOVE_TO_VAR = "MOVE_TO_VAR";
    /**
     * Annotation types passed to ValueMove.setAnnotation. MoveAnnotationSet also uses the type as
     * the index into ACTION_MOVE_ANNOTATION, which is how the values 0 to 5 here line up with the
     * names.
     */
    public final static int ANNOTATION_NONE = 0;
    public final static int ANNOTATION_BAD = 1;
    public final static int ANNOTATION_BAD_VERY = 2;
    public final static int ANNOTATION_GOOD = 3;
    public final static int ANNOTATION_GOOD_VERY = 4;
    public final static int ANNOTATION_DOUBTFUL = 5;
    public final static int ANNOTATION_INTERESTING = 7;
    public final static String [] ACTION_MOVE_ANNOTATION = {"MOVE_ANNOTATION_NONE", "MOVE_ANNOTATION_BAD", "MOVE_ANNOTATION_BAD_VERY",
        "MOVE_ANNOTATION_GOOD", "MOVE_ANNOTATION_GOOD_VERY", "MOVE_ANNOTATION_DOUBTFUL", "MOVE_ANNOTATION_INTERESTING"};
    /**
     * Position flag commands. The index is also the bit number that PositionAnnotationSet toggles
     * in the comment value's position flags.
     */
    public final static String [] ACTION_POSITION_ANNOTATION = {"POSITION_SEE_SIMILAR"};
    public final static String ACTION_SET_USER_EXCEPTION = "SET_USER_EXCEPTION";
    public final static String ACTION_BULK_EDIT = "BULK_EDIT";
    public final static String ACTION_SEARCH_GAMES = "SEARCH_GAMES";
    public final static String ACTION_SEARCH_SETUP = "SEARCH_SETUP";
    public final static String ACTION_SCORE_TERRITORY_AUTO = "SCORE_TERRITORY_AUTO";
    public final static String ACTION_ANALYSE_POSITION = "ANALYSE_POSITION";
    public final static String ACTION_ANALYSIS_DELETE = "ANALYSIS_DELETE";
    public final static String ACTION_ANALYSE_AREA = "ANALYSE_AREA";
    public final static String ACTION_ANALYSE_ROLLOUT = "ANALYSE_ROLLOUT";
    public final static String ACTION_ANALYSE_POSITIONS_AUTO = "ANALYSE_POSITIONS_AUTO";
    public final static String ACTION_ANALYSIS_VIEW = "ANALYSIS_VIEW";

    /**
     * Refreshes every registered action, calling updateStatus and then updateButtonState for each.
     * It is called for game edits, game replacement, selection changes and edit-mode changes, so
     * any state a button shows must be derivable at that moment.
     */
    void updateEditStatus() {
        for (ActionBase act : actionMap.values()) {
            act.updateStatus();
            act.updateButtonState();
        }
    }

    /**
     * Looks up an action by its command name. Returns null for a name that no action registered.
     */
    public ActionBase getAction(String name) {
        return actionMap.get(name);
    }

    /**
     * True when either the area part or the point part of the selection holds a position; selected
     * objects alone do not count. False when no selection is bound.
     */
    private boolean isNonemptySelection() {
        if (selection == null)
            return false;
        return !selection.getArea().isEmpty() || !selection.getPoint().isEmpty();
    }

    /**
     * Union of the selection's area and point parts, built with addArea. Null when no selection is
     * bound.
     */
    private BoardArea getSelectedTotal() {
        if (selection == null)
            return null;
        return selection.getArea().addArea(selection.getPoint());
    }

    /**
     * Returns the selected point only when the point part holds exactly one position and the area
     * part is empty. Example: one clicked point gives that position; two points, or one point plus
     * a dragged area, give null.
     */
    private BoardPosition getSelectedPoint() {
        if (selection == null)
            return null;
        if (selection.getPoint().isEmpty() || !selection.getArea().isEmpty())
            return null;
        List<BoardPosition> pList = selection.getPoint().getAsPointList();
        if (pList.size() != 1)
            return null;
        return pList.get(0);
    }


    /**
     * Picks one position by priority: the point part if it has any positions, else the area part,
     * else the selected objects. The chosen part must hold exactly one entry, otherwise the result
     * is null. A point part with two positions therefore returns null without falling back to the
     * area.
     */
    private BoardPosition getSingleSelection() {
        if (selection == null)
            return null;
        ComplexArea area = selection.getPoint();
        if (area.isEmpty()) {
            area = selection.getArea();
            if (area.isEmpty()) {
                List<BoardObject> bo = selection.getObjects();
                if (bo.size() != 1)
                    return null;
                return bo.get(0).getPosition();
            }
        }
        List<BoardPosition> pList = area.getAsPointList();
        if (pList.size() != 1)
            return null;
        return pList.get(0);
    }


    /**
     * Asks the selection whether anything visible at the current node remains after the excluded
     * kinds are removed. Unlike the helpers above, it expects a bound selection.
     */
    private boolean isVisibleSelections(String [] exclude) {
        return selection.isVisibleSelection(exclude, gameView.getCurrentNode());
    }

    /**
     * Visible selected positions at the current node, minus those excluded by the given filter
     * names. Expects a bound selection.
     */
    private HashSet<BoardPosition> getVisibleSelections(String [] exclude) {
        return selection.getVisibleSelection(exclude, gameView.getCurrentNode());
    }

    /**
     * The one visible selected position, or null when there are none or more than one. Example:
     * two selected points give null, so single-target actions stay disabled.
     */
    private BoardPosition getVisibleSelection(String [] exclude) {
        HashSet<BoardPosition> vs = getVisibleSelections(exclude);
        if (vs.size() != 1)
            return null;
        return vs.iterator().next();
    }

    /**
     * Selected board objects that match the filter, with prune passed through to the selection.
     * Returns null when no selection is bound, so callers must check for null.
     */
    private ArrayList<BoardObject> getSelectedObject(String [] filter, boolean prune) {
        if (selection == null)
            return null;
        return selection.getObjects(filter, prune);
    }

    /**
     * Same query, using the view's current board edit filter.
     */
    private ArrayList<BoardObject> getSelectedObject(boolean prune) {
        return getSelectedObject(gameView.getBoardEditFilter(), prune);
    }

    /**
     * Notifies listeners when gameView is replaced. As with any PropertyChangeSupport, no event
     * fires when the old and new values are equal and non-null.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    public GameView getGameView() {
        return gameView;
    }

    /**
     * Rebinds to a new view. It detaches the shared handler and the selection listener from the
     * old view, then attaches them to the new one and adopts its game. Passing null keeps the
     * previous game, because setGame is not called in that case. The property event fires last,
     * after the listeners and actions already reflect the new view.
     */
    public void setGameView(GameView view) {
        GameView oldGameView = gameView;
        gameView = view;
        // Both registrations use the single gameViewHandler, so removing it here undoes exactly
        // what the previous call added.
        if (oldGameView != null) {
            oldGameView.removeGameViewChangeListener(gameViewHandler);
            oldGameView.removeChangeListener(gameViewHandler);
        }
        // The listener is removed before selection is replaced; otherwise the old view's selection
        // would keep refreshing these actions.
        if (selection != null)
            selection.removeUserSelectionListener(this);
        selection = null;
        if (view != null) {
            selection = view.getSelection();
            view.addGameViewChangeListener(gameViewHandler);
            view.addChangeListener(gameViewHandler);
            // setGame refreshes every action, so their states already match the new view when the
            // property event fires.
            setGame(view.getGame());
        }
        if (selection != null)
            selection.addUserSelectionListener(this);
        propertyChangeSupport.firePropertyChange(PROPERTY_GAMEVIEW, oldGameView, view); // NOI18N
    }

    /**
     * Registers an action under its own name. EditBase's constructor calls it, so every action can
     * be found through getAction as soon as it is built.
     */
    void addAction(ActionBase act) {
        actionMap.put(act.getName(), act);
    }

    /**
     * One listener object for both view events and cursor movement. A single shared instance keeps
     * the add and remove calls in setGameView symmetrical.
     */
    class GameViewHandler extends GameCursorListener implements GameViewChangeListener {
        @Override
        public void gameChanged(Game game) {
            // Ignores the argument and reads the game again from the bound view, then refreshes
            // the actions.
            setGame(gameView.getGame());
            updateEditStatus();
        }

        @Override
        public void boardOptionsChanged() {
        }
        @Override
        public void boardEditModeChanged(int newBoardEditMode) {
            // Edit-mode buttons read the view's mode in updateButtonState, so they need this
            // refresh to show the new mode as selected.
            updateEditStatus();
        }

        @Override
        public void currentNodeChanged(Node oldNode, Node newNode) {
            // Passes every cursor move to analyseAuto, which returns at once unless automatic
            // analysis is on.
            analyseAuto(newNode);
        }

    }
    private final GameViewHandler gameViewHandler = new GameViewHandler();

    /**
     * Selection changes enable or disable actions that depend on the selection, such as AddMove,
     * FindMove and the copy actions.
     */
    @Override
    public void selectionModified(UserSelectionEvent evt) {
        updateEditStatus();
    }

    /**
     * Implemented by actions that keep their own game reference and must move listeners when it
     * changes. setGame passes the new game to each of them.
     */
    interface GameState {
        void setGame(Game g);
    }

    public Game getGame() {
        return game;
    }

    /**
     * Replaces the game. Automatic analysis is switched off, this object's change listener moves
     * from the old game to the new one, GameState actions receive the game, and all actions are
     * refreshed. A null game is allowed and leaves nothing being listened to.
     */
    public void setGame(Game newGame) {
        autoAnalyse = false;
        if (game != null)
            game.removeGameChangeListener(this);
        game = newGame;
        if (game != null)
            game.addGameChangeListener(this);
        // Runs after the listener move, so an action reacting to setGame already sees the new game
        // in the outer game field.
        for (ActionBase act : actionMap.values()) {
            if (act instanceof GameState)
                ((GameState)act).setGame(game);
        }
        updateEditStatus();
    }

    /**
     * Any game modification can change undo and redo availability and the selection-based states,
     * so all actions are refreshed.
     */
    @Override
    public void gameModified(GameChangeEvent evt) {
        updateEditStatus();
    }


    /**
     * Common base for every action here. Constructing an instance registers it in actionMap, so
     * creating it is enough to make it available by name.
     */
    private abstract class EditBase extends ActionBase {
        EditBase(String baseName) {
            super(baseName);
            addAction(this);
        }

        /**
         * Ends any editing in progress in the view; skipped while no view is bound.
         */
        @Override
        protected void stopOtherEditing() {
            if (gameView != null)
                gameView.editingStopped(null);
        }

        /**
         * Opens the factory's property editor for the given family value of a node in the bound
         * view.
         */
        protected void editProperty(FamilyDef family, FamilyValue val, Node node) {
            editorFactory.editProperty(gameView, node, family, val);
        }

    }

    private abstract @Getter class EditBaseButton extends EditBase {
        ButtonModel model = new DefaultButtonModel();
        EditBaseButton(String baseName) {
            super(baseName);
        }
    }

    /**
     * Tells the view to stop editing, then clears the selection at the current location and
     * notifies selection listeners, so dependent actions refresh.
     */
    private class StopEdit extends EditBase {
        StopEdit() {
            super(ACTION_STOP_EDIT);
        }

        @Override
        public void doIt(ActionEvent event) {
            gameView.fireStopEditEvent();
            selection.clearSelection(gameView.getCurrentLocation());
            selection.fireUserSelectionModified();
        }
    }

    /**
     * Button models of the SetView actions, in construction order. SetView.doIt treats a model's
     * list position as its view mode, so setView1 and setView2 must be built in VIEW_GAME,
     * VIEW_PRINT order.
     */
    ArrayList<ButtonModel> viewModels = new ArrayList<>();

    private class SetView extends EditBaseButton {
        int mode;

        SetView(int vmode) {
            super(ACTION_SET_VIEW[vmode]);
            mode = vmode;
            viewModels.add(model);
        }

        /**
         * Works like a radio group: it deselects every other view model by position, selects its
         * own, and switches the view to the diagram generation stored for this mode.
         */
        @Override
        public void doIt(ActionEvent event) {
            for (int ct = 0; ct < viewModels.size(); ct++) {
                if (ct == mode)
                    continue;
                viewModels.get(ct).setSelected(false);
            }
            model.setSelected(true);
            UserSettings set = UserSettings.getSettings();
            gameView.setGeneration(set.getDiagramGeneration(mode));
        }

    }

    /**
     * Toggle for one bit of the game's variation style. It keeps its own game reference so it can
     * listen for style changes and keep the button model in step.
     */
    private class VariationStyle extends EditBaseButton implements GameState, GameStyleListener {
        private final int mask; // Mask of the variation style bit
        private Game game;

        VariationStyle(int m) {
            // Mask 1 names the variation-order action and any other mask names the show-label
            // action; the fields create masks 1 and 2.
            super(m == 1 ? ACTION_SET_VARIATION_ORDER : ACTION_SHOW_VARIATION_LABEL);
            mask = m;
        }

        @Override
        public void doIt(ActionEvent event) {
            // XOR flips only this action's bit. Example: style 3 with mask 1 becomes 2, and
            // pressing again restores 3.
            EditActions.this.getGame().setVariationStyle(EditActions.this.getGame().getVariationStyle() ^ mask);
        }

        @Override
        public void setGame(Game g) {
            if (game != null)
                game.removeGameStyleListener(this);
            game = g;
            if (game != null)
                game.addGameStyleListener(this);
            update();
        }

        /**
         * Bit 2 is inverted before masking, so the show-label button is selected when that bit is
         * clear. Example: style 0 gives 0 ^ 2 = 2, which selects mask 2 but not mask 1; style 3
         * gives 1, which selects mask 1 only.
         */
        private void update() {
            if (game != null)
                model.setSelected( (mask & (game.getVariationStyle() ^ 2)) != 0);
        }

        @Override
        public void gameStyleChange() {
            update();
        }

    }


    /**
     * Button models of SetAutoLabelSetting, in construction order. doIt compares list positions
     * with the style number, so the models must be added in style-number order.
     */
    ArrayList<ButtonModel> autoLabelModels = new ArrayList<>();

    /**
     * Radio item for the board options' auto-label style. It listens to board option changes, so
     * its selection follows changes made elsewhere.
     */
    private class SetAutoLabelSetting extends EditBaseButton implements SettingChangeListener {
        private final int nro;

        /**
         * autoNro is both the index into ACTION_SET_AUTOLABEL and the stored style number, so it
         * must lie between 0 and 3.
         */
        SetAutoLabelSetting(int autoNro) {
            super(ACTION_SET_AUTOLABEL[autoNro]);
            nro = autoNro;
            autoLabelModels.add(model);
            UserSettings set = UserSettings.getSettings();
            set.getBoardOptions().addSettingChangeListener(this);
            update();
        }

        @Override
        public void doIt(ActionEvent event) {
            // Deselects the other auto-label models and selects its own. It then stores the style
            // and fires the board options change, so views and the other items update.
            for (int ct = 0; ct < autoLabelModels.size(); ct++) {
                if (ct == nro)
                    continue;
                autoLabelModels.get(ct).setSelected(false);
            }
            model.setSelected(true);
            UserSettings set = UserSettings.getSettings();
            set.getBoardOptions().setAutoLabelStyle(nro);
            set.fireBoardOptionsChange();
        }

        private void update() {
            UserSettings set = UserSettings.getSettings();
            model.setSelected(nro == set.getBoardOptions().getAutoLabelStyle());
        }

        @Override
        public void settingChanged(SettingChangeEvent e) {
            update();
        }

    }


    /**
     * Toggle that mirrors the global single-instance flag. The setting is the source of state, and
     * the model follows it through property events.
     */
    private class SingleInstance extends EditBaseButton implements PropertyChangeListener {
        SingleInstance() {
            super(ACTION_SET_SINGLE_INSTANCE);
            GuiSettings gSet = GuiSettings.getGuiSettings();
            // Registered through a WeakPropertyChangeListener that wraps this action and the
            // settings object, not registered directly.
            gSet.addPropertyChangeListener(new WeakPropertyChangeListener(this, gSet));
            model.setSelected(gSet.isUseSingleInstance());
        }

        @Override
        public void doIt(ActionEvent event) {
            GuiSettings gSet = GuiSettings.getGuiSettings();
            // Only flips the setting. The button model changes when the resulting
            // useSingleInstance property event arrives.
            gSet.setUseSingleInstance(!gSet.isUseSingleInstance());
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("useSingleInstance")) {
                 GuiSettings gSet = GuiSettings.getGuiSettings();
                 model.setSelected(gSet.isUseSingleInstance());
            }
        }

    }


    /**
     * Board option dialog with a reset button. The options are written back and broadcast only
     * when the dialog returns status 1.
     */
    private class SetBoardOptions extends EditBase {
        SetBoardOptions() {
            super(ACTION_SET_BOARD_OPTIONS);
        }
        @Override
        public void doIt(ActionEvent event) {
            // The settings dialogs here follow one order: load the current value with putNewValue,
            // show the dialog, stop unless getReturnStatus is 1, then applyToValue into the stored
            // object and fire a change event where the action has one.
            BaseDialog boardOptionDialog = createBaseDialog(new BoardOptionPanel());
            boardOptionDialog.setShowReset(true);
            UserSettings set = UserSettings.getSettings();
            boardOptionDialog.putNewValue(set.getBoardOptions());
            boardOptionDialog.show();
            if (boardOptionDialog.getReturnStatus() != 1)
                return;
            boardOptionDialog.applyToValue(set.getBoardOptions());
            set.fireBoardOptionsChange();
        }

    }


    private class SetSGFOptions extends EditBase {
        SetSGFOptions() {
            super(ACTION_SET_SGF_OPTIONS);
        }
        @Override
        public void doIt(ActionEvent event) {
            // The SGF settings panel receives the whole UserSettings object rather than one
            // section, and changes are announced through the board options event.
            BaseDialog sgfOptionDialog = createBaseDialog(new SGFSettingCollectionPanel());
            UserSettings set = UserSettings.getSettings();
            sgfOptionDialog.putNewValue(set);
            sgfOptionDialog.show();
            if (sgfOptionDialog.getReturnStatus() != 1)
                return;
            sgfOptionDialog.applyToValue(set);
            set.fireBoardOptionsChange();
        }

    }


    private class SetBoardColors extends EditBase {
        SetBoardColors() {
            super(ACTION_SET_BOARD_COLOR);
        }
        @Override
        public void doIt(ActionEvent event) {
            // Edits the board colour of the default typography. applyToValue(null) returns the
            // chosen Color, and nothing is written when it is null or equal to the old colour, so
            // cancelling or confirming the same colour changes no setting.
            Typography typo = TypographyCollection.getDefault();
            Color oldColor = typo.getBoardAreaSettings().getBoardColor();
            BaseDialog colorDialog = createBaseDialog(new BoardColorPanel());
            colorDialog.putNewValue(oldColor);
            colorDialog.show();
            if (colorDialog.getReturnStatus() != 1)
                return;
            Color newColor = (Color)colorDialog.applyToValue(null);
            if (newColor == null || newColor.equals(oldColor))
                return;
            typo.getBoardAreaSettings().setSettingValue("BOARD_COLOR", newColor);
        }

    }


    /**
     * Edits graphic style slot 1. The clipboard action uses slot 2 and the export action slot 3;
     * copy and showGraphicOptionDialog read the same numbers.
     */
    private class SetPrintStyle extends EditBase {
        int style = 1;
        SetPrintStyle() {
            super(ACTION_SET_STYLE_PRINT);
        }
        @Override
        public void doIt(ActionEvent event) {
            BaseDialog diagSetDialog = createBaseDialog(new GraphicStylePanel(), "alromex.dialogs.diagramsettings");
            UserSettings set = UserSettings.getSettings();
            diagSetDialog.putNewValue(set.getGraphicStyle(style));
            diagSetDialog.show();
            if (diagSetDialog.getReturnStatus() != 1)
                return;
            diagSetDialog.applyToValue(set.getGraphicStyle(style));
        }

    }


    /**
     * Delegates to showGraphicOptionDialog with slot 3, which loads the media list of the export
     * generation named in that style.
     */
    private class SetExportGraphicStyle extends EditBase {
        int style = 3;
        SetExportGraphicStyle() {
            super(ACTION_SET_STYLE_EXPORT_GRAPHIC);
        }
        @Override
        public void doIt(ActionEvent event) {
            showGraphicOptionDialog(gameView.getParent(), style);

        }

    }


    /**
     * Clipboard style editor for slot 2. The panel gets the clipboard media list before
     * putNewValue loads the style.
     */
    private class SetCliboardGraphicStyle extends EditBase {
        int style = 2;
        SetCliboardGraphicStyle() {
            super(ACTION_SET_STYLE_CLIP);
        }
        @Override
        public void doIt(ActionEvent event) {
            BaseDialog clipboardGraphicStyleDialog = new BaseDialog(gameView.getParent(), new ClipboardStylePanel());
            UserSettings set = UserSettings.getSettings();
            ClipboardStylePanel es = (ClipboardStylePanel)clipboardGraphicStyleDialog.getDialogContent();
            es.setMediaList(MediaFactory.getFactory().getClipboardMedia());
            clipboardGraphicStyleDialog.putNewValue(set.getGraphicStyle(style));
            clipboardGraphicStyleDialog.show();
            if (clipboardGraphicStyleDialog.getReturnStatus() != 1)
                return;
            clipboardGraphicStyleDialog.applyToValue(set.getGraphicStyle(style));
        }

    }


    /**
     * Edits the default figure held by SGFSettings in place: val is the object returned by
     * getDefaultFigure, and applyToValue writes into it only after the dialog is confirmed.
     */
    private class SetDefaultDiagram extends EditBase {
        SetDefaultDiagram() {
            super(ACTION_SET_DEFAULT_DIAGRAM);
        }
        @Override
        public void doIt(ActionEvent event) {
            DiagramStartPanel ds = new DiagramStartPanel();
            ds.setEditDefaultDiagram(true);
            BaseDialog defaultDiagramDialog = createBaseDialog(ds, "alromex.dialogs.defdiagram", Utilities.getString("DIAG_DEFDIAGRAM_CAP"));
            UserSettings.getSettings();
            ValueFigure val = SGFSettings.getSGFSettings().getDefaultFigure();
            defaultDiagramDialog.putNewValue(val);
            defaultDiagramDialog.show();
            if (defaultDiagramDialog.getReturnStatus() != 1)
                return;
            defaultDiagramDialog.applyToValue(val);
        }

    }

    private class SetGeneralSettings extends EditBase {
        SetGeneralSettings() {
            super(ACTION_SET_GENERAL_SETTINGS);
        }
        @Override
        public void doIt(ActionEvent event) {
            // General settings are applied to the shared UserSettings and announced with the board
            // options event.
            BaseDialog generalSettingsDialog = createBaseDialog(new GeneralSettings());
            generalSettingsDialog.putNewValue(UserSettings.getSettings());
            generalSettingsDialog.show();
            if (generalSettingsDialog.getReturnStatus() != 1)
                return;
            generalSettingsDialog.applyToValue(UserSettings.getSettings());
            UserSettings.getSettings().fireBoardOptionsChange();
        }

    }


    private class SetLayoutSettings extends EditBase {
        SetLayoutSettings() {
            super(ACTION_SET_LAYOUT_SETTINGS);
        }
        @Override
        public void doIt(ActionEvent event) {
            // Only shows the style editor; no value is loaded or applied here, and the return
            // status is not read.
            BaseDialog layoutSettingsDialog = createBaseDialog(new StyleEditor());
            layoutSettingsDialog.show();
        }

    }

    private class SetViewSettings extends EditBase {
        SetViewSettings() {
            super(ACTION_SET_VIEW_SETTINGS);
        }
        @Override
        public void doIt(ActionEvent event) {
            // Same load, confirm and apply order as the other settings dialogs, followed by a
            // refresh of the current location.
            BaseDialog viewSettingsDialog = createBaseDialog(new ViewSettings());
            viewSettingsDialog.putNewValue(UserSettings.getSettings());
            viewSettingsDialog.show();
            if (viewSettingsDialog.getReturnStatus() != 1)
                return;
            viewSettingsDialog.applyToValue(UserSettings.getSettings());
            UserSettings.getSettings().fireBoardOptionsChange();
            gameView.setCurrentLocation(gameView.getCurrentLocation()); // To trigger property change in view
        }

    }


    /**
     * Dialog factories parented to the bound view's window; they need a bound view.
     */
    BaseDialog createBaseDialog(JPanel content) {
        return new BaseDialog(gameView.getParent(), content);
    }

    BaseDialog createBaseDialog(JPanel content, String helpID) {
        return new BaseDialog(gameView.getParent(), content, helpID);
    }

    BaseDialog createBaseDialog(JPanel content, String helpID, String title) {
        return new BaseDialog(gameView.getParent(), content, helpID, title);
    }


    /**
     * Handler for selection commands. Only the select-nothing command is recognised; any other
     * name does nothing.
     */
    private class Selections extends EditBase {
        Selections(String cmd) {
            super(cmd);
        }

        @Override
        public void doIt(ActionEvent event) {
            String cmd = getName();
            if (cmd.equals(ACTION_SELECTIONS[ACTION_SELECT_NOTHING])) {
                selection.clearSelection(gameView.getCurrentLocation());
                selection.fireUserSelectionModified();
            }
        }

    }


    /**
     * Base for print and export actions. It runs a PrinterJob through GuiUtil.executeBlocking and
     * reports failures back on the calling thread.
     */
    private abstract class ExportBase extends EditBase {
        /**
         * Failure caught inside the background runnable, read after executeBlocking returns.
         */
        private PrinterException exception;

        ExportBase(String cmd) {
            super(cmd);
        }

        /**
         * Clears the previous failure first, so an old exception is not thrown again. A
         * PrinterException from the job is kept as it is; a RuntimeException is logged and wrapped
         * in a new PrinterException with the original as its cause. A null attribute set selects
         * job.print() without attributes.
         */
        void exportIt(final PrinterJob job, final PrintRequestAttributeSet aset) throws PrinterException {
            exception = null;
            GuiUtil.executeBlocking(gameView.getParent(), new Runnable() {
                @Override
                public void run() {
                    try {
                        if (aset != null)
                            job.print(aset);
                        else
                            job.print();
                    } catch (PrinterException e) {
                        exception = e;
                    } catch (RuntimeException e) {
                        SGFUtil.logWarning("Error in export background task", e);
                        exception = new PrinterException("Error in export background task");
                        exception.initCause(e);
                    }
                }
            });
            // Throws again on the caller's thread, so Print and Export can show the error.
            if (exception != null)
                throw exception;
        }

    }


    /**
     * Opens the modal print wizard on the bound view. It inherits from ExportBase but never calls
     * exportIt.
     */
    private class PrintWizard extends ExportBase {
        PrintWizard() {
            super(ACTION_PRINT_WIZARD);
        }
        @Override
        public void doIt(ActionEvent event) {
            BaseWizardDialog modalWizardDialog = new BaseWizardDialog(gameView.getParent(), true);
            GuiUtil.adjustWindowPosition(gameView.getParent(), modalWizardDialog);
            modalWizardDialog.setWizard(new alromex.gui.print.wizard.PrintWizardState(gameView));
            modalWizardDialog.show();
        }

    }


    /**
     * Print flow: the dialog prepares the job, and only status 1 leads to printing with the
     * dialog's request attributes.
     */
    private class Print extends ExportBase {
        Print() {
            super(ACTION_PRINT);
        }
        @Override
        public void doIt(ActionEvent event) {
            PrintDialog printDialog = new PrintDialog(gameView.getParent(), true);
            GuiUtil.adjustWindowPosition(gameView.getParent(), printDialog);
            printDialog.setGameView(gameView);
            printDialog.initPrintJob();
            printDialog.show();
            if (printDialog.getReturnStatus() != 1)
                return;
            try {
                exportIt(printDialog.getJob(), printDialog.getRequestAttributes());
            } catch (Exception e) {
                // The message shows the cause when exportIt wrapped a runtime failure, and
                // otherwise the PrinterException itself.
                if (e instanceof PrinterException) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    JOptionPane.showMessageDialog(gameView.getParent(), "Error printing " + cause.getLocalizedMessage(),
                            "Printing document", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

    }


    /**
     * Export flow without request attributes, so exportIt calls job.print().
     */
    private class Export extends ExportBase {
        Export() {
            super(ACTION_EXPORT);
        }
        @Override
        public void doIt(ActionEvent event) {
            ExportDialog exportDialog = new ExportDialog(gameView.getParent(), true);
            GuiUtil.adjustWindowPosition(gameView.getParent(), exportDialog);
            exportDialog.setGameView(gameView);
            exportDialog.initJob();
            exportDialog.show();
            if (exportDialog.getReturnStatus() != 1)
                return;
            try {
                exportIt(exportDialog.getJob(), null);
            } catch (PrinterException e) {
                if (e instanceof PrinterException) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    JOptionPane.showMessageDialog(gameView.getParent(), "Error exporting " +
                            cause.getLocalizedMessage(), "Exporting document", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

    }

    /**
     * Copies a diagram to the clipboard in one of three modes chosen by the command name: the
     * print diagram of the current node, the current displayed diagram, or a single board item.
     */
    private class CopyDiagram extends EditBase {
        boolean printDiag;
        boolean printCurrent;
        boolean nativeOk = false;
        CopyDiagram(String action) {
            super(action);
            printDiag = action.equals(ACTION_COPY_PRINT);
            printCurrent = action.equals(ACTION_COPY_CURRENT);
        }

        @Override
        public void doIt(ActionEvent event) {
            BoardItem item = null;
            // Single-item mode first looks up the one selected object, if there is exactly one, in
            // the current diagram. Failing that, a single visible selected position gives the
            // diagram cell at its x and y. With neither, the action copies nothing.
            if (!printDiag && !printCurrent) {
                Diagram d = gameView.getCurrentDiagram();
                ArrayList<BoardObject> obj = getSelectedObject(false);
                if (obj.size() == 1 )
                    item = d.findBoardObject(obj.get(0));
                if (item == null) {
                    // copySingle
                    BoardPosition pos = getVisibleSelection(null);
                    if (pos != null) {
                        int x = pos.getX(); int y = pos.getY();
                        item = d.getBoard()[x][y];
                    }
                }
                if (item == null)
                    return;
            }
            // Null active formats and options make copy fall back to the clipboard graphic style's
            // formats and to each media's default configuration.
            copy(printDiag, null, null, item); // Use clipboard style settings
        }

        /**
         * Print mode needs the current node to be inside a figure. Single mode needs one selected
         * object or one visible selected position, which matches what doIt can resolve.
         */
        @Override
        public boolean canDo() {
            if (game == null)
                return false;
            if (printDiag && !game.isInFigure(gameView.getCurrentNode()))
                return false;
            if (!printDiag && !printCurrent) {
                ArrayList<BoardObject> obj = getSelectedObject(false);
                if ( (obj == null || obj.size() != 1) &&
                        getVisibleSelection(null) == null)
                    return false;
            }
            return true;
        }
    }

    /**
     * Writes SGF text to the clipboard as a plain string, either for the whole game or for the
     * fragment written from the current node.
     */
    private class CopySGF extends EditBase {

        boolean copyAll;
        CopySGF(String action) {
            super(action);
            copyAll = action.equals(ACTION_COPY_SGF_ALL);
        }

        /**
         * Wraps the text in a Selection that offers the string flavour. An IllegalStateException,
         * which setContents throws when the system clipboard is unavailable, is ignored, so the
         * copy then does nothing.
         */
        private void putString2Clipboard(String s) {
            Selection sel = new Selection();
            sel.addFlavor(DataFlavor.stringFlavor, s);
            try {
                Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                cb.setContents(sel, null);
            } catch(java.lang.IllegalStateException e) {
                // Do nothing
            }
        }

        @Override
        public void doIt(ActionEvent event) {
            NodeDataContainer data;
            // writeFragment receives the current node and null as its second argument.
            if (copyAll)
                data = game.writeGame();
            else
                data = game.writeFragment(gameView.getCurrentNode(), null);
            StringWriter wrt = new StringWriter();
            SGFWriter writer = new SGFWriter();
            // An IOException while writing ends the action before anything reaches the clipboard.
            try {
                writer.writeGame(wrt, data, new GameIOConfig());
                wrt.close();
            } catch (IOException e) {
                return;
            }
            putString2Clipboard(wrt.toString());
        }

    }

    /**
     * Pastes SGF from the clipboard either into a new frame or into the current game at the
     * current node.
     */
    private class PasteSGF extends EditBase {

        boolean pasteNew;
        PasteSGF(String action) {
            super(action);
            pasteNew = action.equals(ACTION_PASTE_SGF_NEW);
        }

        @Override
        public void doIt(ActionEvent event) {
            Reader r = Utilities.getClipboardReader();
            // Nothing happens when getClipboardReader returns null.
            if (r == null)
                return;
            if (pasteNew)
                FrameManager.getFrameManager().openStringInFrame(null, r);
            else {
                // commit runs even when editPasteSGF throws; every editing action in this class
                // uses the same try/finally pattern.
                GameEditor editor = getGameEditor();
                try {
                    editor.editPasteSGF(gameView.getCurrentNode(), r);
                } finally {
                    editor.commit();
                }
            }
        }
    }

    /**
     * Radio-style button for one board edit mode. mode holds the EDIT_MODES value at the same
     * index as the command name.
     */
    private class SelectEditMode extends EditBaseButton {
        int mode;

        SelectEditMode(int inx) {
            super(ACTION_SET_MODE[inx]);
            mode = EDIT_MODES[inx];
        }

        @Override
        public void doIt(ActionEvent event) {
            gameView.setBoardEditMode(mode);
        }

        /**
         * Selected exactly when the view's current edit mode equals this mode; refreshed on every
         * updateEditStatus.
         */
        @Override
        public void updateButtonState() {
            model.setSelected(gameView.getBoardEditMode() == mode);
            super.updateButtonState();
        }

    }

    /**
     * Opens the modal copy wizard; like PrintWizard, it does not use exportIt.
     */
    private class CopyWizard extends ExportBase {
        CopyWizard() {
            super(ACTION_COPY_WIZARD);
        }
        @Override
        public void doIt(ActionEvent event) {
            BaseWizardDialog modalWizardDialog = new BaseWizardDialog(gameView.getParent(), true);
            GuiUtil.adjustWindowPosition(gameView.getParent(), modalWizardDialog);
            modalWizardDialog.setWizard(new CopyWizardState(gameView));
            modalWizardDialog.show();
        }

    }

    /**
     * Navigation action; moveType selects one of the GOTO_ cases in doIt.
     */
    private class Goto extends EditBase {
        int moveType;

        Goto(int type) {
            super(ACTION_GOTO[type]);
            moveType = type;
        }

        /**
         * Returns the first node in list order whose move has the given cached number. Nodes
         * without a move value, or with a null move, are skipped. Returns null when nothing
         * matches.
         */
        Location findMoveNumber(List<Node> nodes, int num) {
            for (int ct = 0; ct < nodes.size(); ct++) {
                Node n = nodes.get(ct);
                FamilyValue val = n.getFamilyValue(FamilyMove.getFamilyMove());
                if (val == null)
                    continue;
                ValueMove vm = (ValueMove)val;
                BoardMove move = vm.getMove();
                if (move == null)
                    continue;
                if (move.getCachedNumber() == num)
                    return n;
            }
            return null;
        }

        @Override
        public void doIt(ActionEvent event) {
            // Each case computes newLocation; a null result leaves the cursor where it is. Some
            // cases also ask for the view's current path to be reset afterwards.
            Location newLocation = null;
            Node currentNode = gameView.getCurrentNode();
            List<Node> path = gameView.getCurrentPath();
            boolean resetPath = false;
            switch (moveType) {
                case GOTO_READ_FORWARD:
                    // The reading-order cases, and the variation-change cases, reset the current
                    // path after moving.
                    newLocation = game.stepNext(currentNode, true);
                    resetPath = true;
                    break;
                case GOTO_READ_BACKWARD:
                    newLocation = currentNode;
                    // Steps back in reading order until a Node is reached, skipping non-node
                    // locations in between. If the first step returns null, the location stays at
                    // currentNode.
                    for (;;) {
                        Location loc = game.stepBack(newLocation, true);
                        if (loc == null)
                            break;
                        newLocation = loc;
                        if (newLocation instanceof Node)
                            break;
                    }
                    resetPath = true;
                    break;
                case GOTO_FORWARD:
                    newLocation = gameView.gotoNextCurrentNode(1, true);
                    break;
                case GOTO_BACKWARD:
                    newLocation = gameView.gotoBackCurrentNode(1, true);
                    break;
                case GOTO_FORWARD_VAR:
                    // Falls back to the next reading-order location when gotoChangeVariationNext
                    // returns null.
                    newLocation = gameView.gotoChangeVariationNext();
                    if (newLocation == null)
                        newLocation = game.stepNext(currentNode, true);
                    resetPath = true;
                    break;
                case GOTO_BACKWARD_VAR:
                    newLocation = gameView.gotoChangeVariationPrev();
                    resetPath = true;
                    break;
                case GOTO_FORWARD_10:
                    newLocation = gameView.gotoNextCurrentNode(10, true);
                    break;
                case GOTO_BACKWARD_10:
                    newLocation = gameView.gotoBackCurrentNode(10, true);
                    break;
                case GOTO_FORWARD_DIAGRAM:
                    {
                        // Walks the current path forward within the current node's variation. It
                        // stops before the next node that carries a figure, so the result is the
                        // node just ahead of the next diagram, unless that diagram node is the
                        // very next one. Example: path A(current) B C D(figure) E gives C; A
                        // B(figure) gives B; with no figure it gives the last node of this
                        // variation on the path.
                        Variation parent = currentNode.getParentVariation();
                        for (int ct = path.indexOf(currentNode) + 1; ct < path.size(); ct++) {
                            Node n = path.get(ct);
                            if (n.getParentVariation() != parent)
                                break;
                            if (newLocation == null)
                                newLocation = n;
                            if (ct > 0 && n.getFamilyValue(FamilyFigure.getFamilyFigure()) != null)
                                break;
                            newLocation = n;
                        }
                    }
                    break;
                case GOTO_BACKWARD_DIAGRAM:
                    {
                        // Walks the path backward within the same variation. When the current node
                        // has a figure, it moves back one node only; otherwise it stops on the
                        // nearest earlier figure node, or on the earliest node of this variation
                        // on the path. Example: A(figure) B C D(current) gives A; D(current,
                        // figure) gives C.
                        Variation parent = currentNode.getParentVariation();
                        boolean startFromDiag = currentNode.getFamilyValue(FamilyFigure.getFamilyFigure()) != null;
                        for (int ct = path.indexOf(currentNode) - 1; ct >= 0; ct--) {
                            Node n = path.get(ct);
                            if (n.getParentVariation() != parent)
                                break;
                            newLocation = n;
                            if (startFromDiag || n.getFamilyValue(FamilyFigure.getFamilyFigure()) != null)
                                break;
                        }
                    }
                    break;
                case GOTO_GAME_START:
                    newLocation = game.getRootNode();
                    break;
                case GOTO_GAME_END:
                    // Takes the last child of the game's root location.
                    Location r = game.getRoot();
                    newLocation = r.getChildAt(r.getChildCount()-1);
                    break;
                case GOTO_MOVE_NUMBER:
                    {
                        String moveNum = JOptionPane.showInputDialog(gameView.getParent(), Utilities.getString("DL_GOTO_MOVE_NUMBER_Q"),
                            Utilities.getString("DL_GOTO_MOVE_NUMBER_CAP"), JOptionPane.PLAIN_MESSAGE);
                        // Cancelled or non-numeric input leaves nro at 0, because Integer.parseInt
                        // also throws NumberFormatException for null. Any value below 1 ends the
                        // action.
                        int nro = 0;
                        try {
                            nro = Integer.parseInt(moveNum);
                        } catch (NumberFormatException e) {
                            // Invalid input leaves the position unchanged
                        }
                        if (nro < 1)
                            return;
                        // Searches the current path first and then the linear sequence from the
                        // current node, so a match on the displayed line wins over one elsewhere.
                        List<Node> list = gameView.getCurrentPath();
                        newLocation = findMoveNumber(list, nro);
                        if (newLocation == null) {
                            list = Game.getLinearSequence(currentNode, null);
                            newLocation = findMoveNumber(list, nro);
                        }
                    }
                    break;
            }
            // The cursor moves first, then the path is reset when the case asked for it.
            if (newLocation != null)
                gameView.setCurrentLocation(newLocation);
            if (resetPath)
                gameView.resetCurrentPath();
        }

    }

    /**
     * Jumps to a numbered variation named by a character. The constructor builds one for each
     * direction and each available character.
     */
    private class GotoVariationNro extends EditBase {
        String varCh;
        boolean upDir;

        GotoVariationNro(String ch, boolean up) {
            super((up ? ACTION_GOTO_UP_VAR_NRO : ACTION_GOTO_DOWN_VAR_NRO) + ch);
            varCh = ch;
            upDir = up;
        }

        @Override
        public void doIt(ActionEvent event) {
            Node currentNode = gameView.getCurrentNode();
            // A negative number from char2Variation ends the action.
            int varNro = SgfTextUtil.char2Variation(varCh);
            if (varNro < 0)
                return;
            Node newLocation;
            // Going up, the base is the grandparent node when the game's variation order is 0, and
            // otherwise the sibling parent of the current variation. Going down, the base is the
            // current node.
            if (upDir) {
                if (game.getVariationOrder() == 0)
                    newLocation = currentNode.getGrandParentNode();
                else
                    newLocation = currentNode.getParentVariation().getSiblingParent();
            } else
                newLocation = currentNode;
            if (newLocation != null) {
                // Number 0 moves to the node after the base. Otherwise, with order 0 the base's
                // child variations are indexed, else its siblings, using varNro - 1. Example: down
                // with varNro 2 and order 0 goes to the first node of the base's second child
                // variation, and only when the base has at least 2 children.
                if (varNro == 0) {
                    newLocation = newLocation.getNext();
                    if (newLocation != null)
                        gameView.setCurrentLocation(newLocation);
                } else if (game.getVariationOrder() == 0) {
                    if (newLocation.getChildCount() > varNro - 1) {
                        newLocation = newLocation.getVariationAt(varNro - 1).getNodeAt(0);
                        gameView.setCurrentLocation(newLocation);
                    }
                } else if (newLocation.getSiblingCount() > varNro - 1) {
                    newLocation = newLocation.getSiblingAt(varNro - 1).getNodeAt(0);
                    gameView.setCurrentLocation(newLocation);
                }
            }
        }

    }


    /**
     * Finds where the selected area was played or set up. Two searches from the current node
     * append into one result list; the first one is bounded to the current node itself.
     */
    private class FindMove extends EditBase {
        FindMove() {
            super(ACTION_FIND_MOVE);
        }

        @Override
        public boolean canDo() {
            return isNonemptySelection();
        }

        @Override
        public void doIt(ActionEvent event) {
            BoardArea area = getSelectedTotal();
            ArrayList<BoardObject> res = new ArrayList<BoardObject>();
            game.findObjectsInArea(gameView.getCurrentNode(), gameView.getCurrentNode(), area, true, res);
            game.findObjectsInArea(gameView.getCurrentNode(), null, area, false, res);
            // The first Move or Setup object in result order wins; otherwise the first object of
            // any type is used. An empty result leaves the cursor where it is.
            for (int ct = 0; ct < res.size(); ct++) {
                BoardObject bob = res.get(ct);
                if (bob.getType().equals("Move"))
                    { gameView.setCurrentNode(bob.getNode()); return; }
                if (bob.getType().equals("Setup"))
                    { gameView.setCurrentNode(bob.getNode()); return; }
            }
            // No move or setup found, go to the first found object
            if (res.size() > 0) {
                BoardObject bob = res.get(0);
                gameView.setCurrentNode(bob.getNode());
                return;
            }
        }

    }

    /**
     * Opens the modal bulk edit dialog for the bound view; always enabled.
     */
    private class BulkEdit extends EditBase {
        BulkEdit() {
            super(ACTION_BULK_EDIT);
        }

        @Override
        public boolean canDo() {
            return true;
        }

        @Override
        public void doIt(ActionEvent event) {
            BulkEditDialog bulkEditDialog = new BulkEditDialog(gameView.getParent(), true);
            GuiUtil.adjustWindowPosition(gameView.getParent(), bulkEditDialog);
            bulkEditDialog.setGameView(gameView);
            bulkEditDialog.initState();
            bulkEditDialog.show();
        }
    }



    /**
     * Searches the game database for the position, using the current node and the union of the
     * selected area and points. Enabled only when the area or point selection is non-empty.
     */
    private class SearchGames extends EditBase {
        SearchGames() {
            super(ACTION_SEARCH_GAMES);
        }

        @Override
        public boolean canDo() {
            return isNonemptySelection();
        }

        @Override
        public void doIt(ActionEvent event) {
            DbManager.getDbManager().searchPosition(gameView, gameView.getCurrentNode(), getSelectedTotal());
        }
    }


    /**
     * Opens the database status dialog; it does not read the selection.
     */
    private class SearchSetup extends EditBase {
        SearchSetup() {
            super(ACTION_SEARCH_SETUP);
        }

        @Override
        public void doIt(ActionEvent event) {
            DbManager.getDbManager().showStatusDialog();
        }
    }


    /**
     * Enabled only when a game exists and reports canUndo. editUndo receives the current location
     * and returns where the cursor should go, or null to stay.
     */
    private class UndoEdit extends EditBase {
        UndoEdit() {
            super(ACTION_UNDO);
        }
        @Override
        public boolean canDo() {
            if (game == null)
                return false;
           return game.canUndo();
        }
        @Override
        public void doIt(ActionEvent event) {
            Location loc = game.editUndo(gameView.getCurrentLocation());
            if (loc != null)
                gameView.setCurrentLocation(loc);
        }
    }


    /**
     * Same as UndoEdit, except that editRedo takes no location.
     */
    private class RedoEdit extends EditBase {
        RedoEdit() {
            super(ACTION_REDO);
        }
        @Override
        public boolean canDo() {
            if (game == null)
                return false;
           return game.canRedo();
        }
        @Override
        public void doIt(ActionEvent event) {
            Location loc = game.editRedo();
            if (loc != null)
                gameView.setCurrentLocation(loc);
        }
    }


    /**
     * Deletes the selected range of locations under the selection's parent location and moves to
     * the location the editor returns. Enabled only when the cursor is on a node.
     */
    private class DeleteNode extends EditBase {
        DeleteNode() {
            super(ACTION_DELETE_NODE);

        }
        @Override
        public boolean canDo() {
            Location loc = gameView.getCurrentLocation();
            return loc instanceof Node;
        }
        @Override
        public void doIt(ActionEvent event) {
            GameEditor editor = getGameEditor();
            try {
                gameView.setCurrentLocation(editor.editDeleteTree(selection.getLocationParent(),
                        selection.getLocationStart(),
                        selection.getLocationEnd()));
            } finally {
                editor.commit();
            }
         }
    }


    /**
     * Delete that depends on context. A selected variation is removed whole. With one selected
     * location, the selected objects (pruned) are deleted, and the node goes too if only neutral
     * content is left; with no objects, a neutral node is deleted. Otherwise the selected node
     * range is deleted, with special handling for whole variations and for the root node.
     */
    private class DeleteSelected extends EditBase {
        DeleteSelected() {
            super(ACTION_DELETE_SELECTED);
        }
        @Override
        public void doIt(ActionEvent event) {
            Location loc = gameView.getCurrentLocation();
            GameEditor editor = getGameEditor();
            try {
                if (loc instanceof Variation) {
                    gameView.setCurrentLocation(editor.editDeleteLocation(loc));
                    return;
                }
                Node n = gameView.getCurrentNode();
                ArrayList<BoardObject> sel = getSelectedObject(true);
                // With one location and no objects, only a node with neutral content is removed
                // here; a node with other content falls through to the range logic below.
                if (selection.getLocationSet().size() == 1) {
                   if (sel == null || sel.isEmpty()) {
                        if (n.isNeutralContent()) {
                            gameView.setCurrentLocation(editor.editDeleteLocation(n));
                            return;
                        }
                    }
                    else {
                        // When the returned map has no entry for the current node and that node
                        // now has neutral content, the node is removed as well.
                        Map<Node, Location> deleted =  editor.editDeleteBoardObject(sel);
                        if (!deleted.containsKey(n) && n.isNeutralContent())
                            gameView.setCurrentLocation(editor.editDeleteLocation(n));
                        return;
                    }
                }
                Variation p = n.getParentVariation();
                int startPos = selection.getLocationStart();
                int endPos = selection.getLocationEnd();
                // Inside a variation other than the game root: one selected location deletes the
                // variation only when it holds just this neutral node. Selecting all of its nodes
                // deletes the variation from its parent node's children through the range [pos,
                // pos + 1). Any other range is deleted as selected.
                if (p != game.getRoot()) {
                    if (selection.getLocationSet().size() == 1) {
                        if (n.isNeutralContent() && p.getChildCount() == 1)
                            gameView.setCurrentLocation(editor.editDeleteLocation(p));
                        return;
                    }
                    if (selection.getLocationSet().size() == p.getChildCount()) {
                        Node pn = p.getParentNode();
                        int pos = pn.getIndex(p);
                        gameView.setCurrentLocation(editor.editDeleteTree(pn, pos, pos + 1));
                        return;
                    }
                    gameView.setCurrentLocation(editor.editDeleteTree(selection.getLocationParent(),
                            startPos,
                            endPos));
                    return;
                }
                // In the game root the root node is never deleted. Start 0 with end at most 1
                // selects only the root, so nothing happens; start 0 with a larger end starts from
                // 1. The else belongs to the inner if. Example: range 0..4 becomes 1..4.
                if (startPos == 0)
                    if (endPos <= 1)
                        return;
                    else
                        startPos++;  // Cannot delete root node
                gameView.setCurrentLocation(editor.editDeleteTree(selection.getLocationParent(), startPos, endPos));
            } finally {
                editor.commit();
            }
         }
    }


    /**
     * Deletes selected objects of the given type names. It is enabled when the unpruned selection
     * holds any, while doIt deletes the pruned list, which may be empty and then changes nothing.
     */
    private class DeleteSpecific extends EditBase {
        String [] filter;
        DeleteSpecific(String n, String [] flt) {
            super(n);
            filter = flt;
        }

        @Override
        public boolean canDo() {
            ArrayList<BoardObject> sel = getSelectedObject(filter, false);
            return sel != null && sel.size() > 0;
        }
        @Override
        public void doIt(ActionEvent event) {
            ArrayList<BoardObject> sel = getSelectedObject(filter, true);
            if (sel == null || sel.isEmpty()) {
                return;
            }
            else {
                GameEditor editor = getGameEditor();
                try {
                    editor.editDeleteBoardObject(sel);
                } finally {
                    editor.commit();
                }
            }
         }
    }


    /**
     * Deletes a variation: the selected variation itself, else all child variations below the
     * current node, else the variation that contains the current node.
     */
    private class DeleteVariation extends EditBase {
        DeleteVariation() {
            super(ACTION_DELETE_VAR);
        }
        @Override
        public boolean canDo() {
            Location loc = gameView.getCurrentLocation();
            if (loc instanceof Variation)
                return true;
            // Enabled for a variation, for a node with children, or for a leaf whose containing
            // variation has a parent.
            if (loc.getChildCount() > 0)
                return true;
            Variation var = (Variation)loc.getParent();
            return var.getParent() != null;
        }
        @Override
        public void doIt(ActionEvent event) {
            Location loc = gameView.getCurrentLocation();
            GameEditor editor = getGameEditor();
            try {
                // For a node with children, the range [0, childCount) passed to editDeleteTree
                // covers every child of the location.
                if (loc instanceof Variation) {
                    gameView.setCurrentLocation(editor.editDeleteLocation(loc));
                    return;
                } else  if (loc.getChildCount() > 0)
                    gameView.setCurrentLocation(editor.editDeleteTree(loc, 0, loc.getChildCount()));
                else {
                    gameView.setCurrentLocation(editor.editDeleteLocation(loc.getParent()));
                }
            } finally {
                editor.commit();
            }
         }
    }


    /**
     * Inserts an empty node after or before the current node and moves to it. Inserting before is
     * disabled on the root node.
     */
    private class AddNode extends EditBase {
        private final boolean after;
        AddNode(boolean afterCurrent) {
            super(afterCurrent ? ACTION_ADD_NODE : ACTION_ADD_NODE_BEFORE);
            after = afterCurrent;
        }
        @Override
        public void doIt(ActionEvent event) {
            GameEditor editor = getGameEditor();
            try {
                gameView.setCurrentLocation(editor.editAddNode(gameView.getCurrentNode(), new Node(), after));
            } finally {
                editor.commit();
            }
         }
        @Override
        public boolean canDo() {
            Location loc = gameView.getCurrentLocation();
            if (after)
                return loc instanceof Node;
            return loc instanceof Node && loc != gameView.getGame().getRootNode();
        }

    }


    /**
     * Adds a new variation. The after form branches at the current node. The before form branches
     * at the previous node, or at the variation's parent when the current node is first in its
     * variation.
     */
    private class AddVariation extends EditBase {
        private final boolean after;
        AddVariation(boolean afterCurrent) {
            super(afterCurrent? ACTION_ADD_VAR_AFTER :ACTION_ADD_VAR);
            after = afterCurrent;
        }

        @Override
        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            Location loc = gameView.getCurrentLocation();
            // In the before form, with no previous location the containing variation becomes loc,
            // and a previous Node becomes the branch node n.
            if (!after) {
                Location l = n.getPrevious();
                if (l == null)
                    loc = n.getParentVariation();
                else if (l instanceof Node)
                    n = (Node)l;
            }
            // When loc is a variation, the branch node is that variation's parent and loc is
            // passed on; otherwise loc is cleared, so the editor gets only the node. Example: the
            // before form with the cursor on the first node of a side variation gives n = that
            // variation's parent node and loc = the variation.
            if (loc instanceof Variation)
                n = (Node)loc.getParent();
            else
                loc = null;
            // The editing settings decide whether a diagram is inserted into the new variation.
            boolean addDia = UserSettings.getSettings().getEditingSettings().isInsertDiagramtoVariation();
            GameEditor editor = getGameEditor();
            try {
                gameView.setCurrentLocation(editor.editAddVariation(n, loc, addDia));
            } finally {
                editor.commit();
            }
        }

        @Override
        public boolean canDo() {
            // Only the before form is restricted: it is disabled when the current location is the
            // root node.
            if (after)
                return true;
            Location loc = gameView.getCurrentLocation();
            return loc != gameView.getGame().getRootNode();
        }
    }


    /**
     * Base for the figure (diagram) actions. It adds a search for the figure that starts the
     * current diagram.
     */
    private abstract class SetPrintBase extends EditBase {
        SetPrintBase(String baseName) {
            super(baseName);
        }

        /**
         * Scans the linear sequence obtained for startNode from its end toward its start and
         * returns the first node whose figure value is a start figure. Nodes with only a numbering
         * figure are skipped. Returns null without a game or when no such node exists.
         */
        Node findFigureStart(Node startNode) {
            if (game == null)
                return null;
            List<Node> nodes = Game.getLinearSequence(startNode, startNode);
            for (int ct = nodes.size() - 1; ct >= 0; ct--) {
                Node n = nodes.get(ct);
                FamilyValue val = n.getFamilyValue(FamilyFigure.getFamilyFigure());
                if (val == null)
                    continue;
                ValueFigure vf = (ValueFigure)val;
                if (vf.isStartFigure())
                    return n;
            }
            return null;
        }

    }

    /**
     * Starts a new diagram at or next to the current node, through the new-diagram dialog.
     */
    private class AddPrintBreak extends SetPrintBase {
        private final boolean after;
        AddPrintBreak(boolean afterCurrent) {
            super(afterCurrent ? ACTION_ADD_PRINT_BREAK : ACTION_ADD_PRINT_BREAK_BEFORE);
            after = afterCurrent;
        }
        @Override
        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            DiagramStartPanel startPanel = new DiagramStartPanel();
            BaseDialog figDialog = createBaseDialog(startPanel, "alromex.dialogs.newdiagram", Utilities.getString("DIAG_NEWDIAGRAM_CAP"));
            // Uses the node's own figure. When the node has none, it uses a copy of the default
            // figure limited to the user's selected area.
            ValueFigure val = (ValueFigure)n.getFamilyValue(FamilyFigure.getFamilyFigure());
            if (val == null) {
                val = SGFSettings.getSGFSettings().getDefaultFigureCopy();
                BoardArea area = gameView.getUserSelectedArea();
                if (area != null)
                    val.setVisibleArea(area);
            }
            if (!val.isStartFigure()) { // Use a start figure copy of a numbering-only figure
                val = (ValueFigure)val.clone();
                val.setStartFigure(true);
            }
            startPanel.setContext(gameView, n);
            figDialog.putNewValue(val);
            figDialog.show();
            if (figDialog.getReturnStatus() != 1)
                return;
            GameEditor editor = getGameEditor();
            try {
                // When the node may take the figure family and has no move, the figure is stored
                // on the node itself, and editPropertyEditStart runs before applyToValue changes
                // the value. Otherwise a new node holding the figure is inserted after or before
                // the current node.
                boolean noadd = n.isAddFamilyAllowed(FamilyFigure.getFamilyFigure());
                if (noadd && n.getFamilyValue(FamilyMove.getFamilyMove()) == null) {
                    editor.editPropertyEditStart(n);
                    figDialog.applyToValue(val);
                    editor.editPropertyChange(n, val);
                } else {
                    figDialog.applyToValue(val);
                    Node newNode = new Node(val);
                    if (after)
                        gameView.setCurrentLocation(editor.editAddNode(n, newNode));
                    else
                        gameView.setCurrentLocation(editor.editAddNodeBefore(n, newNode));
                }
            } finally {
                editor.commit();
            }
         }
    }


    /**
     * Edits or adds a numbering change. A node without a figure starts with a new value marked as
     * not a start figure.
     */
    private class AddNumberChange extends SetPrintBase {
        AddNumberChange() {
            super(ACTION_ADD_NUMBER_CHANGE);
        }
        @Override
        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            ValueFigure val = (ValueFigure)n.getFamilyValue(FamilyFigure.getFamilyFigure());
            if (val == null) {
                val = new ValueFigure();
                val.setStartFigure(false);
            }
            BaseDialog figDialog;
            // Start figures get the full diagram dialog; other figures get the numbering dialog.
            if (val.isStartFigure())
                figDialog = createBaseDialog(new DiagramStartPanel(), "alromex.dialogs.editdiagram", Utilities.getString("DIAG_EDITDIAGRAM_CAP"));
            else
                figDialog = createBaseDialog(new MoveNumberingPanel(), "alromex.dialogs.editnumbering", Utilities.getString("DIAG_EDITNUMBERING_CAP"));
            figDialog.putNewValue(val);
            figDialog.show();
            if (figDialog.getReturnStatus() != 1)
                return;
            // Same rule as AddPrintBreak for storing in place or in a new node, except that a new
            // node always goes after the current one.
            boolean noadd = n.isAddFamilyAllowed(FamilyFigure.getFamilyFigure());
            GameEditor editor = getGameEditor();
            try {
                if (noadd && n.getFamilyValue(FamilyMove.getFamilyMove()) == null) {
                    editor.editPropertyEditStart(n);
                    figDialog.applyToValue(val);
                    editor.editPropertyChange(n, val);
                } else {
                    figDialog.applyToValue(val);
                    Node newNode = new Node(val);
                    gameView.setCurrentLocation(editor.editAddNode(n, newNode));
                }
            } finally {
                editor.commit();
            }
         }
    }


    /**
     * Sets the visible area of the figure that starts the current diagram. An empty selected area
     * means the whole board; otherwise the figure shows exactly the selected area. Enabled only
     * when such a figure exists.
     */
    private class SetPrintArea extends SetPrintBase {
        SetPrintArea() {
            super(ACTION_SET_PRINT_AREA);
        }
        @Override
        public void doIt(ActionEvent event) {
            Node n = findFigureStart(gameView.getCurrentNode());
            if (n == null)
                return;
            ComplexArea area = gameView.getSelection().getArea();
            if (area.isEmpty())
                area = null;
            ValueFigure vf = (ValueFigure)n.getFamilyValue(FamilyFigure.getFamilyFigure());
            if (vf == null)
                return; // This should not happen
            GameEditor editor = getGameEditor();
            try {
                editor.editPropertyEditStart(n);
                if (area == null)
                    vf.setShowWholeBoard(true);
                else {
                    vf.setShowWholeBoard(false);
                    vf.setVisibleArea(area);
                }
                editor.editPropertyChange(n, vf);
            } finally {
                editor.commit();
            }
         }
        @Override
        public boolean canDo() {
            return findFigureStart(gameView.getCurrentNode()) != null;
        }

    }


    /**
     * Opens the property editor on the figure that starts the current diagram; enabled only when
     * one is found.
     */
    private class EditDiagram extends SetPrintBase {
        EditDiagram() {
            super(ACTION_EDIT_DIAGRAM);
        }
        @Override
        public void doIt(ActionEvent event) {
            Node n = findFigureStart(gameView.getCurrentNode());
            if (n == null)
                return;
            FamilyDef family = FamilyFigure.getFamilyFigure();
            ValueFigure vf = (ValueFigure)n.getFamilyValue(FamilyFigure.getFamilyFigure());
            editProperty(family, vf, n);
         }

        @Override
        public boolean canDo() {
            return findFigureStart(gameView.getCurrentNode()) != null;
        }

    }


    /**
     * Toggles the next move colour: 2 becomes 1, and any other value, 0 included, becomes 2.
     */
    private class AlterAddColor extends EditBase {
        AlterAddColor() {
            super(ACTION_ALTER_ADD_COLOR);
        }
        @Override
        public void doIt(ActionEvent event) {
            int ncol = gameView.getNextMoveColor();
            if (ncol == 2)
                gameView.setNextMoveColor(1);
            else
                gameView.setNextMoveColor(2);
         }
    }

    /**
     * Plays the next colour at the selected point. Enabled only for exactly one point with no
     * area.
     */
    private class AddMove extends EditBase {
        AddMove() {
            super(ACTION_ADD_MOVE);
        }
        @Override
        public boolean canDo() {
            return getSelectedPoint() != null;
        }
        @Override
        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            BoardPosition pos = getSelectedPoint();
            BoardMove move = new BoardMove();
            move.setPosition(pos);
            int color = gameView.getNextMoveColor();
            // A next colour of 0 is treated as 1.
            if (color == 0)
                color = 1;
            move.setColor(color);
            ValueMove newMove = new ValueMove();
            newMove.setMove(move);
            Map<Node, BoardMove> cont = new HashMap<>();
            // Collects the node's existing continuation moves and looks for one at pos. The match
            // uses == on the position object, and then equals on that node's board move below.
            n.addContinuationMoves(cont);
            Node oldNode = null;
            for (Node nn : cont.keySet()) {
                if (cont.get(nn).getPosition() == pos) {
                    oldNode = nn;
                    break;
                }
            }
            boolean autoVarCreation = UserSettings.getSettings().getEditingSettings().isInsertMoveVariation();
            // With automatic variation creation on, playing an existing continuation only moves to
            // that node instead of adding another one.
            if (autoVarCreation && oldNode != null) {
                BoardMove oldMove = oldNode.getBoardMove();
                if (oldMove != null && oldMove.getPosition().equals(move.getPosition())) {
                    gameView.setCurrentLocation(oldNode);
                    return;
                }
            }
            GameEditor editor = getGameEditor();
            try {
                // With automatic variations on and a following move already present, the move goes
                // into a new variation that branches here.
                if (autoVarCreation && n.getNextLinearMove() != null) {
                    boolean addDia = UserSettings.getSettings().getEditingSettings().isInsertDiagramtoVariation();
                    n = editor.editAddVariation(n, null, addDia);
                }
                // An empty node receives the move in place; otherwise editAddMove creates a new
                // node after it.
                if (n.isEmpty()) {
                    editor.editPropertyEditStart(n);
                    editor.editPropertyChange(n, newMove);
                    gameView.setCurrentLocation(n);
                } else {
                    gameView.setCurrentLocation(editor.editAddMove(n, newMove));
                }
            } finally {
                editor.commit();
            }
        }

    }


    /**
     * Adds a pass for the next colour (0 is treated as 1) after the current node. Unlike AddMove,
     * it never creates a variation.
     */
    private class AddPass extends EditBase {
        AddPass() {
            super(ACTION_ADD_PASS);
        }
        @Override
        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            BoardMove move = new BoardMove();
            move.setPosition(BoardPosition.getPassPosition());
            int color = gameView.getNextMoveColor();
            if (color == 0)
                color = 1;
            move.setColor(color);
            ValueMove newMove = new ValueMove();
            newMove.setMove(move);
            GameEditor editor = getGameEditor();
            try {
                gameView.setCurrentLocation(editor.editAddMove(n, newMove));
            } finally {
                editor.commit();
            }
        }

    }


    /**
     * Base for actions that add board objects to the current node. After adding, the selection is
     * switched to manual and set to the new objects.
     */
    private abstract class AddBoardObject extends EditBase {
        AddBoardObject(String n) {
            super(n);
        }

        void addObject(ArrayList<BoardObject> obj) {
            GameEditor editor = getGameEditor();
            try {
                gameView.setCurrentLocation(editor.editAddBoardObject(gameView.getCurrentNode(), obj));
                // Automatic selection is turned off, the added objects become the selection, and
                // listeners are notified, all before the editor commits.
                selection.setAutomaticSelection(false);
                selection.setObjects(obj);
                selection.fireUserSelectionModified();
            } finally {
                editor.commit();
            }
        }

        void addObject(BoardObject bo) {
            ArrayList<BoardObject> obj = new ArrayList<BoardObject> ();
            obj.add(bo);
            addObject(obj);
        }

    }


    /**
     * Adds a BoardLabel with no text set at the single visible selected position; selected marks
     * are excluded when deciding visibility.
     */
    private class AddChar extends AddBoardObject {
        AddChar() {
            super(ACTION_ADD_CHAR);
        }
        @Override
        public void doIt(ActionEvent event) {
            BoardPosition pos = getVisibleSelection(BoardObject.FILTER_MARK);
            if (pos == null) {
                return;
            }
            BoardLabel l = new BoardLabel();
            l.setPosition(pos);
            addObject(l);
        }

        @Override
        public boolean canDo() {
            return getVisibleSelection(BoardObject.FILTER_MARK) != null;
        }
    }


    /**
     * Base for actions that add one new object per visible selected position. Subclasses set
     * filter in their constructors and supply each object through getNewBoardObject.
     */
    private abstract class FillBase extends AddBoardObject {
        String [] filter;

        FillBase(String n) {
            super(n);
        }
        @Override
        public void doIt(ActionEvent event) {
            Collection<BoardPosition> pos = getVisibleSelections(filter);
            if (pos == null)
                return;

            ArrayList<BoardObject> obj = new ArrayList<BoardObject> ();
            for (BoardPosition bp : pos) {
                BoardObject no = getNewBoardObject();
                no.setPosition(bp);
                obj.add(no);
            }
            addObject(obj);
        }

        @Override
        public boolean canDo() {
            // filter is assigned after super() in each subclass constructor, so it must be set
            // before canDo is first called.
            assert filter != null;
            return isVisibleSelections(filter);
        }

        abstract BoardObject getNewBoardObject();
    }

    /**
     * Setup stones: colour 1 for the black command, 2 for the white command, and 0 for the
     * fill-empty command, which matches neither name.
     */
    private class FillSetup extends FillBase{
        int color = 0;

        FillSetup(String fill) {
            super(fill);
            if (fill.equals(ACTION_FILL_BLACK))
                color = 1;
            else if (fill.equals(ACTION_FILL_WHITE))
                color = 2;
            filter = BoardObject.FILTER_SETUP;
        }

        @Override
        BoardObject getNewBoardObject() {
            BoardSetup obj = new BoardSetup();
            obj.setColor(color);
            return obj;
        }
    }

    /**
     * Edits the setup value of the current node through the next-colour dialog. If the node cannot
     * take the setup family, a non-empty value goes into a new node after it, and an empty value
     * adds nothing.
     */
    private class MarkNextColor extends EditBase {
        MarkNextColor() {
            super(ACTION_MARK_NEXT_COLOR);
        }
        @Override
        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            ValueSetup val = (ValueSetup)n.getFamilyValue(FamilySetup.getFamilySetup());
            if (val == null)
                val = new ValueSetup();
            BaseDialog nxtColorDialog = createBaseDialog(new NextColorPanel());
            nxtColorDialog.putNewValue(val);
            nxtColorDialog.show();
            if (nxtColorDialog.getReturnStatus() != 1)
                return;
            GameEditor editor = getGameEditor();
            try {
                if (n.isAddFamilyAllowed(FamilySetup.getFamilySetup())) {
                    editor.editPropertyEditStart(n);
                    nxtColorDialog.applyToValue(val);
                    editor.editPropertyChange(n, val);
                } else {
                    nxtColorDialog.applyToValue(val);
                    if (!val.isEmpty()) {
                        Node newNode = new Node(val);
                        gameView.setCurrentLocation(editor.editAddNode(n, newNode));
                    }
                }
            } finally {
                editor.commit();
            }
         }

    }

    /**
     * Markup symbol fill. Symbol numbers 1 to 4 become the symbol value and pick the name at
     * symbol - 1.
     */
    private class AddSymbol extends FillBase{
        int sym;

        AddSymbol(int symbol) {
            super(ACTION_ADD_SYMBOL[symbol-1]);
            sym = symbol;
            filter = BoardObject.FILTER_MARK;
        }

        @Override
        BoardObject getNewBoardObject() {
            BoardMarkup bm = new BoardMarkup();
            bm.setSymbol(sym);
            return bm;
        }

    }

    /**
     * Label fill: every visible selected position gets the same label text, taken from the view's
     * next label.
     */
    private class AddLabel extends FillBase{

        AddLabel() {
            super(ACTION_ADD_LABEL);
            filter = BoardObject.FILTER_MARK;
        }

        /**
         * Set in doIt just before super.doIt builds the objects, so getNewBoardObject reads the
         * label for the current run.
         */
        private transient String label;

        @Override
        BoardObject getNewBoardObject() {
            BoardLabel l = new BoardLabel();
            l.setLabel(label);
            return l;
        }

        @Override
        public void doIt(ActionEvent event) {
            HashSet<BoardPosition> pos = getVisibleSelections(BoardObject.FILTER_MARK);
            if (pos == null || pos.isEmpty())
                return;
            // Returns when there is no parent window, and when the next label is null or empty.
            if (gameView.getParent() == null)
                return;
            label = gameView.getEditLabelNext();
            if (label == null || label.length() == 0)
                return;
            super.doIt(event);
            // The view's label advances only after the labels were added, and only with
            // auto-increment on.
            if (gameView.isEditLabelAutoinc())
                gameView.incrementEditLabel();
        }

    }


    /**
     * Territory fill: colour 1 for the black command, 2 for the white command.
     */
    private class FillTerritory extends FillBase{
        int color = 0;

        FillTerritory(String fill) {
            super(fill);
            if (fill.equals(ACTION_FILL_TERRITORY_BLACK))
                color = 1;
            else if (fill.equals(ACTION_FILL_TERRITORY_WHITE))
                color = 2;
            filter = BoardObject.FILTER_TERRITORY;
        }

        @Override
        BoardObject getNewBoardObject() {
            BoardTerritory obj = new BoardTerritory();
            obj.setColor(color);
            return obj;
        }

    }

    /**
     * Scores territory automatically at the current node. A GroupBoard is built from the game at
     * that node and scored by AnalysisState, and changeScoring writes the result through the
     * editor and returns the node to show.
     */
    private class ScoreTerritory extends EditBase {
        ScoreTerritory() {
            super(ACTION_SCORE_TERRITORY_AUTO);
        }
        @Override
        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            GroupBoard gb = new GroupBoard(game, n);
            gameView.getCurrentDiagram();
            GameEditor editor = getGameEditor();
            try {
                Scoring scoring = AnalysisState.score(gb);
                gameView.setCurrentNode(scoring.changeScoring(editor, n, true));
            } finally {
                editor.commit();
            }
         }
    }


    /**
     * Toggle for showing move analysis in the view's diagram generation. The button state is
     * always read back from the generation.
     */
    private class AnalyseShow extends EditBaseButton {
        AnalyseShow() {
            super(ACTION_ANALYSIS_VIEW);
            model.setSelected(true);
        }

        @Override
        public void doIt(ActionEvent event) {
            // Flips the generation flag, syncs the button again, then assigns the location again.
            DiagramGeneration gen = gameView.getGeneration();
            gen.setMoveAnalysis(!gen.isMoveAnalysis());
            updateButtonState();
            gameView.setCurrentLocation(gameView.getCurrentLocation()); // Force node style change
         }

        @Override
        public void updateButtonState() {
            DiagramGeneration gen = gameView.getGeneration();
            model.setSelected(gen.isMoveAnalysis());
            super.updateButtonState();
        }

    }


    /**
     * Requests analysis of the current node through addCurrentAnalysis.
     */
    private class AnalysePosition extends EditBase {
        AnalysePosition() {
            super(ACTION_ANALYSE_POSITION);
        }

        @Override
        public void doIt(ActionEvent event) {
            addCurrentAnalysis();
        }
    }


    /**
     * Removes stored analysis from every selected location and all nodes below it.
     */
    private class AnalyseDelete extends EditBase {
        AnalyseDelete() {
            super(ACTION_ANALYSIS_DELETE);
        }

        /**
         * When either the evaluation or the node evaluation of a node's mark is present, it calls
         * editPropertyEditStart and clears both. It then recurses into each child variation and
         * each of its nodes, so the whole subtree is cleared.
         */
        private void  deleteAnalysis(GameEditor editor, Node n) {
            ValueMark vm = n.getValueMark();
            if (vm != null && (vm.getEvaluation() != null || vm.getNodeEval() != null)) {
                editor.editPropertyEditStart(n);
                vm.setEvaluation(null);
                vm.setNodeEval(null);
            }
            for (Variation v : n) {
                deleteAnalysis(editor, v);
            }
        }

        private void  deleteAnalysis(GameEditor editor, Variation v) {
            for (Node n : v) {
                deleteAnalysis(editor, n);
            }
        }

        @Override
        public void doIt(ActionEvent event) {
            GameEditor editor = getGameEditor();
            try {
                for (Location loc : selection.getLocations()) {
                    if (loc instanceof Node)
                        deleteAnalysis(editor, (Node)loc);
                    else
                        deleteAnalysis(editor, (Variation)loc);
                }
            } finally {
                editor.commit();
            }
        }
    }


    /**
     * Analyses the selected area of the current node at area priority. The area points are passed
     * as the only permitted first moves, the area iteration count as the extra iterations, and 0
     * as the base iterations.
     */
    private class AnalyseArea extends EditBase {
        AnalyseArea() {
            super(ACTION_ANALYSE_AREA);
        }

        @Override
        public void doIt(ActionEvent event) {
            getSingleSelection();
            Node n = gameView.getCurrentNode();
            BoardArea area = selection.getTotalArea(false);
            if (area.size() > 0) {
                int iters = GuiSettings.getGuiSettings().getAreaIterations();
                GroupBoard gb = gameView.getCurrentDiagramFor(n).getGameBoard();
                doAnalysis(gb, n, 0, AnalysisState.PRIORITY_AREA, iters, area.getPointSet());
            }
        }

        /**
         * Enabled when at least one selected position is a legal point in the current diagram.
         */
        @Override
        public boolean canDo() {
            BoardArea area = selection.getTotalArea(false);
            for (BoardPosition p : area) {
                if (gameView.getCurrentDiagram().isLegal(p))
                    return true;
            }
            return false;
        }
    }


    /**
     * Plays the selected analysed move, extends it with the line stored in its evaluation, and
     * then analyses the result.
     */
    private class AnalyseRollout extends EditBase {
        AnalyseRollout() {
            super(ACTION_ANALYSE_ROLLOUT);
        }

        @Override
        public void doIt(ActionEvent event) {
            BoardPosition pos = getSingleSelection();
            Node startNode = gameView.getCurrentNode();
            // With a variation selected, the rollout starts from that variation's parent node, and
            // the variation is passed to the editor.
            Location loc = gameView.getCurrentLocation();
            if (loc instanceof Variation)
                startNode = (Node)loc.getParent();
            else
                loc = null;
            Node newNode = startNode;
            GameEditor editor = getGameEditor();
            try {
                // A new variation is created when the start node's parent is the game root or the
                // node already has a next node; otherwise the move is appended directly after the
                // start node.
                if (newNode.getParent() == getGame().getRoot() || newNode.getNext() != null) {
                    boolean addDia = UserSettings.getSettings().getEditingSettings().isInsertDiagramtoVariation();
                    newNode = editor.editAddVariation(newNode, loc, addDia);
                }
                // The first move uses the view's next colour at the selected position.
                newNode = editor.editAddMove(newNode, new ValueMove(new BoardMove(gameView.getNextMoveColor(), pos)));
                ValueMark vm = startNode.getValueMark();
                LinkedHashMap<BoardPosition, MoveEvaluation> eval = vm != null ? vm.getEvaluation() : null;
                MoveEvaluation me = eval != null ? eval.get(pos) : null;
                // Follow-up moves come from the evaluation sequence for this position. The first
                // entry is skipped, since the move at pos was already added above. Later entries
                // are added while their visit count is at least 20, stopping at the first lower
                // one; a first entry below 20 adds nothing. Example: visits 500, 120, 35, 12 add
                // the second and third moves only.
                if (me != null && me.getSequence().size() > 1) {
                    Node extraNode = newNode;
                    boolean skip = true;
                    for (MoveEvaluation.MoveSeq seq : me.getSequence()) {
                        if (seq.getVisits() < 20)
                            break;
                        if (!skip)
                            extraNode = editor.editAddMove(extraNode, new ValueMove(seq.getBoardMove()));
                        skip = false;
                    }
                }
                // The cursor goes to the first added move, not to the end of the line, and
                // analysis starts only after the editor has committed.
                gameView.setCurrentLocation(newNode);
            } finally {
                editor.commit();
            }
            addCurrentAnalysis();
        }

        /**
         * Enabled only for a single selected position that has an entry in the current node's
         * stored evaluation.
         */
        @Override
        public boolean canDo() {
            BoardPosition pos = getSingleSelection();
            ValueMark vm = gameView.getCurrentNode().getValueMark();
            if (pos != null && vm != null && vm.getEvaluation() != null) {
               if (vm.getEvaluation().get(pos) == null)
                   return false;
               return true;
            }
            return false;
        }
    }

    /**
     * Toggle for automatic analysis. Switching it on analyses the current node at once, and
     * analyseAuto handles later cursor moves.
     */
    private class AnalysePositionAuto extends EditBaseButton {
        AnalysePositionAuto() {
            super(ACTION_ANALYSE_POSITIONS_AUTO);
            model.setSelected(false);
            autoAnalyse = false;
        }

        @Override
        public void doIt(ActionEvent event) {
            autoAnalyse = !autoAnalyse;
            updateButtonState();
            if (autoAnalyse)
                startAutoAnalysis();
        }

        @Override
        public void updateButtonState() {
            model.setSelected(autoAnalyse);
            super.updateButtonState();
        }


    }


    /**
     * Swaps the colour of each selected coloured object in the pruned selection, starting an edit
     * on the object's node before changing it. Other object kinds are skipped.
     */
    private class ChangeColor extends EditBase {
        ChangeColor() {
            super(ACTION_CHANGE_COLOR);
        }
        @Override
        public void doIt(ActionEvent event) {
            ArrayList<BoardObject> sel = getSelectedObject(true);
            GameEditor editor = getGameEditor();
            try {
                for (int ct = 0; ct < sel.size(); ct++)    {
                    BoardObject obj = sel.get(ct);
                     if (!(obj instanceof ColoredBoardItem))
                        continue;
                     ColoredBoardItem cbi = (ColoredBoardItem)obj;
                     Node node = obj.getNode();
                     editor.editPropertyEditStart(node);
                     cbi.setColor(SGFUtil.getAlternateColor(cbi.getColor()));
                }
            } finally {
                editor.commit();
            }
        }

    }

    /**
     * Toggle for the editing setting that AddMove reads to decide on automatic variations. The
     * model is read back from the setting.
     */
    private class AutoVarMode extends EditBaseButton {
        AutoVarMode() {
            super(ACTION_SET_AUTOVAR_MODE);
            model.setSelected(false);
        }

        @Override
        public void doIt(ActionEvent event) {
            UserSettings set = UserSettings.getSettings();
            set.getEditingSettings().setInsertMoveVariation(!set.getEditingSettings().isInsertMoveVariation());
            updateButtonState();
        }

        @Override
        public void updateButtonState() {
            UserSettings set = UserSettings.getSettings();
            model.setSelected(set.getEditingSettings().isInsertMoveVariation());
            super.updateButtonState();
        }


    }


    /**
     * Renames selected labels. The dialog is preset with the first label's text, and on OK every
     * selected label gets the entered text.
     */
    private class EditLabel extends EditBase {
        String[] filter = { "Label" };

        EditLabel() {
            super(ACTION_EDIT_LABEL);
        }

        @Override
        public boolean canDo() {
            ArrayList<BoardObject> sel = getSelectedObject(filter, false);
            return sel != null && sel.size() >= 1;
        }

        @Override
        public void doIt(ActionEvent event) {
            ArrayList<BoardObject> sel = getSelectedObject(filter, false);
            BoardLabel bl = (BoardLabel)sel.get(0);

            // Input pane preset with the current label
            JOptionPane op = new JOptionPane(Utilities.getString("DL_EDIT_LABEL_Q"), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            op.setWantsInput(true);
            op.setInitialValue(bl.getLabel());
            op.setInitialSelectionValue(bl.getLabel());
            op.createDialog(gameView.getParent(), Utilities.getString("DL_EDIT_LABEL_CAP")).setVisible(true);
            Integer res = (Integer)op.getValue();
            if (res != null && res == JOptionPane.OK_OPTION) {
                String label = (String)op.getInputValue();
                GameEditor editor = getGameEditor();
                try {
                    // Edits are started on every affected node before any label changes; then each
                    // node's mark family value is reported as changed.
                    for (int ct = 0; ct < sel.size(); ct++) {
                        BoardLabel bb = (BoardLabel)sel.get(ct);
                        Node n = bb.getNode();
                        editor.editPropertyEditStart(n);
                    }
                    for (int ct = 0; ct < sel.size(); ct++)    {
                        BoardLabel bb = (BoardLabel)sel.get(ct);
                        Node n = bb.getNode();
                        bb.setLabel(label);
                         editor.editPropertyChange(n, n.getFamilyValue(FamilyMark.getFamilyMark()));
                    }
                } finally {
                    editor.commit();
                }
            }
        }

    }


    /**
     * Sets one annotation type on the current node's move. Enabled only when that node has a move.
     */
    private class MoveAnnotationSet extends EditBase {
        int type = ANNOTATION_NONE;
        MoveAnnotationSet(int t) {
            super(ACTION_MOVE_ANNOTATION[t]);
            type = t;
        }

        @Override
        public boolean canDo() {
            if (game == null)
                return false;
           return gameView.getCurrentNode().getValueMove() != null;
        }
        @Override
        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            ValueMove vm = n.getValueMove();
            GameEditor editor = getGameEditor();
            try {
                editor.editPropertyEditStart(n);
                vm.setAnnotation(type);
            } finally {
                editor.commit();
            }
            }

        }


    /**
     * Edits the exception text of the current node's comment value. Enabled only when the node has
     * a move.
     */
    private class EditUserException extends EditBase {
        EditUserException() {
            super(ACTION_SET_USER_EXCEPTION);
        }

        @Override
        public boolean canDo() {
            if (game == null)
                return false;
            Node n = gameView.getCurrentNode();
            return n.getValueMove() != null;
        }

        @Override
        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            ValueComment vc = n.getValueComment();
            String userExceptionText = null;
            if (vc != null)
                userExceptionText = vc.getExceptionText();
            if (userExceptionText == null)
                userExceptionText = "";
            String newExceptionText = (String)JOptionPane.showInputDialog(gameView.getParent(),
                    Utilities.getString("CUST_EXCEPTION_Q"), Utilities.getString("CUST_EXCEPTION_CAP"),
                    JOptionPane.QUESTION_MESSAGE, null, null, userExceptionText);
            // Cancel returns null and an unchanged text does nothing. An empty entry clears the
            // text by storing null.
            if (newExceptionText == null)
                return;
            if (userExceptionText.equals(newExceptionText))
                return;
            GameEditor editor = getGameEditor();
            try {
                newExceptionText = newExceptionText.length() > 0 ? newExceptionText : null;
                editor.editPropertyEditStart(n);
                // Without a comment value, one is created only for non-empty text; an existing
                // value is changed in place.
                if (vc == null) {
                    if (newExceptionText != null) {
                        vc = new ValueComment();
                        vc.setExceptionText(newExceptionText);
                        editor.editPropertyChange(n, vc);
                    }
                } else
                    vc.setExceptionText(newExceptionText);
            } finally {
                editor.commit();
            }
        }

    }


    /**
     * Toggles one position flag bit of the current node's comment value.
     */
    private class PositionAnnotationSet extends EditBaseButton {
        int type = 0;

        PositionAnnotationSet(int t) {
            super(ACTION_POSITION_ANNOTATION[t]);
            type = t;
        }

        /**
         * canDo also sets the button's selection from bit 1 << type of the node's flags. It is
         * enabled whenever a game exists.
         */
        @Override
        public boolean canDo() {
            if (game == null)
                return false;
            Node n = gameView.getCurrentNode();
            boolean set = false;
            ValueComment vc = n.getValueComment();
            if (vc != null)
                set = (vc.getPositionFlags() & (1 << type)) != 0;
            model.setSelected(set);
            return true;
        }

        @Override
        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            ValueComment vc = n.getValueComment();
            GameEditor editor = getGameEditor();
            try {
                if (vc == null)
                    vc = new ValueComment();
                int f = vc.getPositionFlags();
                // XOR flips only this bit, and editProperty stores the value. Example: type 0 with
                // flags 5 gives 4.
                vc.setPositionFlags(f ^ (1 << type));
                editor.editProperty(n, vc);
            } finally {
                editor.commit();
            }
        }

    }

    /**
     * Mirrors or rotates the selected objects. The object list is taken before the selection
     * itself is transformed, and the editor then moves those objects with the same transform.
     */
    private class  SelectionMove extends EditBase {
        int type = 0;

        SelectionMove(int t) {
            super(ACTION_SELECTION_MOVE[t]);
            type = t;
        }

        @Override
        public boolean canDo() {
            return true;
        }

        @Override
        public void doIt(ActionEvent event) {
            BoardTransform trans = new BoardTransform(BoardTransform.ROTATION_TYPES[type], game);
            ArrayList<BoardObject> sel = gameView.getSelection().getObjects(gameView.getBoardEditFilter(), true);
            selection.moveSelection(trans, game);
            GameEditor editor = getGameEditor();
            try {
                editor.editMoveBoardObject(sel, trans);
            } finally {
                editor.commit();
            }
        }

    }


    /**
     * Mirrors or rotates the whole game content; the selection is transformed with it.
     */
    private class  BoardContentMove extends EditBase {
        int type = 0;

        BoardContentMove(int t) {
            super(ACTION_BOARD_MOVE[t]);
            type = t;
        }

        @Override
        public boolean canDo() {
            if (game == null)
                return false;
            // Mirrors (types 0 and 1) are always allowed; rotations need a square board. Example:
            // a 19 by 13 board disables types 2 to 4.
            if (type < 2)
                return true;
            return game.getXSize() == game.getYSize();
        }

        @Override
        public void doIt(ActionEvent event) {
            BoardTransform trans = new BoardTransform(BoardTransform.ROTATION_TYPES[type], game);
            selection.moveSelection(trans, game);
            GameEditor editor = getGameEditor();
            try {
                editor.editMoveGame(trans);
            } finally {
                editor.commit();
            }
        }

    }

    /**
     * Reorders variations. The target is the selected variation or the one containing the current
     * node; its parent node is the node it branches from, and is null at the top level.
     */
    private class VariationArrange extends EditBase {
        private final String action;

        VariationArrange(String a) {
            super(a);
            action = a;
        }

        @Override
        public boolean canDo() {
            if (game == null)
                return false;
            Location loc = gameView.getCurrentLocation();
            Node node = gameView.getCurrentNode();
            Variation var = loc instanceof Variation ? (Variation)loc : node.getParentVariation();
            Node parent = var.getParentNode();
            // Up needs an earlier sibling, down a later one, main and game need a parent node, and
            // move-to-variation needs a node that is not first in its variation.
            switch (action) {
            case ACTION_MOVE_VAR_UP:
                if (parent == null)
                    return false;
                return parent.getIndex(var) > 0;
            case ACTION_MOVE_VAR_DOWN:
                if (parent == null)
                    return false;
                return parent.getIndex(var) < parent.getChildCount() - 1;
            case ACTION_MOVE_VAR_MAIN:
                return parent != null;
            case ACTION_MOVE_VAR_GAME:
                return parent != null;
            case ACTION_MOVE_TO_VAR:
                return var.getIndex(node) > 0;
            }
            return false;
        }

        @Override
        public void doIt(ActionEvent event) {
            Location loc = gameView.getCurrentLocation();
            Node node = gameView.getCurrentNode();
            Variation var = loc instanceof Variation ? (Variation)loc : node.getParentVariation();
            Node parent = var.getParentNode();
            GameEditor editor = getGameEditor();
            try {
                // The returns inside the switch still run the finally block, so each branch is
                // committed.
                switch (action) {
                case ACTION_MOVE_VAR_UP:
                    {
                        // For the variation at index 1, up passes the range [1, 2) with target 0,
                        // while down passes the same range with target 3.
                        int pos = parent.getIndex(var);
                        gameView.setCurrentRange(editor.editMoveTree(parent, pos, pos + 1, parent, pos - 1, true));
                    }
                    return;
                case ACTION_MOVE_VAR_DOWN:
                    {
                        int pos = parent.getIndex(var);
                        gameView.setCurrentRange(editor.editMoveTree(parent, pos, pos + 1, parent, pos + 2, true));
                    }
                    return;
                case ACTION_MOVE_VAR_MAIN:
                    {
                        // editMainVariation receives the parent, 0 and the variation's current
                        // index.
                        gameView.setCurrentRange(editor.editMainVariation(parent, 0, parent.getIndex(var)));
                        return;
                    }
                case ACTION_MOVE_VAR_GAME:
                    {
                        gameView.setCurrentRange(editor.editMoveToGame(node));
                        return;
                    }
                case ACTION_MOVE_TO_VAR:
                    // Works on the node before the current one: editMainVariation receives that
                    // node, its child count and -1.
                    int inx = var.getIndex(node);
                    if (inx < 1)
                        return;
                    Node p = var.getNodeAt(inx - 1);
                    gameView.setCurrentRange(editor.editMainVariation(p, p.getChildCount(), -1));
                    return;
                }
            } finally {
                editor.commit();
            }
        }


    }


    /**
     * Gives the ExportCommentStylePanel the export generation list, loads graphic style slot style
     * into the dialog, and writes it back only on status 1. The dialog content must be that panel
     * type.
     */
    public void showGenerationOptionDialog(BaseDialog dialog, int style) {
        UserSettings set = UserSettings.getSettings();
        ExportCommentStylePanel es = (ExportCommentStylePanel)dialog.getDialogContent();
        es.setGenerationList(MediaFactory.getFactory().getExportGeneration());
        dialog.putNewValue(set.getGraphicStyle(style));
        dialog.show();
        if (dialog.getReturnStatus() != 1)
            return;
        dialog.applyToValue(set.getGraphicStyle(style));
    }

    /**
     * Both parent variants edit slot 3.
     */
    public void showGenerationOptionDialog(Dialog parent) {
        BaseDialog exportGenerationStyleDialog = new BaseDialog(parent, new ExportCommentStylePanel());
        showGenerationOptionDialog(exportGenerationStyleDialog, 3);
    }

    public void showGenerationOptionDialog(Frame parent) {
        BaseDialog exportGenerationStyleDialog = new BaseDialog(parent, new ExportCommentStylePanel());
        showGenerationOptionDialog(exportGenerationStyleDialog, 3);
    }


    /**
     * Graphic style dialog on an ExportStylePanel. Slot 2 lists clipboard media, slot 3 lists the
     * export media of the generation named in that style, and other slots leave the media list
     * unset.
     */
    public void showGraphicOptionDialog(BaseDialog dialog, int style) {
        UserSettings set = UserSettings.getSettings();
        ExportStylePanel es = (ExportStylePanel)dialog.getDialogContent();
        if (style == 2)
            es.setMediaList(MediaFactory.getFactory().getClipboardMedia());
        else if (style == 3) {
            String gen = set.getGraphicStyle(style).getGeneration();
            ExportGeneration generation = MediaFactory.getFactory().getExportGenerationById(gen);
            es.setMediaList(generation.getExportMedia());
        }
        dialog.putNewValue(set.getGraphicStyle(style));
        dialog.show();
        if (dialog.getReturnStatus() != 1)
            return;
        dialog.applyToValue(set.getGraphicStyle(style));
    }

    public void showGraphicOptionDialog(Dialog parent, int style) {
        BaseDialog exportGraphicStyleDialog = new BaseDialog(parent, new ExportStylePanel());
        showGraphicOptionDialog(exportGraphicStyleDialog, style);
    }

    public void showGraphicOptionDialog(Frame parent, int style) {
        BaseDialog exportGraphicStyleDialog = new BaseDialog(parent, new ExportStylePanel());
        showGraphicOptionDialog(exportGraphicStyleDialog, style);
    }

    /**
     * Runs after all field initializers, so the 11 edit-mode actions and the variation jump
     * actions register after the field actions. For each of the 26 indexes that has a variation
     * character, one up and one down action are created.
     */
    public EditActions() {
       for (int ct = 0; ct < 11; ct++)
            new SelectEditMode(ct);
       for (int ct = 0; ct < 26; ct++) {
            String ch = SgfTextUtil.variation2Char(ct);
            if (ch != null) {
                new GotoVariationNro(ch, true);
                new GotoVariationNro(ch, false);
            }
       }
    }

    /**
     * Editor bound to the cursor location; callers commit it in finally.
     */
    GameEditor getGameEditor() {
        return game.getGameEditor(gameView.getCurrentLocation());
    }

    /**
     * Same, with the extra true argument; doAnalysis uses it to merge asynchronous results.
     */
    GameEditor getGameEditorContinue() {
        return game.getGameEditor(gameView.getCurrentLocation(), true);
    }

    /**
     * Action fields are initialized in textual order, after actionMap, viewModels and
     * autoLabelModels, which their constructors use. Moving those declarations below here would
     * leave them null during construction.
     */
    ActionBase stopEdit = new StopEdit();
    ActionBase printWizard = new PrintWizard();
    ActionBase print = new Print();
    ActionBase export = new Export();
    ActionBase copyPrintDiagram = new CopyDiagram(ACTION_COPY_PRINT);
    ActionBase copyCurrDiagram = new CopyDiagram(ACTION_COPY_CURRENT);
    ActionBase copySingleDiagram = new CopyDiagram(ACTION_COPY_SINGLE);
    ActionBase copySGFAll = new CopySGF(ACTION_COPY_SGF_ALL);
    ActionBase copySGFToEnd = new CopySGF(ACTION_COPY_SGF_TOEND);
    ActionBase pasteSGFNew = new PasteSGF(ACTION_PASTE_SGF_NEW);
    ActionBase pasteSGFHere = new PasteSGF(ACTION_PASTE_SGF_HERE);
    ActionBase copyWizard = new CopyWizard();
    ActionBase selectNothing = new Selections(ACTION_SELECTIONS[ACTION_SELECT_NOTHING]);
    /**
     * VIEW_GAME is created first, so its model sits at index 0 of viewModels.
     */
    ActionBase setView1 = new SetView(VIEW_GAME);
    ActionBase setView2 = new SetView(VIEW_PRINT);
    ActionBase styleChild = new VariationStyle(1);
    ActionBase styleShowVar = new VariationStyle(2);
    /**
     * Created in style order, so each model's position in autoLabelModels equals its style number.
     */
    ActionBase autoLabel0 = new SetAutoLabelSetting(BoardCharSequence.STYLE_UPPERCASE);
    ActionBase autoLabel1 = new SetAutoLabelSetting(BoardCharSequence.STYLE_LOWERCASE);
    ActionBase autoLabel2 = new SetAutoLabelSetting(BoardCharSequence.STYLE_HIRAGANA);
    ActionBase autoLabel3 = new SetAutoLabelSetting(BoardCharSequence.STYLE_SYMBOL);
    ActionBase singleInstance = new SingleInstance();
    ActionBase printStyle = new SetPrintStyle();
    ActionBase clipboardStyle = new SetCliboardGraphicStyle();
    ActionBase exportGraphicStyle = new SetExportGraphicStyle();
    ActionBase setDefaultDiagram = new SetDefaultDiagram();
    ActionBase setGeneralSettings = new SetGeneralSettings();
    ActionBase setViewSettings = new SetViewSettings();
    ActionBase setSGFOptions = new SetSGFOptions();
    ActionBase setBoardOptions = new SetBoardOptions();
    ActionBase setBoardColors = new SetBoardColors();
    ActionBase setLayoutSettings = new SetLayoutSettings();
    ActionBase gotoReadForward = new Goto(GOTO_READ_FORWARD);
    ActionBase gotoReadBackward = new Goto(GOTO_READ_BACKWARD);
    ActionBase gotoForward = new Goto(GOTO_FORWARD);
    ActionBase gotoBackward = new Goto(GOTO_BACKWARD);
    ActionBase gotoForwardVar = new Goto(GOTO_FORWARD_VAR);
    ActionBase gotoBackwardVar = new Goto(GOTO_BACKWARD_VAR);
    ActionBase gotoForward10 = new Goto(GOTO_FORWARD_10);
    ActionBase gotoBackward10 = new Goto(GOTO_BACKWARD_10);
    ActionBase gotoForwardDiagram = new Goto(GOTO_FORWARD_DIAGRAM);
    ActionBase gotoBackwardDiagram = new Goto(GOTO_BACKWARD_DIAGRAM);
    ActionBase gotoGameEnd = new Goto(GOTO_GAME_END);
    ActionBase gotoGameStart = new Goto(GOTO_GAME_START);
    ActionBase gotoMoveNumber = new Goto(GOTO_MOVE_NUMBER);
    ActionBase findMove = new FindMove();
    ActionBase undoEdit = new UndoEdit();
    ActionBase redoEdit = new RedoEdit();
    ActionBase alterAddColor = new AlterAddColor();
    ActionBase markNextColor = new MarkNextColor();
    ActionBase changeColor = new ChangeColor();
    ActionBase addNumberChange = new AddNumberChange();
    ActionBase addPrintBreakBefore = new AddPrintBreak(false);
    ActionBase addPrintBreakAfter = new AddPrintBreak(true);
    ActionBase setPrintArea = new SetPrintArea();
    ActionBase addMove = new AddMove();
    ActionBase addPass = new AddPass();
    ActionBase addChar = new AddChar();
    ActionBase addLabel = new AddLabel();
    ActionBase addVariation = new AddVariation(false);
    ActionBase addVariationAfter = new AddVariation(true);
    ActionBase addNode = new AddNode(true);
    ActionBase addNodeBefore = new AddNode(false);
    /**
     * Symbol numbers 1 to 4.
     */
    ActionBase addSymbolX = new AddSymbol(1);
    ActionBase addSymbolCir = new AddSymbol(2);
    ActionBase addSymbolTri = new AddSymbol(3);
    ActionBase addSymbolRec = new AddSymbol(4);
    ActionBase deleteNode = new DeleteNode();
    ActionBase deleteSelected = new DeleteSelected();
    ActionBase deleteVariation = new DeleteVariation();
    /**
     * Type-name filters for the two delete actions.
     */
    ActionBase deleteMove = new DeleteSpecific(ACTION_DELETE_MOVE, new String[] {"Move", "Setup"});
    ActionBase deleteMarkup = new DeleteSpecific(ACTION_DELETE_MARKUP, new String[] {"Markup", "Label"});
    ActionBase fillBlack = new FillSetup(ACTION_FILL_BLACK);
    ActionBase fillWhite = new FillSetup(ACTION_FILL_WHITE);
    ActionBase fillEmpty = new FillSetup(ACTION_FILL_EMPTY);
    ActionBase fillTerritoryBlack = new FillTerritory(ACTION_FILL_TERRITORY_BLACK);
    ActionBase fillTerritoryWhite = new FillTerritory(ACTION_FILL_TERRITORY_WHITE);
    ActionBase editLabel = new EditLabel();
    ActionBase moveAnnotationNone = new MoveAnnotationSet(ANNOTATION_NONE);
    ActionBase moveAnnotationGood = new MoveAnnotationSet(ANNOTATION_GOOD);
    ActionBase moveAnnotationGoodVery = new MoveAnnotationSet(ANNOTATION_GOOD_VERY);
    ActionBase moveAnnotationBad = new MoveAnnotationSet(ANNOTATION_BAD);
    ActionBase moveAnnotationBadVery = new MoveAnnotationSet(ANNOTATION_BAD_VERY);
    ActionBase moveAnnotationDoubtful = new MoveAnnotationSet(ANNOTATION_DOUBTFUL);
    ActionBase moveAnnotationInteresting = new MoveAnnotationSet(ValueMove.ANNOTATION_INTERESTING);
    ActionBase editUserException = new EditUserException();
    /**
     * Position flag bit 0.
     */
    ActionBase positionAnnotationSeeEqual = new PositionAnnotationSet(0);
    ActionBase editDiagram = new EditDiagram();
    ActionBase selectionMove0 = new SelectionMove(0);
    ActionBase selectionMove1 = new SelectionMove(1);
    ActionBase selectionMove2 = new SelectionMove(2);
    ActionBase selectionMove3 = new SelectionMove(3);
    ActionBase selectionMove4 = new SelectionMove(4);
    ActionBase boardContentMove0 = new BoardContentMove(0);
    ActionBase boardContentMove1 = new BoardContentMove(1);
    ActionBase boardContentMove2 = new BoardContentMove(2);
    ActionBase boardContentMove3 = new BoardContentMove(3);
    ActionBase boardContentMove4 = new BoardContentMove(4);
    ActionBase variationUp = new VariationArrange(ACTION_MOVE_VAR_UP);
    ActionBase variationDown = new VariationArrange(ACTION_MOVE_VAR_DOWN);
    ActionBase variationToMain = new VariationArrange(ACTION_MOVE_VAR_MAIN);
    ActionBase variationToGame = new VariationArrange(ACTION_MOVE_VAR_GAME);
    ActionBase variationMoveTo = new VariationArrange(ACTION_MOVE_TO_VAR);
    ActionBase bulkEdit = new BulkEdit();
    ActionBase searchGames = new SearchGames();
    ActionBase searchSetup = new SearchSetup();
    ActionBase scoreTerritory = new ScoreTerritory();
    ActionBase analysePosition = new AnalysePosition();
    ActionBase analyseShow = new AnalyseShow();
    ActionBase analysePositionAuto = new AnalysePositionAuto();
    ActionBase analyseArea = new AnalyseArea();
    ActionBase analyseRollout = new AnalyseRollout();
    ActionBase analyseDelete = new AnalyseDelete();
    ActionBase autoVarMode = new AutoVarMode();

    /**
     * Automatic analysis runs only when enabled, and only for nodes with a move or setup value.
     */
    void analyseAuto(Node n) {
        if (!autoAnalyse)
            return;
        if (n.getValueMove() == null && n.getValueSetup() == null)
            return;
        addCurrentAnalysis();
    }

    void startAutoAnalysis() {
        addCurrentAnalysis();
    }

    /**
     * Analyses the current node and, when few analyses are running, also queues the rest of its
     * line.
     */
    void addCurrentAnalysis() {
        Node node = gameView.getCurrentNode();
        Set<BoardPosition> contPos = null;
        Map<Node, BoardMove> contMoves = new HashMap<>();
        node.addContinuationMoves(contMoves);
        // Positions of the node's existing continuations; the set stays null when there are none.
        if (!contMoves.isEmpty())
            contPos = contMoves.values().stream().map(m -> m.getPosition()).collect(Collectors.toSet());
        int iters = GuiSettings.getGuiSettings().getAnalysisIterations();
        int itersExtra = GuiSettings.getGuiSettings().getAreaIterations();
        GroupBoard gb = gameView.createAnalysisBoard(node, iters, contPos, itersExtra);
        // A null board from createAnalysisBoard skips everything. Otherwise the current node is
        // analysed at priority 1 with the analysis and area iteration counts.
        if (gb != null) {
            doAnalysis(gb, node, iters, 1, itersExtra, contPos);
            // With few analyses running, queue the other nodes of the line as well
            if (AnalysisState.ongoingCount() < 3
                    && (node.getValueMark() == null || !node.getValueMark().hasValidNodeAnalysis(gb))) {
                int initIters = GuiSettings.getGuiSettings().getInitialIterations();
                // Other nodes of the node's linear sequence are queued at background priority with
                // the initial iteration count and no extra iterations. The current node is skipped
                // because it was queued above.
                Map<Node, GroupBoard> todoMap = gameView.collectGameAnalysis(Game.getLinearSequence(node), initIters);
                for (Map.Entry<Node, GroupBoard> e : todoMap.entrySet()) {
                    if (e.getKey() != node)
                        doAnalysis(e.getValue(), e.getKey(), initIters, AnalysisState.PRIORITY_BACKGROUND, 0, null);
                }
            }
        }
    }

    /**
     * Queues an evaluation on a clone of the given board and later merges the result into the
     * node's mark through an editor from getGameEditorContinue. The parent variation is captured
     * now so that results for a node moved in the meantime can be dropped.
     */
    void doAnalysis(GroupBoard gbOrg, Node n, int iters, int priority, int itersExtra,
            Set<BoardPosition> permittedFirst) {
        Variation parent = n.getParentVariation();
        GroupBoard gb = gbOrg.clone();
        AnalysisState.evaluate(gb, n, iters, priority, itersExtra, permittedFirst, analysis -> {
            // Skip the result if the node has been moved meanwhile
            if (n.getParent() != parent)
                return;
            GameEditor editor = getGameEditorContinue();
            try {
                ValueMark mark = editor.editCreateMark(n);
                analysis.mergeAnalysis(editor, gb, mark);
            } finally {
                editor.commit();
            }
        });
    }

    /**
     * Copies with no explicit area, leaving the area choice to the overload below.
     */
    public void copy(boolean print, HashSet<String> active, HashMap<String, String> options, BoardItem item) {
        copy(print, active, options, item, null);
    }

    /**
     * Renders the diagram into every active clipboard media format and produces the output through
     * the first context.
     */
    public void copy(boolean print, HashSet<String> active, HashMap<String, String> options, BoardItem item,
            BoardArea area) {
        Diagram d;
        // Print mode uses the plain print diagram of the current node and ignores area. Otherwise
        // a null or empty area falls back to the user's selected area, an empty one is treated as
        // null, and the displayed diagram is built for it.
        if (print)
            d = gameView.getPrintDiagramPlain(gameView.getCurrentNode());
        else {
            if (area == null || area.isEmpty()) {
                area = gameView.getUserSelectedArea();
                if (area != null && area.isEmpty())
                    area = null;
            }
            d = gameView.getDisplayedDiagram(area);
        }
        UserSettings set = UserSettings.getSettings();
        // Clipboard graphic style slot 2 drives the metrics and the default active formats.
        GraphicStyle gs = set.getGraphicStyle(2);
        Media[] medias = MediaFactory.getFactory().getClipboardMedia();
        ArrayList<MediaContext> context = new ArrayList<>();
        for (Media med : medias) {
            String id = med.getId();
            // Explicit format set overrides the clipboard style formats
            if (active == null ? gs.isActiveFormat(id) : active.contains(id)) {
                BoardMetrics met = new BoardMetrics();
                met.setStyle(gs);
                met.setMedia(med);
                SettingGroup setConf = med.getConfiguration();
                // Configuration index: the option named for this media in options, else the
                // configuration's default id, else index 0. A negative getById result counts as
                // not found.
                int optionInx = -1;
                if (options != null) {
                    String optId = options.get(id);
                    if (optId != null)
                        optionInx = setConf.getById(optId);
                }
                if (optionInx < 0)
                    optionInx = setConf.getById(setConf.getDefaultId());
                if (optionInx < 0)
                    optionInx = 0;
                MediaConfiguration mConf = (MediaConfiguration)med.getConfiguration().getSetting(optionInx);
                MediaContext pg = med.createContext(mConf);
                context.add(pg);
                pg.outputBoard(d, met, item);
            }
        }
        // The first context created receives the whole list and produces the output; afterwards
        // each context's paint data is deleted.
        MediaContext mainContext = context.get(0);
        mainContext.output(context);
        for (int ct = 0; ct < context.size(); ct++) {
            MediaContext mc = context.get(ct);
            mc.deletePaint();
        }
    }
}
