/*
 * Click handler that asks the owner's navigator to open settings; the clicked view is not read.
 */
package unnamed;

import android.view.View;

public final class ClickOpenSettingsListener implements View.OnClickListener {
    public final ClickOwner owner;

    @Override
    public final void onClick(View view) {
        // The navigator is looked up when the click happens, not when the listener is built.
        owner.getNavigator().openSettings();
    }

    public ClickOpenSettingsListener(ClickOwner clickOwner) {
        this.owner = clickOwner;
    }
}
