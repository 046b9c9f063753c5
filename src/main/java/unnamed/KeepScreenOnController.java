/*
 * Turns the keep-screen-on flag of one View on and off. The view is fixed and null-checked at
 * construction.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class KeepScreenOnController {
    public final View view;

    public KeepScreenOnController(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
    }

    public final void disableKeepScreenOn() {
        view.setKeepScreenOn(false);
    }

    public final void enableKeepScreenOn() {
        view.setKeepScreenOn(true);
    }
}
