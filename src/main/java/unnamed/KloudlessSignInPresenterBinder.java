/*
 * Tells the MVP library how to supply and store the presenter of the sign-in activity.
 * getPresenterFields returns a list holding a single field description. providePresenter asks the
 * activity for a new instance, and bind writes the presenter it receives into the activity's
 * presenter field, which therefore cannot be private.
 */
package unnamed;

import com.mitavik.mobile.kloudless.ui.view.KloudlessSignInActivity;
import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class KloudlessSignInPresenterBinder extends PresenterBinder<KloudlessSignInActivity> {

    @Override
    public List<PresenterField<KloudlessSignInActivity>> getPresenterFields() {
        List<PresenterField<KloudlessSignInActivity>> list = new ArrayList<>();
        list.add(new PresenterBinding());
        return list;
    }

    public class PresenterBinding extends PresenterField<KloudlessSignInActivity> {
        public PresenterBinding() {
            super("presenter", PresenterType.LOCAL, null, KloudlessSignInPresenter.class);
        }

        @Override
        public void bind(KloudlessSignInActivity presenterView, MvpPresenter presenter) {
            // The cast fails with a ClassCastException if a presenter of another type is passed
            // in.
            presenterView.presenter = ((KloudlessSignInPresenter) presenter);
        }

        @Override
        public MvpPresenter<?> providePresenter(KloudlessSignInActivity presenterView) {
            return presenterView.injectPresenter();
        }
    }
}
