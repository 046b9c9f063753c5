/*
 * Runs a restore through BackupService against a backup file whose database version is set to 4.
 * The test checks that the service reports an SQLiteException and that the card stored beforehand
 * is still found. The file is made at the backup path before the service is started. The started
 * intent is then taken off the application's queue and handled on the test thread.
 */
package com.mitavik.mobile.bcr.sevices;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.utils.PathUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A refused restore through BackupService, started as BackupActivity starts it (the restore that
 * succeeds runs through the screen in cardholder.BackupActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

    @Rule
    public final CardStoreRule store = new CardStoreRule();

    @Test
    public void backupOfANewerSchemaIsRefused() throws Exception {
        store.saveCard("Ann", "Smith", "+1 555 0100", "Clients", null, 0, 0);
        PathUtils.createBcrBackupFilesDir();
        // The backup file holds no tables; only its version is set below.
        SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(PathUtils.getBcrBackupFilesPath() + "backup.sqlite", null);
        newer.setVersion(4);
        newer.close();

        BackupService.startOperation(store.app.getApplicationContext(), "com.mitavik.mobile.bcr.RESTORE", store.pendingResult());
        Intent intent = shadowOf(store.app).getNextStartedService();
        Robolectric.buildService(BackupService.class, intent).create().get().onHandleIntent(intent);

        // The service passes the failure back as a serialized extra of the result the rule
        // captured.
        assertTrue(store.lastResult().getSerializableExtra("com.mitavik.mobile.bcr.EXCEPTION") instanceof SQLiteException);
        // The card saved before the restore is still in the store after the refusal.
        assertNotNull(store.idOf("Ann Smith"));
    }
}
