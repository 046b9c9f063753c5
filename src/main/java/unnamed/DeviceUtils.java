package unnamed;

import android.content.Context;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * A tablet: smallest width of 600dp or more.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
