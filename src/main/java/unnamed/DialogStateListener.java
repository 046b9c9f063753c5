package unnamed;

/**
 * Told when a text dialog of the editor opens and closes.
 */
public interface DialogStateListener {
    void onTextDialogOpened();

    void onTextDialogClosed();
}
