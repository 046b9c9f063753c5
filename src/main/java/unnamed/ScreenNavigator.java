package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.mitavik.mobile.bcr.ui.view.activity.salesforce.SalesforceSettingsActivity;

/**
 * The navigator of the Salesforce screens: the mapping screen goes into the screen's container
 * view; the settings key opens the Salesforce settings (where the user signs in).
 */
public final class ScreenNavigator extends AppNavigator {
    public static final String SALESFORCE_MAPPING = "SALESFORCE_MAPPING";
    public static final String SALESFORCE_SETTINGS = "SALESFORCE_SETTINGS";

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
        return SALESFORCE_SETTINGS.equals(key) ? SalesforceSettingsActivity.Companion.newIntent(activity) : null;
    }
}
