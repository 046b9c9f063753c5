/*
 * Forwards each radio group selection to the owning developer screen's presenter, passing the
 * checked button's id unchanged as the sync server choice.
 */
package unnamed;

import android.widget.RadioGroup;

public final class SyncServerCheckedListener implements RadioGroup.OnCheckedChangeListener {

    public final DeveloperBaseActivity owner;

    public SyncServerCheckedListener(DeveloperBaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        owner.getPresenter().onSyncServerChecked(i);
    }
}
