package alromex.gui.setting;

import alromex.gui.analysis.AnalysisState;
import alromex.gui.editor.EditUtil;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Shows the lines of the engine test ({@link AnalysisState#test()}): the version the engine
 * reports and its error output. Closing the dialog cancels the test.
 */
public class EngineTest extends JPanel {

    private final JTextArea output = new JTextArea(15, 70);

    /**
     * The running test, null when it did not start.
     */
    private Disposable subscription;

    /**
     * @param dialog the dialog showing this panel
     */
    public EngineTest(JDialog dialog) {
        super(new BorderLayout());
        output.setEditable(false);
        add(new JScrollPane(output), BorderLayout.CENTER);
        JButton closeButton = new JButton(EditUtil.getString("ENGINETEST_CLOSE"));
        closeButton.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(closeButton);
        add(buttons, BorderLayout.SOUTH);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                if (subscription != null) {
                    subscription.dispose();
                    AnalysisState.cancelTest();
                }
            }
        });
    }

    /**
     * Starts the test; its lines are added as they come.
     */
    public void doTest() {
        try {
            subscription = AnalysisState.test().subscribe(this::addLine,
                    e -> addLine(e.getLocalizedMessage()));
        } catch (IOException e) {
            addLine(e.getLocalizedMessage());
        }
    }

    private void addLine(String line) {
        SwingUtilities.invokeLater(() -> output.append(line + "\n"));
    }
}
