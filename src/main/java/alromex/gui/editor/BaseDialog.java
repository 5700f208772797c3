package alromex.gui.editor;

import alromex.gui.Utilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Modal dialog around a {@link BaseDialogContent} panel, with OK, Cancel and (when asked)
 * Reset. The caller puts the value in, shows the dialog and, when {@link #getReturnStatus()} is
 * 1, applies the fields to the value.
 */
public class BaseDialog extends JDialog {

    private JPanel content;

    private JButton resetButton;

    /**
     * 1 after OK, 0 otherwise.
     */
    private int returnStatus = 0;

    /**
     * A value was put into the content.
     */
    private boolean valuePut = false;

    public BaseDialog(Frame parent, JPanel content) {
        this(parent, content, null, null);
    }

    /**
     * @param helpID help topic; there is no help viewer, so it is not used
     */
    public BaseDialog(Frame parent, JPanel content, String helpID) {
        this(parent, content, helpID, null);
    }

    /**
     * @param helpID help topic; there is no help viewer, so it is not used
     * @param title title, null for the title of the content
     */
    public BaseDialog(Frame parent, JPanel content, String helpID, String title) {
        super(parent, true);
        init(content, title);
    }

    public BaseDialog(Dialog parent, JPanel content) {
        super(parent, true);
        init(content, null);
    }

    /**
     * Lays out the content above the buttons. content must implement BaseDialogContent.
     */
    private void init(JPanel panel, String title) {
        content = panel;
        setTitle(title != null ? title : getContent().getDialogTitle());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        resetButton = new JButton(Utilities.getString("DIALOG_RESET"));
        resetButton.setVisible(false);
        resetButton.addActionListener(e -> getContent().resetValue());
        JButton okButton = new JButton(Utilities.getString("DIALOG_OK"));
        okButton.addActionListener(e -> close(1));
        JButton cancelButton = new JButton(Utilities.getString("DIALOG_CANCEL"));
        cancelButton.addActionListener(e -> close(0));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(resetButton);
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(getOwner());
    }

    private BaseDialogContent getContent() {
        return (BaseDialogContent) content;
    }

    /**
     * A content that was given no value edits settings of its own, and as no caller applies
     * them, OK does.
     */
    private void close(int status) {
        returnStatus = status;
        if (status == 1 && !valuePut) {
            getContent().applyToValue(null);
        }
        dispose();
    }

    /**
     * Shows the Reset button, which puts the defaults into the fields.
     */
    public void setShowReset(boolean show) {
        resetButton.setVisible(show);
        pack();
    }

    /**
     * Puts val into the content and fits the dialog to the content, which may have got more
     * fields since the dialog was made (the media of the style panels).
     */
    public void putNewValue(Object val) {
        valuePut = true;
        getContent().putNewValue(val);
        pack();
    }

    public Object applyToValue(Object val) {
        return getContent().applyToValue(val);
    }

    /**
     * @return 1 when the dialog was closed with OK
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    public JPanel getDialogContent() {
        return content;
    }
}
