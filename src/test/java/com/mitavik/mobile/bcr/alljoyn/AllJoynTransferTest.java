/*
 * Tests a card sent between two simulated devices on the in-process bus, driven through the real
 * send and receive screens: an accepted card, a refusal, a cancelled wait, a device that leaves
 * before the join, and screens opened without the storage permission. setUp clears the static
 * context and bus, grants the permissions and Wi-Fi, connects the receiver, then connects the
 * sender's client and waits until it sees the receiver. Each transfer test picks the only host in
 * the sender's DIALOG_SELECT_HOST list and then builds the receive prompt from the activity intent
 * the app started. waitFor idles the main looper in a loop, because bus work runs on other threads
 * and reaches the screens only through main-thread messages.
 */
package com.mitavik.mobile.bcr.alljoyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.Settings;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.ContactSaver;
import com.mitavik.mobile.bcr.contacts.model.LabeledItem;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;

import org.alljoyn.bus.InProcessBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Two devices on the in-process bus, each with its AllJoynContext. One JVM holds one
 * AllJoynContext singleton, which both devices' screens and handlers look up: the test builds the
 * receiving device's context beside the app's one (the private constructor, by reflection), lets
 * it connect while it is the process's context, and then gives the app's context the receiving
 * device's server handler, so each side's lookups reach its own half.
 */
@RunWith(RobolectricTestRunner.class)
public class AllJoynTransferTest {

    /**
     * Supplies the application and the card database that saveCard and fields read and write.
     */
    @Rule
    public final CardStoreRule store = new CardStoreRule();

    private Application app;
    /**
     * Device A: the context created by AllJoynContext.createInstance, whose client handler finds
     * and joins hosts.
     */
    private AllJoynContext sender;
    /**
     * Device B: a second context made through the private constructor; only its server handler is
     * used, and it is shared with the sender.
     */
    private AllJoynContext receiver;

    @Before
    public void setUp() throws Exception {
        // AllJoynContext and the bus are static and outlive a Robolectric test: start afresh.
        setStatic(AllJoynContext.class, "_instance", null);
        // Clears sessions and hosts that an earlier test left on the bus, so that getFoundHosts
        // counts only this test's receiver.
        InProcessBus.reset();
        app = store.app;
        // the storage permissions every screen asks for (BCRCheckInitializedActivity)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Reports Wi-Fi as a connected network, so the screens and handlers that check
        // connectivity see the device as online.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Device B, the receiver, with its own ANDROID_ID, connects while it is the process's context.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "b0b");
        // Built by reflection because the constructor is private, which gives a context that is
        // not the singleton.
        Constructor<AllJoynContext> constructor = AllJoynContext.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        receiver = constructor.newInstance(app);
        setStatic(AllJoynContext.class, "_instance", receiver);
        receiver._serverBusHandler.connect();
        // Runs the work that connect posted to the server handler's looper, so the receiver is on
        // the bus before the sender starts looking.
        shadowOf(receiver._serverBusHandler.getLooper()).idle();
        // Device A, the sender: the app's context, as SingletonManager creates it (below Android M).
        setStatic(AllJoynContext.class, "_instance", null);
        // A different ANDROID_ID from the receiver's "b0b", so the two devices are told apart on
        // the bus.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a11");
        sender = AllJoynContext.createInstance(app);
        sender._serverBusHandler = receiver._serverBusHandler;
        sender._clientBusHandler.connect();
        // Exactly one found host, the receiver, is what every test's clickOnItem(0) selects; a
        // second host would make the wait time out after ten seconds.
        waitFor(() -> sender._clientBusHandler._hostStorage.getFoundHosts().size() == 1);
    }

    @After
    public void tearDown() {
        // Resets the bus again so that sessions opened by this test do not carry over into the
        // next one.
        InProcessBus.reset();
    }

    @Test
    public void acceptedCardArrivesInReceiversStoreWithItsFields() throws Exception {
        // many numbers: the card's vCard takes two 16 KiB chunks
        String id = saveCard(700);
        // Selecting the host starts the transfer, which ends with the receiving side starting its
        // prompt activity.
        AllJoynSendActivity send = startSendingTo0(id);
        AllJoynReceiveActivity receive = receivePrompt();
        // Both devices share one application, so the Wi-Fi name shown in the prompt is the same
        // value that getWifiName returns here.
        assertTrue(messageOf(receive, "DIALOG_CONFIRM_RECEIVE").contains(PreferenceUtils.getWifiName(app)));

        click(receive, "DIALOG_CONFIRM_RECEIVE", AlertDialog.BUTTON_POSITIVE);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both screens finish and one notification is posted for the saved card; until all three
        // are true, the loop keeps idling.
        waitFor(() -> send.isFinishing() && receive.isFinishing()
                && shadowOf(notifications).getAllNotifications().size() == 1);
        assertEquals(app.getString(R.string.toast_card_posted), ShadowToast.getTextOfLatestToast());
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's content intent opens the received card, and its CONTACT_ID extra is
        // the id of the card saved on arrival.
        Intent card = shadowOf(done.contentIntent).getSavedIntent();
        String received = card.getStringExtra("com.mitavik.mobile.bcr.CONTACT_ID");
        // The received card is a new card with a new id, yet its data rows (ids excluded) equal
        // the sent card's rows.
        assertNotEquals(id, received);
        assertEquals(fields(id), fields(received));
    }

    @Test
    public void refusalReachesTheSenderAsRejected() throws Exception {
        // A card with no extra numbers, which takes just the name, work phone and company rows.
        AllJoynSendActivity send = startSendingTo0(saveCard(0));
        AllJoynReceiveActivity receive = receivePrompt();

        // The negative button refuses the card, and the sender then shows the rejected toast and
        // finishes.
        click(receive, "DIALOG_CONFIRM_RECEIVE", AlertDialog.BUTTON_NEGATIVE);

        waitFor(send::isFinishing);
        assertEquals(app.getString(R.string.toast_transfer_rejected), ShadowToast.getTextOfLatestToast());
        assertTrue(receive.isFinishing());
    }

    @Test
    public void cancellingTheWaitClosesTheReceiversPrompt() throws Exception {
        AllJoynSendActivity send = startSendingTo0(saveCard(0));
        AllJoynReceiveActivity receive = receivePrompt();

        // Cancelling the sender's waiting dialog ends the session, which also closes the prompt on
        // the receiving side.
        dialog(send, "DIALOG_JOIN_SESSION").getDialog().cancel();

        waitFor(receive::isFinishing);
        assertTrue(send.isFinishing());
    }

    @Test
    public void deviceGoneBeforeTheJoinGivesTheErrorDialog() throws Exception {
        // The device list is built while the receiver is still on the bus, so its entry is in the
        // list when the receiver disconnects.
        AllJoynSendActivity send = showDevices(saveCard(0));
        receiver._serverBusHandler.disconnect();
        shadowOf(receiver._serverBusHandler.getLooper()).idle();

        // Picks the entry for the receiver, which is no longer on the bus, so the join cannot
        // succeed.
        shadowOf((AlertDialog) dialog(send, "DIALOG_SELECT_HOST").getDialog()).clickOnItem(0);

        // dialog returns null until the fragment is added, so the loop waits for the error dialog
        // to appear.
        waitFor(() -> dialog(send, "DIALOG_ERROR") != null);
        assertEquals(app.getString(R.string.dialog_message_error), messageOf(send, "DIALOG_ERROR"));
    }

    @Test
    public void screensOpenedWithoutTheStoragePermissionCloseWithoutACrash() {
        // Both hand over to the permission screen in onCreate and are then destroyed.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup runs onCreate through onResume; without the permission each screen hands over in
        // onCreate and is already finishing when setup returns.
        ActivityController<AllJoynSendActivity> send = Robolectric.buildActivity(AllJoynSendActivity.class,
                new Intent(app, AllJoynSendActivity.class).putExtra("EXTRA_CONTACT_ID", "1")).setup();
        ActivityController<AllJoynReceiveActivity> receive = Robolectric.buildActivity(AllJoynReceiveActivity.class,
                new Intent(app, AllJoynReceiveActivity.class).putExtra("EXTRA_HOST_NAME", "x._A")).setup();
        assertTrue(send.get().isFinishing() && receive.get().isFinishing());

        // Destroying screens that stopped in their permission hand-over must not throw; reaching
        // the end without an exception is the check.
        send.destroy();
        receive.destroy();
    }

    /** The card screen's send: the list of the devices on the bus. */
    private AllJoynSendActivity showDevices(String id) {
        Intent intent = new Intent(app, AllJoynSendActivity.class).putExtra("EXTRA_CONTACT_ID", id);
        // setup runs the activity through resume, by which time the host list dialog is shown.
        AllJoynSendActivity send = Robolectric.buildActivity(AllJoynSendActivity.class, intent).setup().get();
        AlertDialog list = (AlertDialog) dialog(send, "DIALOG_SELECT_HOST").getDialog();
        // the device's Wi-Fi name, read back from its bus name
        assertEquals(PreferenceUtils.getWifiName(app), ((LabeledItem) list.getListView().getAdapter().getItem(0)).getLabel(app));
        return send;
    }

    /** The first (only) device is picked. */
    private AllJoynSendActivity startSendingTo0(String id) {
        AllJoynSendActivity send = showDevices(id);
        // Item 0 is the only host, the receiver that setUp waited for.
        shadowOf((AlertDialog) dialog(send, "DIALOG_SELECT_HOST").getDialog()).clickOnItem(0);
        return send;
    }

    /** The receiving device's prompt, as IncomingHandler starts it. */
    private AllJoynReceiveActivity receivePrompt() throws Exception {
        // A one-element array lets the lambda store the intent it found, because a lambda may
        // capture only effectively final locals.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the loop keeps polling
        // until the receiving side's start is queued.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AllJoynReceiveActivity.class.getName(), started[0].getComponent().getClassName());
        // The prompt is built from that same intent, so it receives the extras the receiving side
        // put in it.
        return Robolectric.buildActivity(AllJoynReceiveActivity.class, started[0]).setup().get();
    }

    private static DialogFragment dialog(Activity activity, String tag) {
        // Returns null when no fragment has the tag, which the error-dialog wait relies on.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static String messageOf(Activity activity, String tag) {
        // Reads the message from the fragment's arguments, not from the dialog's view, so it is
        // the text the screen passed in.
        return dialog(activity, tag).getArguments().getString("com.mitavik.mobile.bcr.KEY_DIALOG_MESSAGE");
    }

    private static void click(Activity activity, String tag, int button) {
        ((AlertDialog) dialog(activity, tag).getDialog()).getButton(button).performClick();
        // Idles the main looper so the listeners and messages posted by the click run before the
        // caller's next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saves a card with a name, a work phone, a company with title, and extraNumbers more phones,
     * and returns the new card's id; for example, 700 gives 703 rows with numbers "+1 555 010" to
     * "+1 555 01699".
     */
    private String saveCard(int extraNumbers) {
        Bundle name = new Bundle();
        name.putString(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.putString(StructuredName.GIVEN_NAME, "Ann");
        name.putString(StructuredName.FAMILY_NAME, "Smith");
        Bundle phone = new Bundle();
        phone.putString(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.putInt(Phone.TYPE, Phone.TYPE_WORK);
        phone.putString(Phone.NUMBER, "+1 555 0100");
        Bundle company = new Bundle();
        company.putString(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
        company.putString(Organization.COMPANY, "Acme");
        company.putString(Organization.TITLE, "Buyer");
        List<Bundle> rows = new ArrayList<Bundle>(Arrays.asList(name, phone, company));
        for (int i = 0; i < extraNumbers; i++) {
            Bundle extension = new Bundle();
            extension.putString(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            extension.putInt(Phone.TYPE, Phone.TYPE_OTHER);
            extension.putString(Phone.NUMBER, "+1 555 01" + i);
            rows.add(extension);
        }
        return new ContactSaver(app).saveContactToCardHolder(rows, null, null,
                "Work", null, null, null, null, 0, 0, -1);
    }

    /** The card's data rows, without the row and card ids. */
    private static List<String> fields(String id) throws Exception {
        List<String> rows = new ArrayList<String>();
        // Each Bundle holds the columns of one data row of the card.
        for (Bundle row : DatabaseManager.getInstance().getContactData(id, true)) {
            List<String> values = new ArrayList<String>();
            for (String key : row.keySet()) {
                // Drops "_id" and every key ending in "contact_id", since those hold ids that
                // differ between the sent card and the received card.
                if (!key.equals("_id") && !key.endsWith("contact_id")) {
                    values.add(key + "=" + row.get(key));
                }
            }
            // Sorting the keys within each row, and then the rows, makes the comparison ignore the
            // order in which keys and rows come back.
            Collections.sort(values);
            rows.add(values.toString());
        }
        Collections.sort(rows);
        return rows;
    }

    /** Runs the main looper until the condition holds; the bus and its handlers run on their own threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds from the first call; the condition is checked before the deadline, so a
        // condition that holds on the last pass still passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Messages that bus threads post to the main thread run only when the looper is idled,
            // so each pass idles it before checking.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails the test with "timed out" after the deadline instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works here because the field is static.
        field.set(null, value);
    }
}
