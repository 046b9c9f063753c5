/*
 * Passes each change of the EULA check box, with its checked state, to the presenter of the GDPR
 * new-user screen.
 */
package unnamed;

import android.widget.CompoundButton;

import com.mitavik.mobile.gdpr.ui.view.activity.GdprNewUserActivity;

public final class EulaCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final GdprNewUserActivity activity;

    public EulaCheckedListener(GdprNewUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.getPresenter().onEulaChecked(isChecked);
    }
}
