/*
 * Runs SyncService passes against a StandInServer holding one account, with Robolectric's
 * connectivity set to a connected Wi-Fi network and the server URL stored in default preferences
 * under "key_sync_server_url". CardStoreRule provides the application and an empty card store for
 * each test. A test saves cards through ContactSaver, logs in with AuthData, and runPass takes the
 * service intent recorded by SyncService.start and runs onHandleIntent synchronously. Outcomes are
 * read back with content resolver queries on ContactsTable and PhotosTable and by asking the
 * server for its card ids and JSON. Other tests drive a refresh of CustomContactsActivity while a
 * pass is running, while offline, or with an address that cannot be reached, and check the toast
 * or dialog it shows.
 */
package com.mitavik.mobile.bcr.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.StartApp;
import com.mitavik.mobile.bcr.cardholder.CustomContactsActivity;
import com.mitavik.mobile.bcr.contacts.ContactSaver;
import com.mitavik.mobile.bcr.contentprovider.ContactsTable;
import com.mitavik.mobile.bcr.contentprovider.DatabaseHelper;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.contentprovider.PhotosTable;
import com.mitavik.mobile.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * One sync pass of SyncService against the stand-in server, with the card store of the app's
 * own DatabaseHelper file on (Robolectric's) external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    /**
     * These credentials both create the server account and log in, so StandInServer.token(EMAIL,
     * PASSWORD) gives the token the server accepts.
     */
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret";

    private Application app;
    private StandInServer server;

    /** The app starts afresh on an empty card store, and its file is deleted after the test. */
    @Rule
    public final CardStoreRule store = new CardStoreRule();

    @Before
    public void setUp() throws Exception {
        app = store.app;
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity checks report a connected Wi-Fi network; the offline test clears this
        // again.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server = StandInServer.start(0);
        server.addAccount(EMAIL, PASSWORD);
        // commit writes the preference before returning, so the service reads the server's address
        // when it runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_sync_server_url", server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void passUploadsSavedCardAndDownloadsAnotherDevicesCardWithImage() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64 by 40 JPEG built with ImageIO; its width of 64 is checked again after the pass
        // decodes it on the device side.
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] image = jpeg.toByteArray();
        // Posted as another device of the same account: first the card data, then its image in a
        // separate changeset keyed by the same CardId.
        otherDevicePost("UploadCardChangeset",
                "{\"CardChangeset\":[{\"CardId\":\"other-1\",\"CategoryName\":\"Clients\",\"FirstName\":\"Bob\",\"LastName\":\"Brown\"}]}");
        otherDevicePost("UploadCardImageChangeset", "{\"CardImageChangeset\":[{\"CardId\":\"other-1\","
                + "\"CardImageData\":\"" + android.util.Base64.encodeToString(image, android.util.Base64.NO_WRAP) + "\"}]}");
        String id = saveCard("Ann", "Smith");

        AuthData.getInstance().logIn(app, EMAIL, PASSWORD);
        runPass();

        // card_id is read after the pass and must be among the card ids the server holds for the
        // account.
        String cardId = column(id, "card_id");
        assertTrue(server.cardIds(EMAIL).contains(cardId));
        assertTrue(server.cardJson(EMAIL, cardId).contains("\"FirstName\":\"Ann\""));
        // The other device's card is found locally by its server CardId, and its name, photo and
        // status are then checked.
        String otherId = idOf("other-1");
        assertEquals("Bob Brown", column(otherId, "display_name"));
        byte[] photo = photoOf(otherId);
        assertEquals(64, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
        assertEquals("ACTUAL", column(otherId, "status"));
        // After a completed pass the sync timestamp is positive and the progress has gone back to
        // -1.
        assertTrue(SyncData.getInstance().getDataTs() > 0);
        assertEquals(-1, SyncService.getProgress());
    }

    @Test
    public void deletedCardReachesServerAsDeleted() throws Exception {
        String id = saveCard("Ann", "Smith");
        AuthData.getInstance().logIn(app, EMAIL, PASSWORD);
        runPass();
        String cardId = column(id, "card_id");

        // Deleted locally after the first pass has already given the card a card_id, so the second
        // pass must report that id.
        DatabaseManager.getInstance().deleteContacts(Collections.singletonList(id));
        runPass();

        assertEquals(Collections.singletonList(cardId), server.deletedCardIds(EMAIL));
        // After the pass no local row keeps that card_id.
        assertEquals(null, idOf(cardId));
    }

    @Test
    public void newEmptyDatabaseGetsEveryCardBackOnTheNextPass() throws Exception {
        String id = saveCard("Ann", "Smith");
        AuthData.getInstance().logIn(app, EMAIL, PASSWORD);
        runPass();
        String cardId = column(id, "card_id");

        // The card file is lost (storage wiped): the card list opens a new, empty one.
        DatabaseHelper helper = DatabaseHelper.getInstance();
        // The path is taken from the open database before the file is deleted underneath it.
        File file = new File(helper.getWritableDatabase().getPath());
        SQLiteDatabase.deleteDatabase(file);
        // The helper's file observer drops the open connection on its own thread: wait for it.
        Field open = android.database.sqlite.SQLiteOpenHelper.class.getDeclaredField("mDatabase");
        open.setAccessible(true);
        for (int i = 0; i < 100 && open.get(helper) != null; i++) {
            Thread.sleep(100);
        }
        // Closing the helper makes the next query go through a newly created, empty database,
        // which idOf then confirms holds nothing.
        helper.close();
        assertEquals(null, idOf(cardId));
        // SyncService.start records the intent that runPass consumes.
        SyncService.start(app);
        runPass();

        assertNotNull(idOf(cardId));
    }

    @Test
    public void refusedTokenLogsOutAndSchedulesRetry() throws Exception {
        saveCard("Ann", "Smith");
        // The server refuses this password, so the pass is turned away.
        AuthData.getInstance().logIn(app, EMAIL, "wrong password");
        runPass();

        assertFalse(AuthData.getInstance().isLogIn());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A retry alarm must have been scheduled.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // Nothing reached the server, because the pass was refused.
        assertTrue(server.cardIds(EMAIL).isEmpty());
    }

    @Test
    public void pullingTheCardListWhileAPassRunsShowsNoError() throws Exception {
        AuthData.getInstance().logIn(app, EMAIL, PASSWORD);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomContactsActivity list = (CustomContactsActivity) StartApp.follow(app, StartApp.startIntent(app, null), true);
        // Built but never run: updateProgress marks a pass as running, and finishSync(200) ends it
        // after the refresh has been handled.
        SyncService pass = Robolectric.buildService(SyncService.class).create().get();
        pass.updateProgress(15, "test: ");
        // Resetting drops any dialog shown while the list opened, so the final assert only sees
        // one caused by the refresh.
        ShadowAlertDialog.reset();

        list.onRefresh();
        StartApp.settle();
        pass.finishSync(200);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pullingTheCardListOfflineSaysToConnect() {
        AuthData.getInstance().logIn(app, EMAIL, PASSWORD);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomContactsActivity list = (CustomContactsActivity) StartApp.follow(app, StartApp.startIntent(app, null), true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        list.onRefresh();

        assertTrue(ShadowToast.getTextOfLatestToast().contains("connect to the Internet"));
    }

    @Test
    public void aManualSyncThatCannotReachTheServerSaysSo() throws Exception {
        AuthData.getInstance().logIn(app, EMAIL, PASSWORD);
        Intent intent = new Intent(app, SyncService.class);
        SyncService service = Robolectric.buildService(SyncService.class, intent).create().get();
        // the card list binds to this service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), service.onBind(intent));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomContactsActivity list = (CustomContactsActivity) StartApp.follow(app, StartApp.startIntent(app, null), true);
        // Loopback port 1 is set after the list has opened, so the refresh's pass fails to
        // connect.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_sync_server_url", "http://127.0.0.1:1").commit();

        list.onRefresh();
        // The pass is run by hand after the refresh asked for it, and StartApp.settle lets the
        // list show its dialog.
        service.onHandleIntent(intent);
        StartApp.settle();

        assertEquals(app.getString(com.mitavik.mobile.bcr.R.string.error_net),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Runs the pass that the last SyncService.start asked for, as the system would. */
    private void runPass() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Fails with this message when no service start was recorded.
        assertNotNull("no sync was started", intent);
        SyncService service = Robolectric.buildService(SyncService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    private String saveCard(String first, String last) {
        Bundle name = new Bundle();
        name.putString(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.putString(StructuredName.GIVEN_NAME, first);
        name.putString(StructuredName.FAMILY_NAME, last);
        // Returns the local _id of the saved card, which column and the tests use afterwards.
        return new ContactSaver(app).saveContactToCardHolder(Arrays.asList(name), null, null, "Work",
                null, null, null, null, 0, 0, -1);
    }

    private String column(String id, String column) {
        try (Cursor cursor = app.getContentResolver().query(ContactsTable.getContentUri(app),
                new String[] {column}, "_id=?", new String[] {id}, null)) {
            // Fails when no row has this _id.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    private byte[] photoOf(String id) {
        try (Cursor cursor = app.getContentResolver().query(PhotosTable.getContentUri(app),
                new String[] {"value"}, "contact_id=?", new String[] {id}, null)) {
            // Exactly one photo row must belong to the card.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getBlob(0);
        }
    }

    /** What another device of the same account sends. */
    private void otherDevicePost(String call, String json) throws Exception {
        // Account calls use the path /api/Bcr/ followed by the call name.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/api/Bcr/" + call).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The header is the scheme prefix followed by the token that StandInServer derives from
        // the same credentials.
        connection.setRequestProperty("Authorization", StandInServer.BCR_AUTH_SCHEME + StandInServer.token(EMAIL, PASSWORD));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // A refused post fails the test here, before any pass runs.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private String idOf(String cardId) {
        try (Cursor cursor = app.getContentResolver().query(ContactsTable.getContentUri(app),
                new String[] {"_id"}, "card_id=?", new String[] {cardId}, null)) {
            // null means no local card has this card_id; tests use it to prove a card is absent.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
