package unnamed;

import com.mitavik.mobile.bcr.log.Logger;

/**
 * Screen-view tracking of the older screens. No analytics service is part of this build, so the
 * screens shown are only written to the log.
 */
public final class Analytics {

    private Analytics() {
    }

    /**
     * Records that the screen named by the string resource screenNameResource was shown.
     */
    public static void trackScreen(int screenNameResource) {
        Logger.d("Analytics", "screen " + screenNameResource);
    }
}
