package alromex.gui.editor;

import javax.swing.JComponent;

/**
 * The steps and the work of a wizard shown by {@link BaseWizardDialog}.
 */
public interface WizardState {

    /**
     * Title of the wizard window.
     */
    String getTitle();

    /**
     * Number of steps, at least 1.
     */
    int getStepCount();

    /**
     * Component of step inx (0 .. getStepCount()-1). It is asked for each time the step is
     * shown, so it can follow the choices of the earlier steps.
     */
    JComponent getStep(int inx);

    /**
     * Does the work with the choices made (Finish on the last step).
     *
     * @return true to close the wizard, false to keep it open
     */
    boolean finish();
}
