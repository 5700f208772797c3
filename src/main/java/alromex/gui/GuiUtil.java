package alromex.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Window and text helpers.
 */
public class GuiUtil {

    private GuiUtil() {
    }

    /**
     * Centres child on owner, or on the screen when owner is null.
     */
    public static void adjustWindowPosition(Window owner, Window child) {
        child.setLocationRelativeTo(owner);
    }

    /**
     * s with the HTML markup characters &amp;, &lt;, &gt; and " escaped.
     */
    public static String encodeHTMLString(String s) {
        return encodeHTMLString(s, false, false);
    }

    /**
     * s with the HTML markup characters escaped.
     * @param lineBreaks line ends become &lt;br&gt;
     * @param spaces spaces become non-breaking spaces
     */
    public static String encodeHTMLString(String s, boolean lineBreaks, boolean spaces) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int ct = 0; ct < s.length(); ct++) {
            char c = s.charAt(ct);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\n':
                    sb.append(lineBreaks ? "<br>" : "\n");
                    break;
                case ' ':
                    sb.append(spaces ? "&nbsp;" : " ");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Runs task in a background thread while a modal busy dialog blocks the window of parent,
     * and returns when the task has ended. Call it on the event thread.
     */
    public static void executeBlocking(Component parent, Runnable task) {
        Window owner = parent == null || parent instanceof Window ? (Window) parent
                : SwingUtilities.getWindowAncestor(parent);
        final JDialog busy = new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
        busy.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        busy.setTitle(Utilities.getString("BUSY_CAP"));
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(new JLabel(Utilities.getString("BUSY_MESSAGE")), BorderLayout.NORTH);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        content.add(bar, BorderLayout.CENTER);
        busy.setContentPane(content);
        busy.pack();
        adjustWindowPosition(owner, busy);
        Thread worker = new Thread(() -> {
            try {
                task.run();
            } finally {
                // Queued behind setVisible, so the dialog is shown before it is closed.
                SwingUtilities.invokeLater(busy::dispose);
            }
        }, "executeBlocking");
        worker.start();
        busy.setVisible(true);
    }
}
