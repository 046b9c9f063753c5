package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * The navigator of the Salesforce screens: the router's screen keys open the Salesforce settings
 * (to sign in); the screen's own parts go into its container view.
 */
public final class ScreenNavigator extends AppNavigator {
    public static final String SALESFORCE_SETTINGS = "salesforce_settings";

    private final int containerId;

    public ScreenNavigator(Activity activity, int containerId) {
        super(activity);
        this.containerId = containerId;
    }

    @Override
    protected Intent createIntent(Activity activity, String key, Object data) {
        return null;
    }
}
