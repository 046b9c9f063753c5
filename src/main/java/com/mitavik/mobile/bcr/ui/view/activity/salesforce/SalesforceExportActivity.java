/*
 * Hosts the screen that exports one card, identified by a card id from the launch Intent, and
 * gates it behind a premium purchase. The presenter comes from PREMIUM_SCOPE under ROOT_SCOPE and
 * receives the card id before the view attaches. When the presenter asks, the store opens for a
 * result, and the outcome goes back as completed or canceled. Back presses go to the presenter,
 * and screens go into salesforceExportContainer through a navigator registered only while resumed.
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
import unnamed.SalesforceExportPresenter;
import unnamed.SalesforceExportView;
import unnamed.ScreenNavigator;
import toothpick.Toothpick;

public final class SalesforceExportActivity extends MvpAppCompatActivity implements SalesforceExportView {
    /**
     * Matches the store's result in onActivityResult to the purchase started by openStore.
     */
    private static final int BUY_PREMIUM_REQUEST_CODE = 1;
    private static final String CARD_ID_KEY = "CARD_ID_KEY";

    public static final Companion Companion = new Companion();

    @InjectPresenter
    public SalesforceExportPresenter presenter;

    /**
     * The card id is set before the presenter is returned. A launch without it throws
     * IllegalArgumentException, so the Intent must come from newIntent with a non-null id.
     */
    @ProvidePresenter
    public final SalesforceExportPresenter createPresenter() {
        SalesforceExportPresenter exportPresenter = Toothpick.openScopes("ROOT_SCOPE", "PREMIUM_SCOPE")
                .getInstance(SalesforceExportPresenter.class);
        String cardId = getIntent().getStringExtra(CARD_ID_KEY);
        if (cardId == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        exportPresenter.setCardId(cardId);
        return exportPresenter;
    }

    @Override
    public void openStore() {
        startActivityForResult(StoreActivity.createIntent((Context) this, true), BUY_PREMIUM_REQUEST_CODE);
    }

    @Override
    public void showNoPremium() {
        Toast.makeText(this, R.string.activity_salesforce_export_no_premium_exit_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Any other code, including RESULT_CANCELED (0), counts as a
        // canceled purchase. Here super runs first for every request code.
        if (requestCode == BUY_PREMIUM_REQUEST_CODE) {
            if (resultCode == -1) {
                presenter.onPurchaseCompleted();
            } else {
                presenter.onPurchaseCanceled();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the presenter alone decides whether the screen closes.
        presenter.onBackClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salesforce_export);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the navigator after super, the reverse of the order in PoorQualityActivity;
        // nothing here depends on either order.
        NavigationHolder.Companion.getInstance().removeNavigator();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // A new ScreenNavigator is built on each resume, tied to this activity's container.
        NavigationHolder.Companion.getInstance().setNavigator(new ScreenNavigator(this, R.id.salesforceExportContainer));
    }

    public static final Intent newIntent(Context context, String cardId) {
        return Companion.newIntent(context, cardId);
    }

    public static final Intent createIntent(Context context, String cardId) {
        return newIntent(context, cardId);
    }

    public static final class Companion {
        /**
         * A null cardId is stored as is, and createPresenter then rejects it.
         */
        public final Intent newIntent(Context context, String cardId) {
            Intent intent = new Intent(context, SalesforceExportActivity.class);
            intent.putExtra(CARD_ID_KEY, cardId);
            return intent;
        }
    }
}
