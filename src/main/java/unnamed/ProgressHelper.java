package unnamed;

import android.app.Dialog;

/**
 * The app-wide progress indicator a long step may show; the editor hides it when a save or a group
 * task ends.
 */
public final class ProgressHelper {
    private static Dialog shown;

    private ProgressHelper() {
    }

    public static synchronized void hide() {
        if (shown != null) {
            if (shown.isShowing()) {
                shown.dismiss();
            }
            shown = null;
        }
    }
}
