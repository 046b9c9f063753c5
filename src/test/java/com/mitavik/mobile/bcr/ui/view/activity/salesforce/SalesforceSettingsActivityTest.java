package com.mitavik.mobile.bcr.ui.view.activity.salesforce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.standin.KloudlessStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import io.reactivex.Observable;
import toothpick.Toothpick;
import toothpick.config.Module;
import unnamed.KloudlessAccount;
import unnamed.KloudlessApiFactory;
import unnamed.KloudlessStorage;
import unnamed.PremiumState;

@RunWith(RobolectricTestRunner.class)
public class SalesforceSettingsActivityTest {
    @Rule
    public CardStoreRule store = new CardStoreRule();

    private KloudlessStandIn kloudless;

    @After
    public void tearDown() {
        kloudless.stop();
        Toothpick.reset();
    }

    /**
     * With premium and a signed-in account, the lead fields come from the CRM's lead schema; the
     * card field picked for one of them is what the export then sends there.
     */
    @Test
    public void listsLeadFieldsAndExportSendsThePickedMapping() throws Exception {
        kloudless = KloudlessStandIn.start(0);
        kloudless.addAccount("acc1", "sales@example.com", "secret", "token1");
        kloudless.setLeadFields(Arrays.asList("LastName", "Industry"));
        android.app.Application app = store.app;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(KloudlessApiFactory.KEY_API_URL, kloudless.baseUrl()).commit();
        KloudlessAccount account = new KloudlessAccount();
        account.id = "acc1";
        account.account = "sales@example.com";
        new KloudlessStorage(app).save(account, "token1");
        Toothpick.openScopes("ROOT_SCOPE", "PREMIUM_SCOPE").installTestModules(new Module() {{
            bind(PremiumState.class).toInstance(new PremiumState() {
                @Override
                public Observable<Status> observe() {
                    return Observable.<Status>just(new Status.Premium());
                }
            });
        }});

        Activity activity = Robolectric.buildActivity(SalesforceSettingsActivity.class,
                SalesforceSettingsActivity.Companion.newIntent(app)).setup().get();
        LinearLayout fields = null;
        for (int i = 0; i < 500 && (fields == null || fields.getChildCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            fields = activity.findViewById(R.id.salesforceLeadFields);
            Thread.sleep(10);
        }

        assertEquals("sales@example.com", ((TextView) activity.findViewById(R.id.salesforceAccount)).getText().toString());
        assertEquals(2, fields.getChildCount());
        assertEquals("Last Name \u2190 last_name", ((TextView) fields.getChildAt(0)).getText().toString());
        assertEquals("Industry", ((TextView) fields.getChildAt(1)).getText().toString());

        // The phone number now goes to the lead's Industry.
        fields.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Industry \u2190 phone", ((TextView) fields.getChildAt(1)).getText().toString());

        String cardId = store.saveCard("Ann", "Lee", "+1 555 0100", null, null, 0, 0);
        Activity export = Robolectric.buildActivity(SalesforceExportActivity.class,
                SalesforceExportActivity.createIntent(app, cardId)).setup().get();
        for (int i = 0; i < 500 && !export.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("+1 555 0100", kloudless.leads("acc1").values().iterator().next().get("Industry"));
    }
}
