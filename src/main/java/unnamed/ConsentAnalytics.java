package unnamed;

import com.mitavik.mobile.bcr.log.Logger;

/**
 * What the consent screens report of their use; it logs.
 */
public class ConsentAnalytics {
    private static final String TAG = "ConsentAnalytics";

    public void trackScreenView() {
        Logger.d(TAG, "new user consent screen shown");
    }

    public void trackClick(String item) {
        Logger.d(TAG, "clicked " + item);
    }
}
