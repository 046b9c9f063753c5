/*
 * Drives the consent dialog for one consent type. setType picks which text the view binds. Accept
 * stores true and cancel stores false for that type, then each notifies the view and closes the
 * dialog.
 */
package unnamed;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

/**
 * Fills the dialog for its type and stores the answer in the repository.
 */
@InjectViewState
public final class GdprDialogPresenter extends MvpPresenter<GdprDialogView> {
    private final GdprRepository repository;
    private int type;

    public GdprDialogPresenter(GdprRepository repository) {
        this.repository = repository;
    }

    /**
     * Must run before either click handler; until then type is 0, for which setConsent stores
     * nothing.
     */
    public final void setType(int type) {
        this.type = type;
        if (type == GdprRepository.TYPE_ANALYTICS) {
            getViewState().bindContent();
        } else if (type == GdprRepository.TYPE_ADS) {
            getViewState().bindTexts();
        }
    }

    public final void onAcceptClicked() {
        repository.setConsent(type, true);
        getViewState().onAccept();
        getViewState().dismissDialog();
    }

    public final void onCancelClicked() {
        repository.setConsent(type, false);
        getViewState().onDecline();
        getViewState().dismissDialog();
    }
}
