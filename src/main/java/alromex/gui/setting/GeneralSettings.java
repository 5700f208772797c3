/*
 * Provides the options panel for general settings: screen, file handling, editing and analysis
 * engine options on one tab, and a NetworkOptionPanel on a second tab. The dialog host moves
 * values in with putNewValue, which reads the UserSettings object passed in and the object from
 * GuiSettings.getGuiSettings(). It moves them back with applyToValue, which writes to both. Both
 * calls are also forwarded to the network panel. While the user edits the three engine path
 * fields, a read-only preview of the engine command line is rebuilt through
 * AnalysisState.buildKataCommand. The engine can also be tested in a modal dialog or stopped from
 * here. The constructor must fill the combo boxes before putNewValue runs, because putNewValue
 * selects entries by index.
 */
package alromex.gui.setting;

import alromex.gui.GuiSettings;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.analysis.AnalysisState;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;
import alromex.gui.util.SimpleDocumentListener;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;

/**
 * Even other edit options
 */
public class GeneralSettings extends javax.swing.JPanel implements BaseDialogContent {

    /**
     * Builds the widgets first, then adds the combo entries, then attaches the document listeners.
     * Because of this order, the default texts set inside initComponents do not trigger a command
     * preview rebuild, so the preview keeps its initial single space until one of the three engine
     * fields changes.
     */
    public GeneralSettings() {
        initComponents();
        // The order of these four entries is a contract with applyToValue and putNewValue. Index 0
        // to 3 maps to move icon sizes 26, 22, 20 and 16, so reordering or inserting entries here
        // changes which size is saved.
        moveSize.addItem(EditUtil.getString("GENOPT_LARGE_MOVE"));
        moveSize.addItem(EditUtil.getString("GENOPT_MEDIUM_MOVE"));
        moveSize.addItem(EditUtil.getString("GENOPT_SMALL_MOVE"));
        moveSize.addItem(EditUtil.getString("GENOPT_TINY_MOVE"));
        // Index 0 stores ".sgf" and index 1 stores ".gw2" in cached string slot 0 of UserSettings.
        // Adding a third entry would need a matching case in both applyToValue and putNewValue.
        defaultExt.addItem(EditUtil.getString("GENOPT_EXT_SGF"));
        defaultExt.addItem(EditUtil.getString("GENOPT_EXT_GW2"));
        // Entry 0 stands for the platform default look and feel. Each installed look and feel is
        // appended after it, so combo index k always refers to lfi[k - 1].
        swingLFCombo.addItem(EditUtil.getString("GENOPT_SWING_DEF_TEXT"));
        // The installed list is kept in a field so that applyToValue and putNewValue can translate
        // between combo indexes and look and feel class names with the same one-slot offset.
        lfi = UIManager.getInstalledLookAndFeels();
        // The class name of the look and feel currently active is compared below against each
        // installed entry, so the combo initially shows what is running now rather than what is
        // saved.
        String defaultName = UIManager.getLookAndFeel().getClass().getCanonicalName();
        int selected = 0;
        // Each installed entry is appended in array order. The index recorded for a match is the
        // item count minus one, which equals the array position plus one because of the default
        // entry at 0.
        for (UIManager.LookAndFeelInfo lf : lfi) {
            swingLFCombo.addItem(lf.getName());
            if (defaultName.equals(lf.getClassName())) {
                selected = swingLFCombo.getItemCount() - 1;
            }
        }
        // If no installed entry matches the active class, selected stays 0 and the default entry
        // is shown.
        swingLFCombo.setSelectedIndex(selected);
        // One listener instance is shared by the three engine path fields. Any change it reports
        // in any of them rebuilds the whole command preview from all three current texts.
        SimpleDocumentListener updateEngine = new SimpleDocumentListener() {
            @Override
            public void update(DocumentEvent e) {
                buildKataCommand();
            }
        };
        // The iteration fields are not listened to, so changing them does not alter the preview,
        // which is built only from the command, config and network texts.
        engineCommandTextField.getDocument().addDocumentListener(updateEngine);
        engineConfigTextField.getDocument().addDocumentListener(updateEngine);
        engineNetworkTextField.getDocument().addDocumentListener(updateEngine);
        
    }

    /** Return the help string */
    @Override
    public String getDialogHelpID() {
        // A fixed key returned to the dialog host for looking up this panel's help page.
        return "alromex.dialogs.generalsettings"; // NOI18N
    }

    /**
     * Creates every widget, sets its label text from the resource bundles, and wires the action
     * sources through one shared FormListener. It then lays out the general tab with GroupLayout,
     * puts the network panel in a second tab, and places the tabbed pane at the top of this
     * panel's BorderLayout. The raw-types warning is suppressed because one combo is declared
     * without a type argument.
     */
    @SuppressWarnings("rawtypes")
    private void initComponents() { // GEN-BEGIN:initComponents
        jComboBox1 = new javax.swing.JComboBox<>();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        generalPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        UseSmallGraphics = new javax.swing.JCheckBox();
        moveSizeLabel = new javax.swing.JLabel();
        moveSize = new javax.swing.JComboBox<>();
        swingLFLabel = new javax.swing.JLabel();
        swingLFCombo = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();
        defaultExtLabel = new javax.swing.JLabel();
        defaultExt = new javax.swing.JComboBox<>();
        noHistoryCheckBox = new javax.swing.JCheckBox();
        archiveCopyCheckBox = new javax.swing.JCheckBox();
        archivePathTextField = new javax.swing.JTextField();
        changeArchivePathButton = new javax.swing.JButton();
        saveBackupCheckBox = new javax.swing.JCheckBox();
        jLabel3 = new javax.swing.JLabel();
        insertDiagramCheckBox = new javax.swing.JCheckBox();
        hactarExtensionsCheckBox = new javax.swing.JCheckBox();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        engineCommandTextField = new javax.swing.JTextField();
        enginePathButton = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        engineConfigTextField = new javax.swing.JTextField();
        engineConfigButton = new javax.swing.JButton();
        jLabel7 = new javax.swing.JLabel();
        engineNetworkTextField = new javax.swing.JTextField();
        engineNetworkButton = new javax.swing.JButton();
        engineEnableCheckBox = new javax.swing.JCheckBox();
        engineTestButton = new javax.swing.JButton();
        engineStopButton = new javax.swing.JButton();
        jLabel8 = new javax.swing.JLabel();
        engineIterationsTextField = new javax.swing.JTextField();
        jLabel10 = new javax.swing.JLabel();
        engineInitIterationsTextField = new javax.swing.JTextField();
        jLabel11 = new javax.swing.JLabel();
        engineAreaIterationTextField = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        engineCmdTextArea = new javax.swing.JTextArea();
        copyCommandButton = new javax.swing.JButton();
        insertMoveVariationCheckBox = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        // The network settings panel is a child component whose own applyToValue and putNewValue
        // are called at the end of this class's methods of the same names.
        networkPanel = new alromex.gui.setting.NetworkOptionPanel();

        // A single listener is attached to every component that needs an action handler. It routes
        // each event to a handler by comparing the event source to the fields.
        FormListener formListener = new FormListener();

        setLayout(new java.awt.BorderLayout());

        jLabel1.setText(Utilities.getString("alromex/text/EditText", "GENOPT_SCREEN")); // NOI18N

        UseSmallGraphics.setText(EditUtil.getString("GENOPT_SMALL_ICONS")); // NOI18N
        UseSmallGraphics.setMargin(new java.awt.Insets(0, 0, 0, 0));

        moveSizeLabel.setLabelFor(moveSize);
        moveSizeLabel.setText(EditUtil.getString("GENOPT_MOVE_SIZE")); // NOI18N

        swingLFLabel.setLabelFor(swingLFCombo);
        swingLFLabel.setText(Utilities.getString("alromex/text/EditText", "GENOPT_SWING_LF")); // NOI18N // NOI18N

        jLabel2.setText(Utilities.getString("alromex/text/EditText", "GENOPT_FILE_HANDLING")); // NOI18N

        defaultExtLabel.setLabelFor(defaultExt);
        defaultExtLabel.setText(EditUtil.getString("GENOPT_DEFAULT_EXT_LABEL")); // NOI18N

        noHistoryCheckBox.setText(Utilities.getString("alromex/text/EditText", "GENOPT_IGNIRE_TEMPORARY")); // NOI18N // NOI18N
        noHistoryCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        noHistoryCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        archiveCopyCheckBox.setText(Utilities.getString("alromex/text/EditText", "GENOPT_ARCHIVE_TEMPORARY")); // NOI18N // NOI18N
        archiveCopyCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        archiveCopyCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Toggling the checkbox calls updateArchiveEnabled, which enables the path field and the
        // browse button together.
        archiveCopyCheckBox.addActionListener(formListener);

        // The archive path and its browse button start disabled. updateArchiveEnabled ties them to
        // archiveCopyCheckBox.
        archivePathTextField.setEnabled(false);

        // The browse button starts disabled, like the path field, and is only enabled through
        // updateArchiveEnabled.
        changeArchivePathButton.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_BROWSE")); // NOI18N // NOI18N
        changeArchivePathButton.setEnabled(false);
        changeArchivePathButton.addActionListener(formListener);

        saveBackupCheckBox.setText(Utilities.getString("alromex/text/EditText", "GENOPT_SAVE_BACKUP")); // NOI18N // NOI18N
        saveBackupCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        saveBackupCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        jLabel3.setText(Utilities.getString("alromex/text/EditText", "GENOPT_EDITING")); // NOI18N // NOI18N

        insertDiagramCheckBox.setText(Utilities.getString("alromex/text/EditText", "GETOPT_AUTO_DIAGRAM")); // NOI18N
        insertDiagramCheckBox.addActionListener(formListener);

        hactarExtensionsCheckBox.setText(Utilities.getString("alromex/text/EditText", "GETOPT_HACTAR_EDITING")); // NOI18N // NOI18N
        
        jLabel4.setText(Utilities.getString("alromex/text/EditText", "GETOPT_ENGINE")); // NOI18N // NOI18N

        jLabel5.setText(Utilities.getString("alromex/text/EditText", "GETOPT_ENGINE_KATAGO_PATH")); // NOI18N // NOI18N

        // The three engine path fields start disabled with placeholder texts. putNewValue and the
        // enable checkbox handler later set both the text and the enabled state from the saved
        // analysis settings.
        engineCommandTextField.setText("katago"); // NOI18N
        engineCommandTextField.setEnabled(false);
        engineCommandTextField.addActionListener(formListener);

        enginePathButton.setText("..."); // NOI18N
        enginePathButton.addActionListener(formListener);

        jLabel6.setText(Utilities.getString("alromex/text/EditText", "GETOPT_ENGINE_KATAGO_CONF")); // NOI18N // NOI18N

        engineConfigTextField.setText("analysis.cgf"); // NOI18N
        engineConfigTextField.setEnabled(false);
        engineConfigTextField.addActionListener(formListener);

        engineConfigButton.setText("..."); // NOI18N
        engineConfigButton.addActionListener(formListener);

        jLabel7.setText(Utilities.getString("alromex/text/EditText", "GETOPT_ENGINE_KATAGO_NET")); // NOI18N // NOI18N

        engineNetworkTextField.setText("mode_name"); // NOI18N
        engineNetworkTextField.setEnabled(false);
        engineNetworkTextField.addActionListener(formListener);

        engineNetworkButton.setText("..."); // NOI18N
        engineNetworkButton.addActionListener(formListener);

        engineEnableCheckBox.setText(Utilities.getString("alromex/text/EditText", "GETOPT_ENGINE_KATA")); // NOI18N // NOI18N
        engineEnableCheckBox.addActionListener(formListener);

        engineTestButton.setText(Utilities.getString("alromex/text/EditText", "GETOPT_ENGINE_TEST")); // NOI18N // NOI18N
        engineTestButton.addActionListener(formListener);

        engineStopButton.setText(Utilities.getString("alromex/text/EditText", "GETOPT_ENGINE_STOP")); // NOI18N // NOI18N
        engineStopButton.addActionListener(formListener);

        jLabel8.setText(Utilities.getString("alromex/text/EditText", "GETOPT_ENGINE_KATAGO_ITER_MAX")); // NOI18N // NOI18N

        // The iteration fields start with the texts 20000, 20 and 1000. applyToValue parses them,
        // and putNewValue overwrites them with the stored numbers.
        engineIterationsTextField.setText("20000"); // NOI18N
        engineIterationsTextField.addActionListener(formListener);

        jLabel10.setText(Utilities.getString("alromex/text/EditText", "GETOPT_ENGINE_KATAGO_ITER_INITIAL")); // NOI18N // NOI18N

        engineInitIterationsTextField.setText("20"); // NOI18N

        jLabel11.setText(Utilities.getString("alromex/text/EditText", "GETOPT_ENGINE_KATAGO_ITER_AREA")); // NOI18N // NOI18N

        engineAreaIterationTextField.setText("1000"); // NOI18N

        jLabel9.setText(Utilities.getString("alromex/text/EditText", "GETOPT_ENGINE_KATAGO_CMDLINE")); // NOI18N // NOI18N

        // The preview area is read-only and not focusable, so the user can only copy its text
        // through the copy button. It wraps lines over 5 rows of 100 columns.
        engineCmdTextArea.setEditable(false);
        engineCmdTextArea.setColumns(100);
        engineCmdTextArea.setLineWrap(true);
        engineCmdTextArea.setRows(5);
        // A single space is the initial preview until the first rebuild replaces it.
        engineCmdTextArea.setText(" "); // NOI18N
        engineCmdTextArea.setFocusable(false);
        jScrollPane1.setViewportView(engineCmdTextArea);

        copyCommandButton.setText(Utilities.getString("alromex/text/EditText", "GETOPT_ENGINE_KATAGO_CMD_COPY")); // NOI18N // NOI18N
        copyCommandButton.addActionListener(formListener);

        insertMoveVariationCheckBox.setText(Utilities.getString("alromex/text/EditText", "GETOPT_MOVE_INSERT")); // NOI18N // NOI18N
        insertMoveVariationCheckBox.addActionListener(formListener);

        // The general tab stacks four sections vertically, each introduced by a heading label:
        // screen, file handling, editing and engine. Within the engine section, the labels of the
        // path fields share one column, and the fields and their browse buttons form two more
        // columns.
        javax.swing.GroupLayout generalPanelLayout = new javax.swing.GroupLayout(generalPanel);
        generalPanel.setLayout(generalPanelLayout);
        generalPanelLayout.setHorizontalGroup(
            generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(generalPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3)
                    .addComponent(jLabel4)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, generalPanelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(copyCommandButton))
                    .addGroup(generalPanelLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(generalPanelLayout.createSequentialGroup()
                                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel7, javax.swing.GroupLayout.PREFERRED_SIZE, 126, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel5)
                                    .addComponent(jLabel6)
                                    .addComponent(jLabel8))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(generalPanelLayout.createSequentialGroup()
                                        .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                            .addComponent(engineConfigTextField)
                                            .addComponent(engineCommandTextField)
                                            .addComponent(engineNetworkTextField))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(engineNetworkButton)
                                            .addComponent(engineConfigButton)
                                            .addComponent(enginePathButton)))
                                    .addGroup(generalPanelLayout.createSequentialGroup()
                                        .addComponent(engineIterationsTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, Short.MAX_VALUE))))
                            .addGroup(generalPanelLayout.createSequentialGroup()
                                .addComponent(engineEnableCheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                .addComponent(engineTestButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(engineStopButton))
                            .addGroup(generalPanelLayout.createSequentialGroup()
                                .addComponent(archiveCopyCheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(archivePathTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 557, Short.MAX_VALUE)
                                .addGap(30, 30, 30)
                                .addComponent(changeArchivePathButton))
                            .addGroup(generalPanelLayout.createSequentialGroup()
                                .addComponent(jLabel9)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                            .addComponent(UseSmallGraphics)
                            .addComponent(hactarExtensionsCheckBox)
                            .addComponent(insertDiagramCheckBox)
                            .addComponent(noHistoryCheckBox)
                            .addComponent(saveBackupCheckBox)
                            .addGroup(generalPanelLayout.createSequentialGroup()
                                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel10)
                                    .addComponent(jLabel11))
                                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(generalPanelLayout.createSequentialGroup()
                                        .addGap(57, 57, 57)
                                        .addComponent(engineInitIterationsTextField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addGroup(generalPanelLayout.createSequentialGroup()
                                        .addGap(58, 58, 58)
                                        .addComponent(engineAreaIterationTextField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))))
                            .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                .addGroup(javax.swing.GroupLayout.Alignment.LEADING, generalPanelLayout.createSequentialGroup()
                                    .addComponent(defaultExtLabel)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(defaultExt, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGroup(generalPanelLayout.createSequentialGroup()
                                    .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(moveSizeLabel)
                                        .addComponent(swingLFLabel))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(moveSize, javax.swing.GroupLayout.PREFERRED_SIZE, 236, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(swingLFCombo, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                            .addComponent(insertMoveVariationCheckBox))))
                .addContainerGap())
        );
        // Vertical order of the general tab. Each label row uses baseline alignment so that a
        // label lines up with its field or combo. The preview scroll pane takes the remaining
        // height and places the copy button below it.
        generalPanelLayout.setVerticalGroup(
            generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(generalPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(UseSmallGraphics)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(moveSizeLabel)
                    .addComponent(moveSize, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(swingLFLabel)
                    .addComponent(swingLFCombo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(14, 14, 14)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(defaultExtLabel)
                    .addComponent(defaultExt, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(6, 6, 6)
                .addComponent(saveBackupCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(noHistoryCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(archiveCopyCheckBox)
                    .addComponent(archivePathTextField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(changeArchivePathButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(insertDiagramCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(insertMoveVariationCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(hactarExtensionsCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel4)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(engineEnableCheckBox)
                    .addComponent(engineTestButton)
                    .addComponent(engineStopButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(engineCommandTextField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(enginePathButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(engineConfigTextField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(engineConfigButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(engineNetworkTextField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(engineNetworkButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(engineIterationsTextField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel10)
                    .addComponent(engineInitIterationsTextField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel11)
                    .addComponent(engineAreaIterationTextField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(generalPanelLayout.createSequentialGroup()
                        .addComponent(jLabel9)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(generalPanelLayout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(copyCommandButton)))
                .addContainerGap())
        );

        // The first tab holds everything on the general panel. The tab title comes from the edit
        // text bundle.
        jTabbedPane1.addTab(Utilities.getString("alromex/text/EditText", "GENOPT_GENERAL_PAGE"), generalPanel); // NOI18N // NOI18N

        // The wrapper panel has a small preferred size. Its layout leaves large container gaps to
        // the right of and below the network panel, which keeps the network panel at its own
        // preferred size in the top left.
        jPanel2.setPreferredSize(new java.awt.Dimension(100, 100));

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(networkPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(396, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(networkPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(658, Short.MAX_VALUE))
        );

        // The second tab shows the network options wrapper.
        jTabbedPane1.addTab(Utilities.getString("alromex/text/EditText", "GENOPT_NETWORK_PAGE"), jPanel2); // NOI18N // NOI18N

        // "First" is the BorderLayout constraint for the top edge, so the tabbed pane sits at the
        // top of this panel.
        add(jTabbedPane1, "First");

        // The accessible name is set on the whole tabbed pane, not on the individual network tab.
        jTabbedPane1.getAccessibleContext().setAccessibleName("Network"); // NOI18N
    }// </editor-fold> 
    /**
     * Dispatches action events by comparing the source by identity to each component field. An
     * event from a component not listed here does nothing. Some branches call handlers whose
     * bodies are empty, so those events have no effect.
     */
    private class FormListener implements java.awt.event.ActionListener {
        FormListener() {}
        @Override
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            // The comparisons use ==, so the source must be the exact field instance created in
            // initComponents.
            if (evt.getSource() == GeneralSettings.this.archiveCopyCheckBox) {
                GeneralSettings.this.archiveCopyCheckBoxActionPerformed(evt);
            } else if (evt.getSource() == GeneralSettings.this.changeArchivePathButton) {
                GeneralSettings.this.changeArchivePathButtonActionPerformed(evt);
            }
            else if (evt.getSource() == GeneralSettings.this.engineCommandTextField) {
                GeneralSettings.this.engineCommandTextFieldActionPerformed(evt);
            }
            else if (evt.getSource() == GeneralSettings.this.enginePathButton) {
                GeneralSettings.this.enginePathButtonActionPerformed(evt);
            }
            else if (evt.getSource() == GeneralSettings.this.engineConfigTextField) {
                GeneralSettings.this.engineConfigTextFieldActionPerformed(evt);
            }
            else if (evt.getSource() == GeneralSettings.this.engineConfigButton) {
                GeneralSettings.this.engineConfigButtonActionPerformed(evt);
            }
            else if (evt.getSource() == GeneralSettings.this.engineNetworkTextField) {
                GeneralSettings.this.engineNetworkTextFieldActionPerformed(evt);
            }
            else if (evt.getSource() == GeneralSettings.this.engineNetworkButton) {
                GeneralSettings.this.engineNetworkButtonActionPerformed(evt);
            }
            else if (evt.getSource() == GeneralSettings.this.engineEnableCheckBox) {
                GeneralSettings.this.engineEnableCheckBoxActionPerformed(evt);
            }
            else if (evt.getSource() == GeneralSettings.this.engineTestButton) {
                GeneralSettings.this.engineTestButtonActionPerformed(evt);
            }
            else if (evt.getSource() == GeneralSettings.this.engineStopButton) {
                GeneralSettings.this.engineStopButtonActionPerformed(evt);
            }
            else if (evt.getSource() == GeneralSettings.this.engineIterationsTextField) {
                GeneralSettings.this.engineIterationsTextFieldActionPerformed(evt);
            }
            else if (evt.getSource() == GeneralSettings.this.copyCommandButton) {
                GeneralSettings.this.copyCommandButtonActionPerformed(evt);
            }
            else if (evt.getSource() == GeneralSettings.this.insertMoveVariationCheckBox) {
                GeneralSettings.this.insertMoveVariationCheckBoxActionPerformed(evt);
            }
            else if (evt.getSource() == GeneralSettings.this.insertDiagramCheckBox) {
                GeneralSettings.this.insertDiagramCheckBoxActionPerformed(evt);
            } 
        }
    }

    /**
     * Lets the user pick a directory for the archive path. The chooser opens in the directory
     * currently typed in the field.
     */
    private void changeArchivePathButtonActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_changeArchivePathButtonActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(archivePathTextField.getText()));
        // Only directories can be chosen, unlike selectFile, which allows only files.
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int res = fc.showOpenDialog(this);
        // If the user cancels or closes the chooser, the field keeps its previous text.
        if (res != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The absolute path is stored as text. It reaches GuiSettings only when applyToValue runs.
        archivePathTextField.setText(fc.getSelectedFile().getAbsolutePath());
    }// GEN-LAST:event_changeArchivePathButtonActionPerformed

    /**
     * Keeps the archive path widgets in step with the checkbox as soon as the user clicks it,
     * without waiting for applyToValue.
     */
    private void archiveCopyCheckBoxActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_archiveCopyCheckBoxActionPerformed
        updateArchiveEnabled();
    }// GEN-LAST:event_archiveCopyCheckBoxActionPerformed

    private void closeDialog(java.awt.event.WindowEvent evt) { // GEN-FIRST:event_closeDialog
    }// GEN-LAST:event_closeDialog

    private void engineCommandTextFieldActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_engineCommandTextFieldActionPerformed
    }// GEN-LAST:event_engineCommandTextFieldActionPerformed

    private void engineConfigTextFieldActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_engineConfigTextFieldActionPerformed
    }// GEN-LAST:event_engineConfigTextFieldActionPerformed

    private void engineNetworkTextFieldActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_engineNetworkTextFieldActionPerformed
    }// GEN-LAST:event_engineNetworkTextFieldActionPerformed

    /**
     * Only the user's click reaches this handler. putNewValue repeats the same enabling steps
     * itself, because setting the checkbox programmatically does not fire an action event.
     */
    private void engineEnableCheckBoxActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_engineEnableCheckBoxActionPerformed
        // The test button, the three path fields and the three iteration fields follow the
        // checkbox here; the browse buttons keep their current state.
        boolean enable = engineEnableCheckBox.isSelected();
        engineTestButton.setEnabled(enable);
        engineCommandTextField.setEnabled(enable);
        engineConfigTextField.setEnabled(enable);
        engineNetworkTextField.setEnabled(enable);
        engineIterationsTextField.setEnabled(enable);
        engineInitIterationsTextField.setEnabled(enable);
        engineAreaIterationTextField.setEnabled(enable);
    }// GEN-LAST:event_engineEnableCheckBoxActionPerformed

    /**
     * Opens a modal dialog that hosts an EngineTest panel and starts its test before the dialog is
     * shown.
     */
    private void engineTestButtonActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_engineTestButtonActionPerformed
        // New dialog
        JDialog topFrame = (JDialog) SwingUtilities.getWindowAncestor(this);
        // The third argument makes the dialog modal, so setVisible(true) below returns only after
        // the test dialog is closed.
        JDialog modalDialog = new JDialog(topFrame, "Engine test", true); //NOI18N
        modalDialog.setLocationRelativeTo(topFrame);
        Container dialogContainer = modalDialog.getContentPane();
        dialogContainer.setLayout(new java.awt.BorderLayout());
        // The test panel receives the dialog it lives in.
        EngineTest test = new EngineTest(modalDialog);
        dialogContainer.add(test, java.awt.BorderLayout.CENTER);
        // The test is started before pack and setVisible. Since setVisible blocks on a modal
        // dialog, anything the test must do before the user sees the dialog has to be started
        // here.
        test.doTest();
        modalDialog.pack();
        // Blocks this action handler until the user closes the test dialog.
        modalDialog.setVisible(true);
    }// GEN-LAST:event_engineTestButtonActionPerformed

    /**
     * Stops the analysis engine through AnalysisState. This acts on the shared analysis state, not
     * on any value in this panel.
     */
    private void engineStopButtonActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_engineStopButtonActionPerformed
        // The stop call runs on a new thread, so the Swing event thread does not wait for it and
        // the dialog stays responsive while the engine shuts down.
        new Thread(){
            @Override
            public void run() {
                AnalysisState.stop();
            }
        }.start();
    }// GEN-LAST:event_engineStopButtonActionPerformed

    private void engineIterationsTextFieldActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_engineIterationsTextFieldActionPerformed
    }// GEN-LAST:event_engineIterationsTextFieldActionPerformed

    /**
     * Each browse button fills its own field through selectFile. The resulting text change then
     * fires the shared document listener, which rebuilds the command preview.
     */
    private void engineNetworkButtonActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_engineNetworkButtonActionPerformed
        selectFile(engineNetworkTextField);
    }// GEN-LAST:event_engineNetworkButtonActionPerformed

    private void enginePathButtonActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_enginePathButtonActionPerformed
        selectFile(engineCommandTextField);
    }// GEN-LAST:event_enginePathButtonActionPerformed

    private void engineConfigButtonActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_engineConfigButtonActionPerformed
        selectFile(engineConfigTextField);
    }// GEN-LAST:event_engineConfigButtonActionPerformed

    /**
     * Copies the preview text exactly as shown, quotes included, to the system clipboard.
     */
    private void copyCommandButtonActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_copyCommandButtonActionPerformed
        StringSelection selection = new StringSelection(engineCmdTextArea.getText());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The same StringSelection is passed as both the contents and the clipboard owner.
        clipboard.setContents(selection, selection);
    }// GEN-LAST:event_copyCommandButtonActionPerformed

    private void insertMoveVariationCheckBoxActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_insertMoveVariationCheckBoxActionPerformed
    }// GEN-LAST:event_insertMoveVariationCheckBoxActionPerformed

    private void insertDiagramCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_insertDiagramCheckBoxActionPerformed
    }// GEN-LAST:event_insertDiagramCheckBoxActionPerformed

    /** Change the text of the field to a user selected file */
    private void selectFile(javax.swing.JTextField field) {
        // Opens a chooser for single files, starting in the directory named by the field's current
        // text. On approval, the field's text is replaced with the absolute path of the chosen
        // file. On cancel, nothing changes.
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(field.getText()));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int res = fc.showOpenDialog(this);
        if (res != JFileChooser.APPROVE_OPTION) {
            return;
        }
        field.setText(fc.getSelectedFile().getAbsolutePath());

    }

    /** Build the command line */
    private void buildKataCommand() {
        // AnalysisState turns the three current field texts into the argument list of the engine
        // command. This method only formats that list for display.
        List<String> cmd = AnalysisState.buildKataCommand(engineCommandTextField.getText(),
                engineConfigTextField.getText(), engineNetworkTextField.getText());
        StringBuilder sb = new StringBuilder();
        for (String s : cmd) {
            // Arguments are joined with single spaces, with no separator before the first. An
            // empty list gives an empty preview.
            if (sb.length() > 0) {
                sb.append(" ");
            }
            // Only arguments that contain a space are wrapped in double quotes. For example, the
            // list [a b, c] is shown as "a b" c, while [a, b] is shown as a b.
            if (s.indexOf(" ") >= 0) {
                sb.append("\"").append(s).append("\"");
            } else {
                sb.append(s);
            }
        }
        // Replaces the whole preview text on every rebuild.
        engineCmdTextArea.setText(sb.toString());

    }

    /** Check the enable of the archive fields */
    private void updateArchiveEnabled() {
        // Both the path field and the browse button follow the checkbox's current selected state.
        // It is called from the checkbox handler and after putNewValue loads the saved state.
        archivePathTextField.setEnabled(archiveCopyCheckBox.isSelected());
        changeArchivePathButton.setEnabled(archiveCopyCheckBox.isSelected());
    }

    /** Extract data from the gui and put into object
     *
     * @param val is the object to receive the updated values
     * @return the updated object
     */
    @Override
    public Object applyToValue(Object val) {
        // The argument must be a UserSettings object, or the cast throws. Some values are written
        // to it, and others go to the object returned by GuiSettings.getGuiSettings().
        UserSettings set = (UserSettings) val;
        // Values written to gSet do not pass through the val argument. Only the cached strings,
        // the restart flag and the editing settings are written to val.
        GuiSettings gSet = GuiSettings.getGuiSettings();
        // The checkbox states are copied as they are. The archive directory text is saved even
        // when archiving is off and the field is disabled.
        gSet.setSaveBackup(saveBackupCheckBox.isSelected());
        gSet.setSmallIcon(UseSmallGraphics.isSelected());
        gSet.setNoTempHistory(noHistoryCheckBox.isSelected());
        gSet.setArchiveTemp(archiveCopyCheckBox.isSelected());
        gSet.setArchiveDirectory(archivePathTextField.getText());
        // Turns the combo index back into a pixel size: 0 gives 26, 1 gives 22, 2 gives 20 and 3
        // gives 16. With no selection the index is -1, and the stored size is left unchanged.
        switch (moveSize.getSelectedIndex()) {
            case 0:
                gSet.setMoveIconSize(26);
                break;
            case 1:
                gSet.setMoveIconSize(22);
                break;
            case 2:
                gSet.setMoveIconSize(20);
                break;
            case 3:
                gSet.setMoveIconSize(16);
                break;
        }
        // Cached string slot 0 holds the default file extension with its leading dot. With no
        // selection, the slot is left unchanged.
        switch (defaultExt.getSelectedIndex()) {
            case 0:
                set.setCachedString(0, ".sgf"); // NOI18N
                break;
            case 1:
                set.setCachedString(0, ".gw2"); // NOI18N
                break;
        }
        // Swing look and feel
        int lfInx = swingLFCombo.getSelectedIndex();
        // Cached string slot 1 holds the class name of the chosen look and feel. An empty string
        // or null means the default.
        String oldVal = set.getCachedString(1);
        // Index 0 is the default entry, and -1 means nothing is selected. Both are treated as the
        // default. The slot is cleared, and a restart is flagged, only if a non-default value was
        // stored before, so repeating an apply with no change does not ask for a restart.
        if (lfInx < 1) { // Default
            if (oldVal != null && oldVal.length() > 0) {
                set.setRestartNeeded(true);
                set.setCachedString(1, ""); // NOI18N
            }
        } else {
            // Combo indexes are shifted by one against lfi because of the default entry. For
            // example, index 2 reads lfi[1].
            String newVal = lfi[lfInx - 1].getClassName();
            // A restart is flagged and the new class name stored only when it differs from the
            // stored value. Choosing the look and feel that is already saved leaves both
            // unchanged.
            if (oldVal == null || !oldVal.equals(newVal)) {
                set.setRestartNeeded(true);
                set.setCachedString(1, newVal);
            }
        }
        // Update editing parameters
        set.getEditingSettings().setInsertDiagramtoVariation(insertDiagramCheckBox.isSelected());
        // The three editing options are written to the editing settings held by val, not to
        // GuiSettings.
        set.getEditingSettings().setInsertMoveVariation(insertMoveVariationCheckBox.isSelected());
        set.getEditingSettings().setShowHactarExtensions(hactarExtensionsCheckBox.isSelected());
        // Engine
        gSet.setEnableAnalysis(engineEnableCheckBox.isSelected());
        // The path texts are saved as typed, even when the engine is disabled and the fields are
        // greyed out.
        gSet.setAnalysisPath(engineCommandTextField.getText());
        gSet.setAnalysisConfig(engineConfigTextField.getText());
        gSet.setAnalysisNetwork(engineNetworkTextField.getText());
        // The three numbers are parsed in order. If one fails to parse, the rest are skipped, but
        // the values already set stay applied. For example, if the initial field holds abc, the
        // maximum iterations are still saved, while the initial and area counts keep their old
        // values.
        try {
            // The maximum is at least 10. For example, 5 is saved as 10 and 20000 is saved as
            // 20000. Surrounding spaces are removed before parsing.
            int iters = Math.max(10, Integer.parseInt(engineIterationsTextField.getText().trim()));
            gSet.setAnalysisIterations(iters);
            // The initial count is clamped between 1 and the maximum just computed. For example,
            // with a maximum of 20000, an input of 0 gives 1 and an input of 50000 gives 20000.
            int initIters = Math.min(iters, Math.max(1, Integer.parseInt(engineInitIterationsTextField.getText().trim())));
            gSet.setInitialIterations(initIters);
            // The area count is stored exactly as parsed, with no bounds applied.
            int areaIters = Integer.parseInt(engineAreaIterationTextField.getText().trim());
            gSet.setAreaIterations(areaIters);
        } catch (NumberFormatException ex) {
            // Ignore
        }
        // The network tab writes its own values into the same settings object.
        networkPanel.applyToValue(val);

        // The same object that was passed in is returned, now updated.
        return val;
    }

    /** Put an object into the GUI
     *
     * @param val is the object to receive the updated values
     */
    @Override
    public void putNewValue(Object val) {
        // Loads the widgets from the given UserSettings object and from GuiSettings. The combo
        // boxes must already be filled by the constructor for the index selections below to work.
        UserSettings set = (UserSettings) val;
        GuiSettings gSet = GuiSettings.getGuiSettings();
        saveBackupCheckBox.setSelected(gSet.isSaveBackup());
        UseSmallGraphics.setSelected(gSet.isSmallIcon());
        noHistoryCheckBox.setSelected(gSet.isNoTempHistory());
        archiveCopyCheckBox.setSelected(gSet.isArchiveTemp());
        // A null archive directory is shown as an empty field.
        String d = gSet.getArchiveDirectory();
        archivePathTextField.setText(d != null ? d : ""); // NOI18N
        // Must follow the checkbox update above, so that the enabled state of the archive widgets
        // matches the loaded flag.
        updateArchiveEnabled();
        // Sizes are grouped into ranges so that any stored value selects an entry. A size of 16 or
        // less selects index 3, up to 20 selects index 2, up to 22 selects index 1, and anything
        // larger selects index 0. For example, 18 shows as index 2, and 24 shows as index 0, which
        // applyToValue would then save as 26.
        int size = GuiSettings.getGuiSettings().getMoveIconSize();
        if (size <= 16) {
            moveSize.setSelectedIndex(3);
        } else if (size <= 20) {
            moveSize.setSelectedIndex(2);
        } else if (size <= 22) {
            moveSize.setSelectedIndex(1);
        } else {
            moveSize.setSelectedIndex(0);
        }
        // Only the two known extensions change the selection. A null or any other value leaves the
        // combo as it was.
        String defExt = set.getCachedString(0);
        if (defExt != null) {
            if (defExt.equals(".sgf")) { // NOI18N
                defaultExt.setSelectedIndex(0);
            } else if (defExt.equals(".gw2")) { // NOI18N
                defaultExt.setSelectedIndex(1);
            }
        }
        // The combo is first reset to the default entry, and then the stored class name is
        // searched among the installed look and feels. A null, empty or uninstalled name leaves
        // the default entry selected.
        String swingLF = set.getCachedString(1);
        swingLFCombo.setSelectedIndex(0);
        // The counter runs from 1 so that it equals the combo index, while the array is read at ct
        // - 1.
        for (int ct = 1; ct <= lfi.length; ++ct) {
            if (lfi[ct - 1].getClassName().equals(swingLF)) {
                swingLFCombo.setSelectedIndex(ct);
                break;
            }
        }
        insertDiagramCheckBox.setSelected(set.getEditingSettings().isInsertDiagramtoVariation());
        insertMoveVariationCheckBox.setSelected(set.getEditingSettings().isInsertMoveVariation());
        hactarExtensionsCheckBox.setSelected(set.getEditingSettings().isShowHactarExtensions());
        engineEnableCheckBox.setSelected(gSet.isEnableAnalysis());
        // Setting these three texts fires the shared document listener, so the command preview is
        // rebuilt from the loaded paths.
        engineCommandTextField.setText(gSet.getAnalysisPath());
        engineConfigTextField.setText(gSet.getAnalysisConfig());
        engineNetworkTextField.setText(gSet.getAnalysisNetwork());
        engineIterationsTextField.setText(Integer.toString(gSet.getAnalysisIterations()));
        engineInitIterationsTextField.setText(Integer.toString(gSet.getInitialIterations()));
        engineAreaIterationTextField.setText(Integer.toString(gSet.getAreaIterations()));
        // Loading also sets the enabled state of the three iteration fields, as the checkbox
        // handler does.
        boolean ena = gSet.isEnableAnalysis();
        engineTestButton.setEnabled(ena);
        engineCommandTextField.setEnabled(ena);
        engineConfigTextField.setEnabled(ena);
        engineNetworkTextField.setEnabled(ena);
        engineIterationsTextField.setEnabled(ena);
        engineInitIterationsTextField.setEnabled(ena);
        engineAreaIterationTextField.setEnabled(ena);

        // The network tab loads its own values from the same settings object, after this panel's
        // values are set.
        networkPanel.putNewValue(val);
    }

    /** Title of dialog */
    @Override
    public String getDialogTitle() {
        // The dialog title comes from the edit text bundle.
        return EditUtil.getString("GENOPT_CAP"); // NOI18N
    }
    
    /** Reset any state values
     */
    @Override
    public void resetValue() {
        // Do nothing
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel generalPanel;
    private javax.swing.JCheckBox UseSmallGraphics;
    private javax.swing.JCheckBox archiveCopyCheckBox;
    private javax.swing.JTextField archivePathTextField;
    private javax.swing.JButton changeArchivePathButton;
    private javax.swing.JButton copyCommandButton;
    /**
     * Holds two extensions, and its index is mapped to cached string slot 0 by applyToValue and
     * putNewValue.
     */
    private javax.swing.JComboBox<String> defaultExt;
    private javax.swing.JLabel defaultExtLabel;
    private javax.swing.JTextField engineAreaIterationTextField;
    /**
     * The read-only command preview, rewritten by buildKataCommand and read by the copy button.
     */
    private javax.swing.JTextArea engineCmdTextArea;
    private javax.swing.JTextField engineCommandTextField;
    private javax.swing.JButton engineConfigButton;
    private javax.swing.JTextField engineConfigTextField;
    private javax.swing.JCheckBox engineEnableCheckBox;
    private javax.swing.JTextField engineInitIterationsTextField;
    private javax.swing.JTextField engineIterationsTextField;
    private javax.swing.JButton engineNetworkButton;
    private javax.swing.JTextField engineNetworkTextField;
    private javax.swing.JButton enginePathButton;
    private javax.swing.JButton engineStopButton;
    private javax.swing.JButton engineTestButton;
    private javax.swing.JCheckBox hactarExtensionsCheckBox;
    private javax.swing.JCheckBox insertDiagramCheckBox;
    private javax.swing.JCheckBox insertMoveVariationCheckBox;
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTabbedPane jTabbedPane1;
    /**
     * Holds four size entries, whose indexes 0 to 3 stand for 26, 22, 20 and 16 pixels.
     */
    private javax.swing.JComboBox<String> moveSize;
    private javax.swing.JLabel moveSizeLabel;
    /**
     * The panel shown on the second tab. Value loading and saving are forwarded to it.
     */
    private alromex.gui.setting.NetworkOptionPanel networkPanel;
    private javax.swing.JCheckBox noHistoryCheckBox;
    private javax.swing.JCheckBox saveBackupCheckBox;
    /**
     * Entry 0 is the default look and feel. Entry k holds the name of lfi[k - 1], the array of
     * installed look and feels filled in the constructor.
     */
    private javax.swing.JComboBox<String> swingLFCombo;
    private javax.swing.JLabel swingLFLabel;
    // End of variables declaration//GEN-END:variables
UIManager.LookAndFeelInfo[] lfi;
}
