package unnamed;

import android.app.Activity;

/**
 * A screen shown, as the analytics tracker takes it: the activity, the screen's name and its class.
 */
public final class ScreenViewEvent {
    private final Activity activity;
    private final String screenName;
    private final String screenClass;

    public ScreenViewEvent(Activity activity, String screenName, String screenClass) {
        this.activity = activity;
        this.screenName = screenName;
        this.screenClass = screenClass;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getScreenClass() {
        return screenClass;
    }
}
