/*
 * Passes the radio group's newly checked button to the owner activity's presenter as
 * onOcrServerChecked.
 */
package unnamed;

import android.widget.RadioGroup;

public final class OcrServerCheckedListener implements RadioGroup.OnCheckedChangeListener {

    public final DeveloperBaseActivity owner;

    public OcrServerCheckedListener(DeveloperBaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The value is the checked button's view id, or -1 when the check is cleared.
        owner.getPresenter().onOcrServerChecked(i);
    }
}
