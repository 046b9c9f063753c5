/*
 * Shows the store screen and watches the premium state obtained through Toothpick scopes, turning
 * a Premium status into the activity result and optionally finishing, while any other status shows
 * a not-available message.
 */
package com.mitavik.mobile.bcr.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import toothpick.Toothpick;
import unnamed.PremiumState;

/**
 * The store: offers premium and answers RESULT_OK once the premium state (PREMIUM_SCOPE) says
 * Premium; closing it without that answers RESULT_CANCELED. The purchase itself goes through the
 * billing service, which here never grants premium.
 */
public final class StoreActivity extends AppCompatActivity {
    /**
     * Extra read on each Premium status; false or absent keeps the store open after the result is
     * set.
     */
    private static final String CLOSE_ON_PURCHASE_KEY = "CLOSE_ON_PURCHASE_KEY";

    private Disposable premiumDisposable;

    public static Intent createIntent(Context context, boolean closeOnPurchase) {
        return new Intent(context, StoreActivity.class).putExtra(CLOSE_ON_PURCHASE_KEY, closeOnPurchase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // Set before anything is observed so that closing the screen early, by button or back,
        // answers RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        final TextView message = findViewById(R.id.storeMessage);
        // The stream is moved to the main thread because its callback changes the TextView and may
        // call finish.
        premiumDisposable = Toothpick.openScopes("ROOT_SCOPE", "PREMIUM_SCOPE").getInstance(PremiumState.class)
                .observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    if (status instanceof PremiumState.Status.Premium) {
                        setResult(Activity.RESULT_OK);
                        if (getIntent().getBooleanExtra(CLOSE_ON_PURCHASE_KEY, false)) {
                            finish();
                        }
                    } else {
                        message.setText(R.string.store_premium_not_available);
                    }
                });
        findViewById(R.id.storeCloseButton).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops status callbacks from reaching a destroyed activity.
        premiumDisposable.dispose();
        super.onDestroy();
    }
}
