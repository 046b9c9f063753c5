/*
 * Declares to the presenter binder the one presenter field of PresenterView: a LOCAL-scoped
 * DialogController, created by the view's providePresenter and written back into view.presenter.
 */
package unnamed;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;

import java.util.ArrayList;
import java.util.List;

public class PresenterFieldBinder2 extends PresenterBinder<PresenterView> {

  @Override
  public List<uZ<PresenterView>> getPresenterFields() {
    List<uZ<PresenterView>> list = new ArrayList<>();
    list.add(new LocalPresenterField());
    return list;
  }

  public class LocalPresenterField extends uZ<PresenterView> {
    public LocalPresenterField() {
      super("presenter", PresenterScope.LOCAL, null, DialogController.class);
    }

    @Override
    public MvpPresenter<?> b(PresenterView view) {
      return view.providePresenter();
    }

    @Override
    public void do__2(PresenterView view, MvpPresenter presenter) {
      // The presenter must be a DialogController, or the cast throws ClassCastException.
      view.presenter = (DialogController) presenter;
    }
  }

}
