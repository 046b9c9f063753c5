package unnamed;

import android.content.Context;

/**
 * Whether the GDPR consent screens are shown. The app asks every user (it knows no region), so
 * they apply everywhere.
 */
public final class GdprHelper {
    private GdprHelper() {
    }

    public static boolean isApplicable(Context context) {
        return true;
    }

    public static boolean canShowDialog(Context context) {
        return isApplicable(context);
    }
}
