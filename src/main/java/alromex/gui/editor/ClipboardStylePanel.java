package alromex.gui.editor;

/**
 * Edits the {@link alromex.gui.view.GraphicStyle} of diagrams copied to the clipboard and the
 * formats put on it.
 */
public class ClipboardStylePanel extends ExportStylePanel {

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("STYLE_CLIPBOARD_CAP");
    }
}
