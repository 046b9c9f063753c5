/*
 * Passes the checked id of a RadioGroup to onModeChecked on the owning DeveloperBaseActivity's
 * presenter.
 */
package unnamed;

import android.widget.RadioGroup;

public final class ModeCheckedListener implements RadioGroup.OnCheckedChangeListener {

    public final DeveloperBaseActivity owner;

    public ModeCheckedListener(DeveloperBaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Android passes -1 as the id when the group's check is cleared.
        owner.getPresenter().onModeChecked(i);
    }
}
