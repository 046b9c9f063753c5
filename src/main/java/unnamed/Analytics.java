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

    /**
     * Records a user event: its category and action as string resources, and an optional label.
     */
    public static void trackEvent(int categoryResource, int actionResource, String label) {
        Logger.d("Analytics", "event " + categoryResource + "/" + actionResource + (label == null ? "" : " " + label));
    }
}
