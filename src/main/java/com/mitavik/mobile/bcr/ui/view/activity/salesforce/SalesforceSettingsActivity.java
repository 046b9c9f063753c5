/*
 * Hosts the export settings screen, which is gated behind a premium purchase. The presenter comes
 * from PREMIUM_SCOPE under ROOT_SCOPE and takes no launch arguments. The presenter starts the
 * store for a result and closes the screen, and it receives the purchase outcome and back presses.
 * While resumed, a navigator puts screens into R.id.container.
 */
package com.mitavik.mobile.bcr.ui.view.activity.salesforce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.store.StoreActivity;
import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import unnamed.NavigationHolder;
import unnamed.SalesforceSettingsPresenter;
import unnamed.SalesforceSettingsView;
import unnamed.ScreenNavigator;
import toothpick.Toothpick;

public final class SalesforceSettingsActivity extends MvpAppCompatActivity implements SalesforceSettingsView {
    /**
     * Request code for the store launch; onActivityResult handles only this code itself.
     */
    private static final int BUY_PREMIUM_REQUEST_CODE = 1;

    public static final Companion Companion = new Companion();

    @InjectPresenter
    public SalesforceSettingsPresenter presenter;

    @ProvidePresenter
    public final SalesforceSettingsPresenter createPresenter() {
        // getInstance is typed here as Object, so the result is cast to the presenter type.
        Object settingsPresenter = Toothpick.openScopes("ROOT_SCOPE", "PREMIUM_SCOPE")
                .getInstance(SalesforceSettingsPresenter.class);
        return (SalesforceSettingsPresenter) settingsPresenter;
    }

    @Override
    public void closeScreen() {
        // Called by the presenter; it finishes without setting a result.
        finish();
    }

    @Override
    public void openStore() {
        startActivityForResult(StoreActivity.createIntent((Context) this, true), BUY_PREMIUM_REQUEST_CODE);
    }

    @Override
    public void showNoPremium() {
        Toast.makeText((Context) this, R.string.activity_settings_no_premium, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BUY_PREMIUM_REQUEST_CODE) {
            // -1 is Activity.RESULT_OK, and any other code means the purchase was canceled. Unlike
            // the export screen, super is called only for other request codes.
            if (resultCode == -1) {
                presenter.onPurchaseCompleted();
            } else {
                presenter.onPurchaseCanceled();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the presenter, which may call closeScreen; super is never called.
        presenter.onBackClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salesforce_settings);
    }

    @Override
    public void onPause() {
        super.onPause();
        NavigationHolder.Companion.getInstance().removeNavigator();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // The navigator is rebuilt on every resume and removed in onPause.
        NavigationHolder.Companion.getInstance().setNavigator(new ScreenNavigator(this, R.id.container));
    }

    public static final Intent newIntent(Context context) {
        return Companion.newIntent(context);
    }

    public static final class Companion {
        public final Intent newIntent(Context context) {
            return new Intent(context, SalesforceSettingsActivity.class);
        }
    }
}
