/*
 * Drives the account screens against StandInServer by hand: a test opens AuthCloudOptionsActivity,
 * clicks a preference by position to get AuthActivity started for a result, and builds that
 * activity from the captured intent. The AlertDialogs are found through their DialogFragment tags,
 * filled in, and confirmed with the positive button. The account calls answer on a network thread,
 * so await sleeps and idles the main looper until the activity finishes or the expected toast
 * shows, failing after 10 seconds. Before each test setUp starts the server, grants the
 * permissions, points "key_sync_server_url" at the server, creates SecureStorage and logs AuthData
 * out, so every test begins signed out.
 */
package com.mitavik.mobile.bcr.sync.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.licensing.SecureStorage;
import com.mitavik.mobile.bcr.sync.AuthData;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The cloud account screens against the stand-in account server: register, sign in, a wrong
 * password, an address already registered, reset and change of the password, and the options of
 * the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountScreensTest {
    private static final String EMAIL = "ann@example.com";
    /**
     * The token the server issues is derived from this password, so assertions compare against
     * StandInServer.token(EMAIL, PASSWORD).
     */
    private static final String PASSWORD = "secret-pass1";

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so none of the screens stops to ask for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_sync_server_url", server.baseUrl()).commit();
        // The secure storage keeps a copy on the external storage, which outlives a test.
        SecureStorage.createInstance(app);
        // logOut clears any sign-in left in the secure storage copy by an earlier test.
        AuthData.createInstance().logOut();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registersFromTheSignInOptionsAndSignsIn() throws Exception {
        AuthActivity auth = register(PASSWORD);

        // The screen only finishes after the server's reply has been handled on the main looper,
        // so the test waits for it instead of asserting at once.
        awaitFinished(auth);
        assertTrue(server.hasAccount(EMAIL));
        assertEquals(StandInServer.token(EMAIL, PASSWORD), AuthData.getInstance().getToken());
        assertSignedInResult(auth);
    }

    @Test
    public void registersWithAPasswordHoldingAQuoteAndABackslash() throws Exception {
        // In Java this is se"cret\pass1; the token must equal the one built from the same string,
        // so the password reaches the server unchanged.
        String password = "se\"cret\\pass1";
        AuthActivity auth = register(password);

        awaitFinished(auth);
        assertTrue(server.hasAccount(EMAIL));
        assertEquals(StandInServer.token(EMAIL, password), AuthData.getInstance().getToken());
    }

    @Test
    public void anAddressAlreadyRegisteredIsRefused() throws Exception {
        server.addAccount(EMAIL, PASSWORD);
        // Same address with a different password: the server already knows the address and refuses
        // it.
        AuthActivity auth = register("another-pass");

        awaitToast(R.string.registration_conflict);
        assertFalse(AuthData.getInstance().isLogIn());
        // The screen stays open after a refusal so the user can try again.
        assertFalse(auth.isFinishing());
    }

    @Test
    public void signsInAndOpensTheCloudOptions() throws Exception {
        server.addAccount(EMAIL, PASSWORD);
        AuthActivity auth = signIn(PASSWORD);

        awaitFinished(auth);
        // the password goes in the request body, not in the address
        assertTrue(server.requests().contains("POST /api/Account/LogOn"));
        assertEquals(StandInServer.token(EMAIL, PASSWORD), AuthData.getInstance().getToken());
        assertSignedInResult(auth);
    }

    @Test
    public void aWrongPasswordShowsInvalidCredentials() throws Exception {
        server.addAccount(EMAIL, PASSWORD);
        AuthActivity auth = signIn("wrong-password");

        awaitToast(R.string.invalid_credentials);
        assertFalse(AuthData.getInstance().isLogIn());
        assertFalse(auth.isFinishing());
    }

    @Test
    public void resetsThePasswordAndSignsInWithTheNewOneFromTheMailedLink() throws Exception {
        server.addAccount(EMAIL, PASSWORD);
        AuthActivity auth = openFromOptions(R.string.key_preference_authorization);
        // The sign-in dialog is used only to type the address before following its reset link.
        AlertDialog signIn = dialog(auth, "DIALOG_AUTH");
        type(signIn, R.id.et_login, EMAIL);
        signIn.findViewById(R.id.tv_reset_password).performClick();
        AlertDialog reset = dialog(auth, "DIALOG_RESET_PASSWORD");
        // The reset dialog is prefilled with the address typed into the sign-in dialog.
        assertEquals(EMAIL, ((EditText) reset.findViewById(R.id.edit_text)).getText().toString());
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sending the reset request finishes the auth screen, and the server then holds a pin for
        // the address.
        awaitFinished(auth);
        String pin = server.pinFor(EMAIL);
        assertNotNull(pin);

        // The mailed link, as the mail app opens it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.example/" + pin + "/" + EMAIL))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks that the manifest routes this link to
        // ChangePasswordActivity.
        assertEquals(ChangePasswordActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, link).setup().get();
        AlertDialog dialog = dialog(change, "DIALOG_CHANGE_PASSWORD");
        type(dialog, R.id.et_password, "new-password");
        type(dialog, R.id.et_repeat_password, "new-password");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitFinished(change);

        // Signed out, then signed in again with the new password by AuthActivity.
        Intent again = shadowOf(change).getNextStartedActivity();
        AuthActivity relogin = Robolectric.buildActivity(AuthActivity.class, again).setup().get();
        awaitFinished(relogin);
        assertEquals(StandInServer.token(EMAIL, "new-password"), AuthData.getInstance().getToken());
    }

    @Test
    public void logsOutFromTheCloudOptions() throws Exception {
        server.addAccount(EMAIL, PASSWORD);
        awaitFinished(signIn(PASSWORD));
        CloudOptionsActivity options = Robolectric.buildActivity(CloudOptionsActivity.class).setup().get();
        // The account preference's title shows the signed-in address.
        assertEquals(EMAIL, options.findPreference(app.getString(R.string.key_preference_account)).getTitle());

        click(options, R.string.key_preference_account);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AuthData.getInstance().isLogIn());
        assertEquals(AuthCloudOptionsActivity.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        assertTrue(options.isFinishing());
    }

    @Test
    public void theSyncSwitchIsTheSettingTheSyncReads() {
        CloudOptionsActivity options = Robolectric.buildActivity(CloudOptionsActivity.class).setup().get();
        // After one click the setting that PreferenceUtils.getSyncOn reads is false, and the
        // mobile network preference depending on it is disabled.
        click(options, R.string.key_sync_switch);

        assertFalse(PreferenceUtils.getSyncOn(app));
        assertFalse(options.findPreference(app.getString(R.string.key_sync_mobile_net)).isEnabled());
    }

    /** The sign-in options screen as a user opens it, and the AuthActivity its preference starts. */
    private AuthActivity openFromOptions(int key) {
        AuthCloudOptionsActivity options = Robolectric.buildActivity(AuthCloudOptionsActivity.class).setup().get();
        click(options, key);
        ShadowActivity.IntentForResult started = shadowOf(options).getNextStartedActivityForResult();
        // The options screen starts AuthActivity for a result under its own request code.
        assertEquals(AuthCloudOptionsActivity.REQUEST_CODE_OPEN_AUTH_ACTIVITY, started.requestCode);
        return Robolectric.buildActivity(AuthActivity.class, started.intent).setup().get();
    }

    private AuthActivity register(String password) {
        AuthActivity auth = openFromOptions(R.string.key_preference_registration);
        AlertDialog dialog = dialog(auth, "DIALOG_REG");
        type(dialog, R.id.et_login, EMAIL);
        type(dialog, R.id.et_password, password);
        type(dialog, R.id.et_repeat_password, password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return auth;
    }

    private AuthActivity signIn(String password) {
        AuthActivity auth = openFromOptions(R.string.key_preference_authorization);
        AlertDialog dialog = dialog(auth, "DIALOG_AUTH");
        type(dialog, R.id.et_login, EMAIL);
        type(dialog, R.id.et_password, password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return auth;
    }

    private static void click(PreferenceActivity activity, int key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        Object wanted = activity.findPreference(activity.getString(key));
        // PreferenceScreen.onItemClick takes a position, so the wanted preference is found in the
        // root adapter by identity.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == wanted) {
                screen.onItemClick(null, null, i, 0);
                // Idling runs whatever the click posted, such as starting an activity or showing a
                // dialog.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails when the key is not on the screen.
        throw new AssertionError("no preference " + activity.getString(key));
    }

    private static AlertDialog dialog(Activity activity, String tag) {
        // Idling first lets fragment transactions that are still pending attach their dialogs
        // before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void assertSignedInResult(AuthActivity auth) {
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // The result intent must carry KEY_FINISH_ACTIVITY as true, and the next started activity
        // must be CloudOptionsActivity.
        assertTrue(shadowOf(auth).getResultIntent().getBooleanExtra("KEY_FINISH_ACTIVITY", false));
        assertEquals(CloudOptionsActivity.class.getName(),
                shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
    }

    private static void awaitFinished(final Activity activity) throws Exception {
        await(new Callable<Boolean>() {
            @Override public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private void awaitToast(final int message) throws Exception {
        await(new Callable<Boolean>() {
            @Override public Boolean call() {
                return app.getString(message).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The account calls answer on a network thread: runs the main looper until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Deadline of 10 seconds from the first check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The deadline is checked before each sleep, so a condition that never holds fails
            // after about 10 seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Idling runs the callbacks that the network thread has posted to the main looper
            // since the last round.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
