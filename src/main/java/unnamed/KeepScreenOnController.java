package unnamed;

import android.view.View;

/**
 * The platform honours the keep-screen-on flag only while this view is visible in its window.
 */
public final class KeepScreenOnController {
    public final View view;

    public KeepScreenOnController(View view) {
        txa.byte_(view, "view");
        this.view = view;
    }

    public final void disableKeepScreenOn() {
        view.setKeepScreenOn(false);
    }

    public final void enableKeepScreenOn() {
        view.setKeepScreenOn(true);
    }
}
