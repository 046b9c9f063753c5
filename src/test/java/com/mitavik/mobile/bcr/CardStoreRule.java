package com.mitavik.mobile.bcr;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.support.v4.content.FileProvider;

import com.mitavik.mobile.bcr.contacts.ContactSaver;
import com.mitavik.mobile.bcr.contentprovider.ContactsTable;
import com.mitavik.mobile.bcr.contentprovider.DatabaseHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the first screen leaves it (SingletonManager initialized, the card store of the
 * app's DatabaseHelper file on external storage), with a fresh card store per test.
 */
public class CardStoreRule extends ExternalResource {

    public Application app;

    @Override
    protected void before() throws Exception {
        start();
    }

    /** The app starts (again): the first screen initializes SingletonManager afresh. */
    private void start() throws Exception {
        // The app's singletons are static and outlive a Robolectric test: start each test afresh.
        for (String name : new String[] {"SingletonManager.sInstance", "ImageTransferContext._instance",
                "rate.RateUsManager.sInstance", "licensing.SecureStorage._instance", "sync.AuthData._instance",
                "sync.SyncData._instance", "contentprovider.DatabaseManager._instance",
                "contentprovider.DatabaseHelper._instance", "contentprovider.SyncDatabaseManager._instance"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName("com.mitavik.mobile.bcr." + name.substring(0, dot))
                    .getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps each authority's roots, and Robolectric's storage folder is new per test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field path = DatabaseHelper.class.getDeclaredField("PATH");
        path.setAccessible(true);
        ((File) path.get(null)).getParentFile().mkdirs();
        app = RuntimeEnvironment.getApplication();
        SingletonManager.createInstance(app).initialize();
    }

    @Override
    protected void after() {
        deleteStore();
    }

    /** The card store's file is deleted. */
    private void deleteStore() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        File file = new File(helper.getWritableDatabase().getPath());
        helper.close();
        SQLiteDatabase.deleteDatabase(file);
    }

    /**
     * The app starts again on an empty card store. (A new start, because the store's file observer
     * closes the open database some time after its file is deleted.)
     */
    public void wipe() throws Exception {
        deleteStore();
        start();
    }

    public String saveCard(String first, String last, String phone, String group, String place,
                           double lat, double lon) {
        Bundle name = new Bundle();
        name.putString(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.putString(StructuredName.GIVEN_NAME, first);
        name.putString(StructuredName.FAMILY_NAME, last);
        Bundle number = new Bundle();
        number.putString(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        number.putInt(Phone.TYPE, Phone.TYPE_MOBILE);
        number.putString(Phone.NUMBER, phone);
        List<Bundle> data = Arrays.asList(name, number);
        return new ContactSaver(app).saveContactToCardHolder(data, null, null, group, null, null, place,
                null, lat, lon, -1);
    }

    /** The id of the visible card with this display name, or null. */
    public String idOf(String displayName) {
        try (Cursor cursor = app.getContentResolver().query(ContactsTable.getContentUri(app),
                new String[] {"_id"}, "display_name=? AND is_delete=0", new String[] {displayName}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public String column(String id, String column) {
        try (Cursor cursor = app.getContentResolver().query(ContactsTable.getContentUri(app),
                new String[] {column}, "_id=?", new String[] {id}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    /** A pending result whose sending is seen as a broadcast (see {@link #lastResult}). */
    public PendingIntent pendingResult() {
        return PendingIntent.getBroadcast(app, 0, new Intent("test.RESULT"),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
    }

    public Intent lastResult() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }
}
