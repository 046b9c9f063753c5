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

    /**
     * The consent screen is laid out for portrait; only phones (narrower than 600dp) are held to
     * it.
     */
    public static boolean shouldLockPortrait(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
