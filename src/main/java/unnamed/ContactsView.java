package unnamed;

/**
 * What the card list's presenter ({@link ContactsPresenter}) asks of its screen.
 */
public interface ContactsView extends SyncListener {

    /**
     * The screen is ready: the presenter may load what it shows (the sync state).
     */
    void loadPresenterData();

    void onActionEvent(ActionHandler.Event event);

    void reloadContacts();

    void updateEmptyState(boolean isEmptyGroupSelected, boolean active);

    void onPromoEntered(String message);
}
