/*
 * Wraps an ExportPanel in a dialog with OK and Cancel buttons and records which one closed it. A
 * caller sets the game view, calls initJob, shows the dialog, then checks returnStatus and takes
 * the job from getJob.
 */
package alromex.gui.print;

import alromex.gui.GameView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import lombok.Getter;

/**
 * Asks how to export the game, see {@link ExportPanel}.
 */
public class ExportDialog extends JDialog {
    private final ExportPanel panel = new ExportPanel();

    /**
     * 1 after OK, 0 otherwise.
     */
    private @Getter int returnStatus = 0;

    public ExportDialog(Frame parent, boolean modal) {
        super(parent, "Export", modal);
        JButton ok = new JButton("OK");
        // Both buttons go through close, so returnStatus is 1 only after OK. Closing by the window
        // frame skips close and keeps the earlier status, which is 0 on a new dialog.
        ok.addActionListener(e -> close(1));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> close(0));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(ok);
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private void close(int status) {
        returnStatus = status;
        dispose();
    }

    public void setGameView(GameView view) {
        panel.setGameView(view);
    }

    public void initJob() {
        panel.init();
        // The window is packed after the panel is initialised, so its size fits the filled-in
        // panel.
        pack();
    }

    /**
     * The job writing the chosen games with the chosen configurations.
     */
    public ExportJob getJob() {
        return panel.getJob();
    }
}
