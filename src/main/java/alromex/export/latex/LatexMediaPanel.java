package alromex.export.latex;

import alromex.gui.editor.BaseDialogContent;

import javax.swing.DefaultComboBoxModel;

/**
 * This dialog configures Latex specific options.
 *
  */
public class LatexMediaPanel extends javax.swing.JPanel implements BaseDialogContent {


    /**
     * Creates new form LatexMediaPanel
     */
    public LatexMediaPanel() {
      initComponents();
    }

    // Variables declaration - do not modify
    private javax.swing.JComboBox<alromex.export.latex.LatexPackage> fontComboBox;
    private javax.swing.JLabel fontLabel;
    // End of variables declaration

    /**
     * Initialize components.
     */
    private void initComponents() {
      fontLabel = new javax.swing.JLabel();
      fontComboBox = new javax.swing.JComboBox<>();

      fontLabel.setText("LaTex go fonts");

      fontComboBox.setModel(getFontsComboModel());

      javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
          layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(fontLabel)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(fontComboBox, 0, 466, Short.MAX_VALUE)
                    .addContainerGap())
          );
      layout.setVerticalGroup(
          layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                              .addComponent(fontLabel)
                              .addComponent(fontComboBox, javax.swing.GroupLayout.PREFERRED_SIZE,
                                            javax.swing.GroupLayout.DEFAULT_SIZE,
                                            javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(343, Short.MAX_VALUE))
          );
    }

    /**
     * The value is the LatexMediaConfiguration copy (at dialog level).
     *
     * @param val
     */
    @Override
    public Object applyToValue(Object val) {
      LatexMediaConfiguration ac = (LatexMediaConfiguration) val;
      ac.setFontPackage((LatexPackage) fontComboBox.getSelectedItem());
      return val;
    }

    /**
     * Get combo box model for the combobox.
     * @return model for combobox.
     */
    DefaultComboBoxModel<LatexPackage> getFontsComboModel() {
      return new DefaultComboBoxModel<>(
          new LatexPackage[] {LatexPackage.IGO, LatexPackage.BGJ, LatexPackage.GNOS});
    }

    /**
     * Never show help.
     *
     * @return null help ID.
     */
    @Override
    public String getDialogHelpID() {
      return null;
    }

    /**
     * No specific dialog title.
     *
     * @return no specific title
     */
    @Override
    public String getDialogTitle() {
      return null;
    }

    /**
     * Insert new value to the panel.
     *
     */
    @Override
    public void putNewValue(Object val) {
      // The value must be a LatexMediaConfiguration, otherwise the cast throws ClassCastException.
      LatexMediaConfiguration ac = (LatexMediaConfiguration) val;
      fontComboBox.setSelectedItem(ac.getFontPackage());
    }

    /**
     * No operation. Resetting of the panel is not supported.
     */
    @Override
    public void resetValue() {
    }
}
