/*
 * Tests SalesforceSettingsActivity against the same local Kloudless API, with the lead schema cut
 * to two fields and premium bound for every test in setUp. The lead field rows appear
 * asynchronously in salesforceLeadFields, so waitForFields polls until both exist. One test signs
 * in, checks the shown account and rows, and maps the phone number to Industry through the picker
 * dialog. It then runs an export to prove the two screens share that mapping. The other test
 * follows sign-in, the stored account, the field rows and sign-out, and ends with the sign-in
 * shown again and no stored token.
 */
package com.mitavik.mobile.bcr.ui.view.activity.salesforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.kloudless.ui.view.KloudlessSignInActivity;
import com.mitavik.mobile.standin.KloudlessStandIn;

import org.junit.After;
import org.junit.Before;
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

    /**
     * A fresh server per test, created in setUp and stopped in tearDown.
     */
    private KloudlessStandIn kloudless;

    @Before
    public void setUp() throws Exception {
        kloudless = KloudlessStandIn.start(0);
        kloudless.addAccount("acc1", "sales@example.com", "secret", "token1");
        // The CRM's lead schema then has just these two fields, so the settings screen lists
        // exactly two rows.
        kloudless.setLeadFields(Arrays.asList("LastName", "Industry"));
        PreferenceManager.getDefaultSharedPreferences(store.app).edit()
                .putString(KloudlessApiFactory.KEY_API_URL, kloudless.baseUrl()).commit();
        // Premium is bound before any activity is built; tearDown resets Toothpick so it does not
        // carry over.
        Toothpick.openScopes("ROOT_SCOPE", "PREMIUM_SCOPE").installTestModules(new Module() {{
            bind(PremiumState.class).toInstance(new PremiumState() {
                @Override
                public Observable<Status> observe() {
                    return Observable.<Status>just(new Status.Premium());
                }
            });
        }});
    }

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
        // The account is stored before the screen opens, so the screen starts signed in.
        signIn();
        Activity activity = Robolectric.buildActivity(SalesforceSettingsActivity.class,
                SalesforceSettingsActivity.Companion.newIntent(store.app)).setup().get();
        LinearLayout fields = waitForFields(activity);

        assertEquals("sales@example.com", ((TextView) activity.findViewById(R.id.salesforceAccount)).getText().toString());
        assertEquals(2, fields.getChildCount());
        // A row shows the lead field's display name, an arrow and the mapped card field; LastName
        // starts mapped to the card's last name, while Industry starts unmapped and shows its name
        // alone.
        assertEquals("Last Name \u2190 Last name", ((TextView) fields.getChildAt(0)).getText().toString());
        assertEquals("Industry", ((TextView) fields.getChildAt(1)).getText().toString());

        // The phone number now goes to the lead's Industry.
        fields.getChildAt(1).performClick();
        // ShadowAlertDialog gives the most recently shown AlertDialog, which is the picker opened
        // by the click.
        ListView picker = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("Phone", picker.getAdapter().getItem(5));
        // The view is null; position and id are both 5, the Phone entry.
        picker.performItemClick(null, 5, 5);
        // Idling lets the choice be stored and the row redrawn before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Industry \u2190 Phone", ((TextView) fields.getChildAt(1)).getText().toString());

        String cardId = store.saveCard("Ann", "Lee", "+1 555 0100", null, null, 0, 0);
        Activity export = Robolectric.buildActivity(SalesforceExportActivity.class,
                SalesforceExportActivity.createIntent(store.app, cardId)).setup().get();
        // The same five-second poll as the export test, waiting for the export activity to finish.
        for (int i = 0; i < 500 && !export.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The value reaching Industry shows that the export reads the mapping the settings screen
        // just stored.
        assertEquals("+1 555 0100", kloudless.leads("acc1").values().iterator().next().get("Industry"));
    }

    /**
     * Not signed in, the screen offers the Kloudless sign-in for Salesforce; once that has kept an
     * account the lead fields show; signing out forgets the account and offers the sign-in again.
     */
    @Test
    public void signsInAndOut() throws Exception {
        Activity activity = Robolectric.buildActivity(SalesforceSettingsActivity.class,
                SalesforceSettingsActivity.Companion.newIntent(store.app)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.salesforceSignIn).performClick();

        // The sign-in intent is read from the application's shadow, where the started screen is
        // recorded.
        Intent intent = shadowOf(store.app).getNextStartedActivity();
        assertEquals(KloudlessSignInActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("salesforce", intent.getStringExtra("SERVICE_KEY"));
        // Storing the account stands for the sign-in screen returning; the settings screen then
        // picks it up and loads the fields.
        signIn();
        assertEquals(2, waitForFields(activity).getChildCount());

        activity.findViewById(R.id.salesforceSignOut).performClick();
        // Up to 500 rounds of about 10 ms until the sign-in button shows again after sign-out.
        for (int i = 0; i < 500 && activity.findViewById(R.id.salesforceSignIn).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.salesforceSignIn).getVisibility());
        // Signing out also removes the stored token.
        assertNull(new KloudlessStorage(store.app).getToken());
    }

    /** The account as the sign-in screen keeps it. */
    private void signIn() {
        KloudlessAccount account = new KloudlessAccount();
        // The id and token match the account registered on the server in setUp.
        account.id = "acc1";
        account.account = "sales@example.com";
        new KloudlessStorage(store.app).save(account, "token1");
    }

    /**
     * Gives up after about five seconds and may then return null or fewer than two rows; callers'
     * assertions fail in that case.
     */
    private LinearLayout waitForFields(Activity activity) throws InterruptedException {
        LinearLayout fields = null;
        for (int i = 0; i < 500 && (fields == null || fields.getChildCount() < 2); i++) {
            // The looper is idled before each lookup so the rows posted from the fields request
            // get added.
            shadowOf(Looper.getMainLooper()).idle();
            fields = activity.findViewById(R.id.salesforceLeadFields);
            Thread.sleep(10);
        }
        return fields;
    }
}
