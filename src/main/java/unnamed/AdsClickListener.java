package unnamed;

import android.view.View;

import com.mitavik.mobile.gdpr.ui.view.activity.GdprNewUserActivity;

public final class AdsClickListener implements View.OnClickListener {
    private final GdprNewUserActivity activity;

    public AdsClickListener(GdprNewUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getPresenter().onAdsClicked();
    }
}
