package com.mitavik.mobile.bcr.contentprovider;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import com.mitavik.mobile.bcr.contacts.ContactSaver;
import com.mitavik.mobile.bcr.licensing.SecureStorage;
import com.mitavik.mobile.bcr.sync.AuthData;
import com.mitavik.mobile.bcr.utils.PathUtils;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Test support: a fresh card store per test (the helper and the manager are process singletons,
 * which outlive a Robolectric test), and card data rows as recognition produces them.
 */
public final class CardStore {

    private CardStore() {
    }

    /**
     * Drops the singletons of an earlier test and the database file, then creates those that the
     * card store uses as SingletonManager.initialize does.
     */
    public static DatabaseManager open(Context context) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        close();
        // Robolectric's FileObserver, unlike the device's, fails on a folder that is not there.
        new File(PathUtils.getApplicationPath()).mkdirs();
        DatabaseManager manager = DatabaseManager.createInstance(context);
        DatabaseHelper.createInstance(context);
        // a card change asks for a sync, which asks the account
        SecureStorage.createInstance(context);
        AuthData.createInstance();
        return manager;
    }

    public static void close() throws Exception {
        DatabaseHelper helper = (DatabaseHelper) reset(DatabaseHelper.class);
        if (helper != null) {
            helper.close();
        }
        reset(DatabaseManager.class);
        Field path = DatabaseHelper.class.getDeclaredField("PATH");
        path.setAccessible(true);
        File file = (File) path.get(null);
        file.delete();
        new File(file.getPath() + "-journal").delete();
    }

    private static Object reset(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("_instance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /**
     * The rows of one card, keyed as RecognitionService fills them.
     */
    public static ArrayList<Bundle> card(String given, String family, String company, String phone) {
        ArrayList<Bundle> rows = new ArrayList<Bundle>();
        Bundle name = row(StructuredName.CONTENT_ITEM_TYPE);
        name.putCharSequence(StructuredName.GIVEN_NAME, given);
        name.putCharSequence(StructuredName.FAMILY_NAME, family);
        rows.add(name);
        Bundle organization = row(Organization.CONTENT_ITEM_TYPE);
        organization.putBoolean(Data.IS_PRIMARY, true);
        organization.putInt(Organization.TYPE, Organization.TYPE_WORK);
        organization.putCharSequence(Organization.COMPANY, company);
        organization.putCharSequence(Organization.TITLE, "Engineer");
        rows.add(organization);
        Bundle phoneRow = row(Phone.CONTENT_ITEM_TYPE);
        phoneRow.putBoolean(Data.IS_PRIMARY, true);
        phoneRow.putCharSequence(Phone.NUMBER, phone);
        phoneRow.putInt(Phone.TYPE, Phone.TYPE_WORK);
        rows.add(phoneRow);
        Bundle email = row(Email.CONTENT_ITEM_TYPE);
        email.putBoolean(Data.IS_PRIMARY, true);
        email.putCharSequence(Email.ADDRESS, given.toLowerCase() + "@example.com");
        email.putInt(Email.TYPE, Email.TYPE_WORK);
        rows.add(email);
        Bundle website = row(Website.CONTENT_ITEM_TYPE);
        website.putBoolean(Data.IS_PRIMARY, true);
        website.putCharSequence(Website.URL, "www.example.com");
        website.putInt(Website.TYPE, Website.TYPE_WORK);
        rows.add(website);
        Bundle address = row(StructuredPostal.CONTENT_ITEM_TYPE);
        address.putBoolean(Data.IS_PRIMARY, true);
        address.putInt(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
        address.putCharSequence(StructuredPostal.STREET, "1 Main Street");
        address.putCharSequence(StructuredPostal.CITY, "Springfield");
        rows.add(address);
        return rows;
    }

    private static Bundle row(String mimetype) {
        Bundle bundle = new Bundle();
        bundle.putString(Data.MIMETYPE, mimetype);
        return bundle;
    }

    /**
     * Saves a new card into the given group as the editor's save does (no image, save mode 0).
     */
    public static String save(Context context, ArrayList<Bundle> rows, String groupName) {
        return new ContactSaver(context).saveContactToCardHolder(rows, null, null, groupName, null,
                null, null, null, 0.0, 0.0, 0);
    }
}
