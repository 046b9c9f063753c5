/*
 * Binder for PresenterHostView with one presenter field of type HostPresenter. providePresenter
 * gets a fresh presenter from the view's own providePresenter method, and bind casts the one it
 * receives and assigns it to the view's presenter field. The returned list holds exactly this one
 * field description.
 */
package unnamed;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;

import java.util.ArrayList;
import java.util.List;

public class PresenterFieldBinder extends PresenterBinder<PresenterHostView> {

    @Override
    public List<PresenterField<PresenterHostView>> getPresenterFields() {
        List<PresenterField<PresenterHostView>> list = new ArrayList<>();
        list.add(new PresenterBinding());
        return list;
    }

    public class PresenterBinding extends PresenterField<PresenterHostView> {
        public PresenterBinding() {
            super("presenter", PresenterType.LOCAL, null, HostPresenter.class);
        }

        @Override
        public void bind(PresenterHostView presenterView, MvpPresenter presenter) {
            presenterView.presenter = (HostPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(PresenterHostView presenterView) {
            return presenterView.providePresenter();
        }
    }
}
