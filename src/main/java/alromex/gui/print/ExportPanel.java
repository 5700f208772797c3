/*
 * Collects the choices for exporting games to a document and turns them into an ExportJob. The
 * four combo boxes are chained: selecting a generation refills the document configurations and the
 * media, and selecting a media refills its configurations, each time with the group's default
 * selected. init lists the generations and reselects the ones stored in graphic style 3, so
 * setGameView must be called before it. The options buttons reload that style after their dialog
 * closes. getJob reads the selected items, the file field and the all-games box, and builds the
 * job through createJob.
 */
package alromex.gui.print;

import alromex.export.ExportConfiguration;
import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaFactory;
import alromex.export.latex.LatexGeneration;
import alromex.gui.GameView;
import alromex.gui.UserSettings;
import alromex.gui.util.SavedSettings;
import alromex.gui.util.SettingGroup;
import alromex.gui.view.GraphicStyle;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;

/**
 * The choices of an export: the document generation and its configuration, the media of the
 * diagrams and its configuration, the output file and whether all games of the file go into it.
 * They start from the export style (graphic style 3). The options buttons open the style dialogs
 * over the dialog holding the panel.
 */
public class ExportPanel extends JPanel {
    /**
     * Supplies the current game and the actions that open the option dialogs. It is null until
     * setGameView, and init, getJob and both options buttons dereference it.
     */
    private GameView gameView;

    private final JComboBox<ExportGeneration> generation = new JComboBox<>();
    private final JComboBox<SavedSettings> configuration = new JComboBox<>();
    private final JComboBox<Media> media = new JComboBox<>();
    private final JComboBox<SavedSettings> mediaConfiguration = new JComboBox<>();
    private final JTextField file = new JTextField(28);
    private final JCheckBox allGames = new JCheckBox("All games of the file");

    public ExportPanel() {
        super(new GridBagLayout());
        // Without these renderers the boxes would show each item's toString; NameRenderer shows
        // names and ids instead.
        generation.setRenderer(new NameRenderer());
        configuration.setRenderer(new NameRenderer());
        media.setRenderer(new NameRenderer());
        mediaConfiguration.setRenderer(new NameRenderer());
        // removeAllItems clears a box's selection, and adding the first item selects it again.
        // Both changes fire these listeners, so refilling the media box inside generationChanged
        // also runs mediaChanged.
        generation.addActionListener(e -> generationChanged());
        media.addActionListener(e -> mediaChanged());

        JButton browse = new JButton("Browse...");
        browse.addActionListener(e -> browse());
        JButton docOptions = new JButton("Options...");
        docOptions.addActionListener(e -> {
            // getDialog requires the panel to sit inside a Dialog. loadStyle then reselects what
            // style 3 now holds, and the refill resets both configuration boxes to their group
            // defaults.
            gameView.getActions().showGenerationOptionDialog(getDialog());
            loadStyle();
        });
        JButton mediaOptions = new JButton("Options...");
        mediaOptions.addActionListener(e -> {
            // The style index 3 is the same one that loadStyle reads.
            gameView.getActions().showGraphicOptionDialog(getDialog(), 3);
            loadStyle();
        });

        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        addRow(this, 0, "Document:", generation, docOptions);
        addRow(this, 1, "Configuration:", configuration, null);
        addRow(this, 2, "Diagrams:", media, mediaOptions);
        addRow(this, 3, "Configuration:", mediaConfiguration, null);
        addRow(this, 4, "File:", file, browse);
        addRow(this, 5, "", allGames, null);
    }

    /**
     * The cast fails when the panel's window is not a Dialog; when the panel is in no window, the
     * result is null.
     */
    private Dialog getDialog() {
        return (Dialog) SwingUtilities.getWindowAncestor(this);
    }

    /**
     * Lays out one row of a grid and is shared with PrintDialog. Reusing c after add works because
     * GridBagLayout keeps its own copy of the constraints. gridx stays RELATIVE, so each component
     * goes to the right of the previous one. The label keeps its size, the field takes all extra
     * width, and the optional button keeps its preferred size.
     */
    static void addRow(JPanel form, int row, String label, Component field, Component button) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        form.add(new JLabel(label), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        form.add(field, c);
        if (button != null) {
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            form.add(button, c);
        }
    }

    public void setGameView(GameView view) {
        gameView = view;
    }

    /**
     * Fills the choices from the export style and proposes the game's file name with the
     * document's extension.
     */
    public void init() {
        // Clearing first stops a repeated init from listing generations twice; adding the first
        // item already fires generationChanged.
        generation.removeAllItems();
        for (ExportGeneration gen : MediaFactory.getFactory().getExportGeneration()) {
            generation.addItem(gen);
        }
        loadStyle();
        SGFFile sgf = gameView.getGame().getSGFFile();
        allGames.setEnabled(sgf != null && sgf.getGameCount() > 1);
        // Example: dir/kifu.sgf becomes dir/kifu, and with a default extension tex the field shows
        // dir/kifu.tex. Without a game file the base is game.sgf, giving game.tex.
        File base = sgf != null && sgf.getFile() != null ? sgf.getFile() : new File("game.sgf");
        String name = base.getPath();
        int dot = name.lastIndexOf('.');
        // Only a dot after the last separator starts an extension. For dir.v2/kifu the dot lies in
        // the directory name, so nothing is cut; a name with no dot gives -1, which is never
        // greater.
        if (dot > name.lastIndexOf(File.separatorChar)) {
            name = name.substring(0, dot);
        }
        // Relies on loadStyle having filled configuration; a null selection here throws a
        // NullPointerException.
        file.setText(name + "." + ((ExportConfiguration) configuration.getSelectedItem()).getDefaultExtension());
    }

    /**
     * Selects the generation of the export style and its first active media.
     */
    private void loadStyle() {
        GraphicStyle style = UserSettings.getSettings().getGraphicStyle(3);
        // The box's action listener refills the configurations and media.
        generation.setSelectedItem(MediaFactory.getFactory().getExportGenerationById(style.getGeneration()));
        // Selects the first media, in the generation's order, that style 3 marks active. If none
        // is active, the item selected by the refill stays.
        for (int ct = 0; ct < media.getItemCount(); ct++) {
            if (style.isActiveFormat(media.getItemAt(ct).getId())) {
                media.setSelectedIndex(ct);
                break;
            }
        }
    }

    private void generationChanged() {
        ExportGeneration gen = (ExportGeneration) generation.getSelectedItem();
        // The box is briefly empty while it is cleared, and the listener still fires then.
        if (gen == null) {
            return;
        }
        // The cast requires every listed generation to be a LatexGeneration.
        fill(configuration, ((LatexGeneration) gen).getConfiguration());
        media.removeAllItems();
        for (Media m : gen.getExportMedia()) {
            media.addItem(m);
        }
    }

    private void mediaChanged() {
        Media m = (Media) media.getSelectedItem();
        if (m != null) {
            fill(mediaConfiguration, m.getConfiguration());
        }
    }

    /**
     * Puts the settings of the group into the box, the group's default selected.
     */
    public static void fill(JComboBox<SavedSettings> box, SettingGroup group) {
        box.removeAllItems();
        // The count comes from setting 0, so the group must hold at least one setting. A negative
        // index from getById falls back to the first entry.
        int count = group.getSetting(0).getDefaultCount();
        for (int ct = 0; ct < count; ct++) {
            box.addItem(group.getSetting(ct));
        }
        box.setSelectedIndex(Math.max(0, group.getById(group.getDefaultId())));
    }

    private void browse() {
        JFileChooser chooser = new JFileChooser();
        // Opens the chooser at the proposed path; the field changes only when the user approves.
        chooser.setSelectedFile(new File(file.getText()));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file.setText(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * The job writing the chosen games with the chosen configurations.
     */
    public ExportJob getJob() {
        // Each call builds a new job from the current selections. The casts require the
        // configuration boxes to hold ExportConfiguration and MediaConfiguration settings.
        return createJob((LatexGeneration) generation.getSelectedItem(),
                (ExportConfiguration) configuration.getSelectedItem(),
                (MediaConfiguration) mediaConfiguration.getSelectedItem(),
                getGames(gameView.getGame(), allGames.isSelected()), new File(file.getText()));
    }

    /**
     * The game, or all games of its file.
     */
    public static List<Game> getGames(Game g, boolean all) {
        List<Game> games = new ArrayList<>();
        SGFFile sgf = g.getSGFFile();
        // Without an SGF file the all flag has no effect. For a file of three games with all set,
        // the result holds those three in file order; otherwise it holds only g.
        if (all && sgf != null) {
            for (int ct = 0; ct < sgf.getGameCount(); ct++) {
                games.add(sgf.getGame(ct));
            }
        } else {
            games.add(g);
        }
        return games;
    }

    static ExportJob createJob(LatexGeneration gen, ExportConfiguration conf, MediaConfiguration mconf,
            List<Game> games, File out) {
        // The output file becomes the job's comment file. The document context comes from the
        // generation and its configuration, and the diagram context from the media named by the
        // media configuration.
        ExportJob job = new ExportJob();
        job.setGames(games);
        job.setCommentFile(out);
        job.setContext(gen.createContext(conf));
        job.setMediaContext(mconf.getMedia().createContext(mconf));
        return job;
    }

    /**
     * Shows settings by name and media and generations by id.
     */
    public static class NameRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // Other values pass through unchanged for the superclass to render.
            Object text = value;
            if (value instanceof SavedSettings) {
                text = ((SavedSettings) value).getName();
            } else if (value instanceof Media) {
                text = ((Media) value).getId();
            } else if (value instanceof ExportGeneration) {
                text = ((ExportGeneration) value).getId();
            }
            return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        }
    }
}
