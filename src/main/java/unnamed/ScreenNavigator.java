package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.mitavik.mobile.bcr.ui.view.activity.salesforce.SalesforceSettingsActivity;

/**
 * The navigator of the Salesforce screens: the mapping screen (which offers the sign-in while no
 * account is signed in) goes into the screen's container view; picking the card field for a lead
 * field is a list of the card fields; the settings key opens the Salesforce settings (where the
 * user signs in).
 */
public final class ScreenNavigator extends AppNavigator {
    public static final String SALESFORCE_MAPPING = "SALESFORCE_MAPPING";
    public static final String SALESFORCE_PRE_SIGN_IN = "SALESFORCE_PRE_SIGN_IN";
    public static final String SALESFORCE_PICK_BCR_VALUE_FOR_MAPPING = "SALESFORCE_PICK_BCR_VALUE_FOR_MAPPING";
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
        if (SALESFORCE_MAPPING.equals(key) || SALESFORCE_PRE_SIGN_IN.equals(key)) {
            showMapping();
            return;
        }
        if (SALESFORCE_PICK_BCR_VALUE_FOR_MAPPING.equals(key)) {
            pickCardField((String) data);
            return;
        }
        super.navigateTo(key, data);
    }

    @Override
    public void replaceScreen(String key, Object data) {
        if (SALESFORCE_MAPPING.equals(key) || SALESFORCE_PRE_SIGN_IN.equals(key)) {
            showMapping();
            return;
        }
        super.replaceScreen(key, data);
    }

    @Override
    protected Intent createIntent(Activity activity, String key, Object data) {
        return SALESFORCE_SETTINGS.equals(key) ? SalesforceSettingsActivity.Companion.newIntent(activity) : null;
    }

    private void showMapping() {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(containerId, new SalesforceMappingFragment())
                .commitAllowingStateLoss();
    }

    /** The chosen card field goes to the lead field from now on. */
    private void pickCardField(final String leadField) {
        final String[] cardFields = new String[SalesforceMapping.CARD_FIELDS.length];
        for (int i = 0; i < cardFields.length; i++) {
            cardFields[i] = SalesforceMapping.CARD_FIELDS[i][4];
        }
        new AlertDialog.Builder(activity)
                .setTitle(leadField)
                .setItems(cardFields, (dialog, which) -> SalesforceMapping.setLeadField(
                        PreferenceManager.getDefaultSharedPreferences(activity), SalesforceMapping.CARD_FIELDS[which][2], leadField))
                .show();
    }
}
