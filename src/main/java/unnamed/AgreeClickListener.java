package unnamed;

import android.view.View;

import com.mitavik.mobile.gdpr.ui.view.activity.GdprNewUserActivity;

public final class AgreeClickListener implements View.OnClickListener {
    private final GdprNewUserActivity activity;

    public AgreeClickListener(GdprNewUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getPresenter().onAgreeClicked();
    }
}
