/*
 * Tests SalesforceExportActivity against a local Kloudless API served by KloudlessStandIn. setUp
 * starts it, registers an account with a token, and points KloudlessApiFactory's URL preference at
 * it. It also stores the matching account and token through KloudlessStorage, so the export finds
 * a signed-in account. Each test that needs premium binds a PremiumState in the Toothpick premium
 * scope. tearDown stops the server and resets Toothpick so neither carries over into the next
 * test. export() runs one export and polls until the activity finishes; the outcome is then read
 * back as the leads the server holds for the account.
 */
package com.mitavik.mobile.bcr.ui.view.activity.salesforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.store.StoreActivity;
import com.mitavik.mobile.standin.KloudlessStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import io.reactivex.Observable;
import toothpick.Toothpick;
import toothpick.config.Module;
import unnamed.KloudlessAccount;
import unnamed.KloudlessApiFactory;
import unnamed.KloudlessStorage;
import unnamed.PremiumState;

@RunWith(RobolectricTestRunner.class)
public class SalesforceExportActivityTest {
    @Rule
    public CardStoreRule store = new CardStoreRule();

    /**
     * A fresh server per test, created in setUp and stopped in tearDown.
     */
    private KloudlessStandIn kloudless;

    @Before
    public void setUp() throws Exception {
        kloudless = KloudlessStandIn.start(0);
        // The account id and token registered here are the ones stored through KloudlessStorage
        // below, so requests from the app match this account.
        kloudless.addAccount("acc1", "sales@example.com", "secret", "token1");
        PreferenceManager.getDefaultSharedPreferences(store.app).edit()
                .putString(KloudlessApiFactory.KEY_API_URL, kloudless.baseUrl()).commit();
        KloudlessAccount account = new KloudlessAccount();
        account.id = "acc1";
        account.account = "sales@example.com";
        new KloudlessStorage(store.app).save(account, "token1");
    }

    @After
    public void tearDown() {
        kloudless.stop();
        // Without the reset, a premium binding from one test would still be in place for the
        // unpaid test.
        Toothpick.reset();
    }

    /** Premium paid: the card goes to the CRM as a lead with its mapped fields, and is marked. */
    @Test
    public void exportsCardAsLead() throws Exception {
        // Must run before the activity is built, so the screen sees the premium status.
        setPremium();
        String cardId = store.saveCard("Ann", "Lee", "+1 555 0100", null, null, 0, 0);

        export(cardId);

        // The outer map holds the account's leads and each inner map holds one lead's fields by
        // name.
        Map<String, Map<String, String>> leads = kloudless.leads("acc1");
        assertEquals(1, leads.size());
        Map<String, String> lead = leads.values().iterator().next();
        assertEquals("Ann", lead.get("FirstName"));
        assertEquals("Lee", lead.get("LastName"));
        assertEquals("+1 555 0100", lead.get("Phone"));
        // The card's is_exported_to_sales_force column holds "1" once the export has succeeded.
        assertEquals("1", store.column(cardId, "is_exported_to_sales_force"));
    }

    /** A card exported before updates its lead, with the fields as the mapping now says. */
    @Test
    public void exportAgainUpdatesTheLead() throws Exception {
        setPremium();
        String cardId = store.saveCard("Ann", "Lee", "+1 555 0100", null, null, 0, 0);
        export(cardId);
        PreferenceManager.getDefaultSharedPreferences(store.app).edit()
                .putString("salesforce_mapping_phone", "MobilePhone").commit();

        export(cardId);

        Map<String, Map<String, String>> leads = kloudless.leads("acc1");
        // Still one lead, so the second export updated the existing lead instead of creating
        // another.
        assertEquals(1, leads.size());
        assertEquals("+1 555 0100", leads.values().iterator().next().get("MobilePhone"));
    }

    private void setPremium() {
        // Installs test modules on the premium scope under ROOT_SCOPE; observe() emits a single
        // Premium status and completes.
        Toothpick.openScopes("ROOT_SCOPE", "PREMIUM_SCOPE").installTestModules(new Module() {{
            bind(PremiumState.class).toInstance(new PremiumState() {
                @Override
                public Observable<Status> observe() {
                    return Observable.<Status>just(new Status.Premium());
                }
            });
        }});
    }

    /** Unpaid: the store opens, cannot sell premium, and the screen ends with the message. */
    @Test
    public void withoutPremiumGoesToStoreAndEnds() throws Exception {
        String cardId = store.saveCard("Ann", "Lee", "+1 555 0100", null, null, 0, 0);
        Activity activity = Robolectric.buildActivity(SalesforceExportActivity.class,
                SalesforceExportActivity.createIntent(store.app, cardId)).setup().get();
        // Idling lets the activity act on the premium status and start the store screen.
        shadowOf(Looper.getMainLooper()).idle();

        // The store is started for a result, so its intent is read from the started-for-result
        // records.
        Intent storeIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StoreActivity.class.getName(), storeIntent.getComponent().getClassName());
        // Robolectric does not run the started activity, so the store screen is built by hand from
        // the same intent.
        Activity storeScreen = Robolectric.buildActivity(StoreActivity.class, storeIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        storeScreen.findViewById(R.id.storeCloseButton).performClick();
        // The store's result code is handed back with no data, as the activity would receive it on
        // return.
        shadowOf(activity).receiveResult(storeIntent, shadowOf(storeScreen).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(store.app.getString(R.string.activity_salesforce_export_no_premium_exit_message),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The server holds no lead for the account, so nothing reached the CRM.
        assertTrue(kloudless.leads("acc1").isEmpty());
    }

    private void export(String cardId) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(SalesforceExportActivity.class,
                SalesforceExportActivity.createIntent(store.app, cardId)).setup().get();
        // Up to 500 rounds of about 10 ms, roughly five seconds; the looper is idled so the posted
        // export outcome can finish the activity.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the activity never finished, the result code is not RESULT_OK and the test fails
        // here.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
