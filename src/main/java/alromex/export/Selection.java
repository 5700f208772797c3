package alromex.export;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.LinkedHashMap;

/**
 * Clipboard contents holding one value per data flavor, offered in the order they were added.
 */
public class Selection implements Transferable {
    private final LinkedHashMap<DataFlavor, Object> data = new LinkedHashMap<>();

    /**
     * Adds a value; a value of the same flavor added before is replaced.
     */
    public void addFlavor(DataFlavor flavor, Object value) {
        data.put(flavor, value);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return data.keySet().toArray(new DataFlavor[0]);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return data.containsKey(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!data.containsKey(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return data.get(flavor);
    }
}
