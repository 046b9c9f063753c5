/*
 * Answers, from the running API level alone, whether callers may use the platform tint calls.
 */
package unnamed;

import android.os.Build;

public final class TintSupport {
    private TintSupport() {
    }

    /** View.setBackgroundTintList exists from Lollipop on. */
    public static boolean isNativeTintSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
