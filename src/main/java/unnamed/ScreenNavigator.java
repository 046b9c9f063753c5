package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * The navigator of the Salesforce screens: the mapping screen goes into the screen's container
 * view; other keys open no screen.
 */
public final class ScreenNavigator extends AppNavigator {
    public static final String SALESFORCE_MAPPING = "SALESFORCE_MAPPING";

    private final Activity activity;
    private final int containerId;

    public ScreenNavigator(Activity activity, int containerId) {
        super(activity);
        this.activity = activity;
        this.containerId = containerId;
    }

    @Override
    public void navigateTo(String key, Object data) {
        if (SALESFORCE_MAPPING.equals(key)) {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .replace(containerId, new SalesforceMappingFragment())
                    .commitAllowingStateLoss();
            return;
        }
        super.navigateTo(key, data);
    }

    @Override
    protected Intent createIntent(Activity activity, String key, Object data) {
        return null;
    }
}
