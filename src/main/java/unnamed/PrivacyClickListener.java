/*
 * Passes a click on the new-user GDPR screen's privacy policy control to that screen's presenter.
 */
package unnamed;

import android.view.View;

import com.mitavik.mobile.gdpr.ui.view.activity.GdprNewUserActivity;

public final class PrivacyClickListener implements View.OnClickListener {
    private final GdprNewUserActivity activity;

    public PrivacyClickListener(GdprNewUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The presenter is looked up on each click, so the click reaches whichever one the
        // activity holds at that moment.
        activity.getPresenter().onPrivacyPolicyClicked();
    }
}
