package unnamed;

import android.os.Bundle;
import android.widget.Toast;

import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.R;

/**
 * A screen of the newer card holder: it starts as every screen does (BCRCheckInitializedActivity),
 * takes its parts from ROOT_SCOPE before its own onCreate goes on, and hears its dialogs.
 */
public abstract class BaseActivity2 extends BCRCheckInitializedActivity implements CombinedHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.inject(this, Injector.openScope(Injector.ROOT_SCOPE));
    }

    /**
     * A promo code would unlock a licence on the maker's server, which the project does not reach
     * (see stubs/unnamed/LicenseChecker): the code is not accepted.
     */
    public void applyPromoCode(String promoCode) {
        Toast.makeText(this, R.string.license_not_confirmed, Toast.LENGTH_LONG).show();
    }
}
