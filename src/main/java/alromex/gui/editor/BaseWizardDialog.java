/*
 * Shows the steps of a WizardState one at a time. Back and Next move between step indexes, and
 * Finish asks the wizard to finish. setWizard must be called before the dialog is shown, since
 * every button and showStep use the wizard. Enabling only the buttons that apply keeps the index
 * between 0 and the last step.
 */
package alromex.gui.editor;

import alromex.gui.Utilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Dialog that leads through the steps of a {@link WizardState} with Back, Next, Finish and
 * Cancel.
 */
public class BaseWizardDialog extends JDialog {

    private WizardState wizard;

    /**
     * Index of the step shown, set only by showStep.
     */
    private int step;

    private final JPanel stepPanel = new JPanel(new BorderLayout());

    private final JButton backButton = new JButton(Utilities.getString("WIZARD_BACK"));

    private final JButton nextButton = new JButton(Utilities.getString("WIZARD_NEXT"));

    private final JButton finishButton = new JButton(Utilities.getString("WIZARD_FINISH"));

    public BaseWizardDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        backButton.addActionListener(e -> showStep(step - 1));
        nextButton.addActionListener(e -> showStep(step + 1));
        finishButton.addActionListener(e -> {
            // The dialog closes only when finish returns true, so a wizard can refuse and keep the
            // user on the last step.
            if (wizard.finish()) {
                dispose();
            }
        });
        JButton cancelButton = new JButton(Utilities.getString("DIALOG_CANCEL"));
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(finishButton);
        buttons.add(cancelButton);
        getContentPane().add(stepPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Starts the wizard at its first step.
     */
    public void setWizard(WizardState wizard) {
        this.wizard = wizard;
        setTitle(wizard.getTitle());
        showStep(0);
        setLocationRelativeTo(getOwner());
    }

    private void showStep(int inx) {
        step = inx;
        // The old step is removed before the new one is added; the repaint below clears what it
        // left on screen.
        stepPanel.removeAll();
        stepPanel.add(wizard.getStep(inx), BorderLayout.CENTER);
        // With a single step, step 0 is the last: Back and Next are off and only Finish works.
        boolean last = inx == wizard.getStepCount() - 1;
        backButton.setEnabled(inx > 0);
        nextButton.setEnabled(!last);
        finishButton.setEnabled(last);
        getRootPane().setDefaultButton(last ? finishButton : nextButton);
        // pack resizes the dialog to fit the new step.
        pack();
        stepPanel.repaint();
    }
}
