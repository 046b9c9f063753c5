package unnamed;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.preferences.HoneycombMorePhoneActivity;
import com.mitavik.mobile.bcr.ui.dialog.SelectDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelDialogListener;

/**
 * A screen of the newer card holder: it starts as every screen does (BCRCheckInitializedActivity),
 * takes its parts from ROOT_SCOPE before its own onCreate goes on, and hears its dialogs: the
 * confirm dialogs (PermissionDialogFactory), the info dialogs (their button and back are a
 * dismissal) and the choice dialogs (a choice arrives in onDialogItemSelected). Its menu leads to
 * the settings and the More screen.
 */
public abstract class BaseActivity2 extends BCRCheckInitializedActivity implements CombinedHandler,
        OnCancelDialogListener, SelectDialogFragment.SelectDialogFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.inject(this, Injector.openScope(Injector.ROOT_SCOPE));
    }

    /**
     * The settings screen's action, limited to this app.
     */
    private static final String ACTION_CONFIGURE = "com.mitavik.mobile.bcr.CONFIGURE";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.common_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.option_item_options) {
            startActivity(new Intent(ACTION_CONFIGURE).setPackage(getPackageName()));
            return true;
        } else if (item.getItemId() == R.id.option_item_more) {
            startActivity(new Intent(this, HoneycombMorePhoneActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
    }

    public void onDialogNegativeClick(DialogFragment dialog) {
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
    }

    @Override
    public void onCancelDialog(DialogFragment dialog) {
        onDialogDismissed(dialog);
    }

    @Override
    public void onSingleChoiceDialogCancel(DialogFragment dialog) {
    }

    /**
     * A promo code would unlock a licence on the maker's server, which the project does not reach
     * (see stubs/unnamed/LicenseChecker): the code is not accepted.
     */
    public void applyPromoCode(String promoCode) {
        Toast.makeText(this, R.string.license_not_confirmed, Toast.LENGTH_LONG).show();
    }
}
