package alromex.gui.editor;

/**
 * The contents of a {@link BaseDialog}: a panel that shows a value and writes the edited
 * fields back into it.
 */
public interface BaseDialogContent {

    /**
     * Writes the fields into val.
     *
     * @param val the value to update
     * @return the updated value
     */
    Object applyToValue(Object val);

    /**
     * Shows val in the fields.
     *
     * @param val the value to edit
     */
    void putNewValue(Object val);

    /**
     * Help topic of the dialog, null for none.
     */
    default String getDialogHelpID() {
        return null;
    }

    /**
     * Title of the dialog, null for none.
     */
    String getDialogTitle();

    /**
     * Puts the default values into the fields (the Reset button); none by default.
     */
    default void resetValue() {
    }
}
