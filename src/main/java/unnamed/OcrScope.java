package unnamed;

import com.mitavik.mobile.bcr.log.Logger;

/**
 * Analytics of the recognition screens. No analytics service is wired into this build, so the
 * session starts and events are only logged.
 */
public final class OcrScope {
    private static final String TAG = "OcrScope";

    public void startSession() {
        Logger.debug(TAG, "startSession()");
    }

    public void trackEvent(String event) {
        Logger.debug(TAG, "trackEvent(" + event + ")");
    }
}
