/*
 * Tests RecognitionService on PNG card images drawn by CardPictures and written to the app's own
 * directories. Each run registers a receiver for the "recognition result" broadcast, starts the
 * service through RecognitionService.start with a one-shot PendingIntent, takes the recorded
 * service intent and runs onHandleIntent directly, then idles the main looper so the result is
 * delivered. Contact rows come back as Bundles in the BUSINESS_CARD_BUNDLES extra, each tagged
 * with its Data.MIMETYPE. The engine is initialised before every test, after the application
 * directory has been created. Further tests cover cancelling through the STOP_RECOGNITION
 * broadcast, keeping a user's own image file, and spilling organization lines beyond the row limit
 * into notes.
 */
package com.mitavik.mobile.bcr.sevices.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import com.mitavik.mobile.bcr.CardPictures;
import com.mitavik.mobile.bcr.SingletonManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognitionServiceTest {

    @Before
    public void initializeEngine() {
        // As the first screen does on start: creates the engine over the assets and BcrFiles.
        new File(com.mitavik.mobile.bcr.utils.PathUtils.getApplicationPath()).mkdirs(); // as an earlier run left it
        // The directory is created first, and only then is the engine initialised over it.
        SingletonManager.getInstance().initialize();
    }

    @Test
    public void cardImageGivesContactDataRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri imageUri = drawCard(new File(app.getCacheDir(), "card.png"),
                "John Smith", "Acme Corporation", "Tel: +1 555 123 4567", "john.smith@acme.com", "www.acme.com");

        // The extra is read from the broadcast captured by recognise; the test fails with an
        // exception if no result arrived.
        ArrayList<Bundle> rows = recognise(app, imageUri).getParcelableArrayListExtra("com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES");
        Map<String, String> values = new HashMap<String, String>();
        for (Bundle row : rows) {
            for (String key : row.keySet()) {
                // Rows are flattened into "mimetype/column" keys, for example
                // Phone.CONTENT_ITEM_TYPE + "/" + Phone.NUMBER, so a later row of the same kind
                // overwrites an earlier one and only one value per kind and column is checked.
                values.put(row.getString(Data.MIMETYPE) + "/" + key, String.valueOf(row.get(key)));
            }
        }
        assertEquals("John", values.get(StructuredName.CONTENT_ITEM_TYPE + "/" + StructuredName.GIVEN_NAME));
        assertEquals("Smith", values.get(StructuredName.CONTENT_ITEM_TYPE + "/" + StructuredName.FAMILY_NAME));
        assertEquals("Acme Corporation", values.get(Organization.CONTENT_ITEM_TYPE + "/" + Organization.COMPANY));
        assertEquals("+1 555 123 4567", values.get(Phone.CONTENT_ITEM_TYPE + "/" + Phone.NUMBER));
        assertEquals("john.smith@acme.com", values.get(Email.CONTENT_ITEM_TYPE + "/" + Email.ADDRESS));
        assertEquals("www.acme.com", values.get(Website.CONTENT_ITEM_TYPE + "/" + Website.URL));
    }

    @Test
    public void stopRecognitionCancelsWithoutResult() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Uri imageUri = drawCard(new File(app.getCacheDir(), "card.png"), "John Smith", "www.acme.com");
        // The result receiver is registered before the start, so a result sent despite the cancel
        // would still be caught.
        Intent[] result = resultReceiver(app);
        // Progress makes the user cancel, as RecognitionActivity.stopRecognition() does.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each progress broadcast answers with a stop broadcast limited to this package,
                // so the cancel arrives while the service is still working.
                app.sendBroadcast(new Intent("com.mitavik.mobile.bcr.action.STOP_RECOGNITION").setPackage(app.getPackageName()));
            }
        }, new IntentFilter("com.mitavik.mobile.bcr.action.RECOGNITION_PROGRESS"));
        // This pending intent carries no image extra, because only the absence of a result is
        // checked.
        RecognitionService.start(app, imageUri, PendingIntent.getBroadcast(app, 1, new Intent("recognition result"),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE), false);
        final Intent started = shadowOf(app).getNextStartedService();
        final RecognitionService service = Robolectric.buildService(RecognitionService.class, started).create().get();
        // The service runs on its own thread so the main looper can be idled meanwhile. Run on the
        // test thread, the progress and stop broadcasts would only be delivered after the work had
        // ended.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onHandleIntent(started);
            }
        });
        worker.start();
        // join(1) waits at most a millisecond per round, so idling the looper and checking the
        // worker alternate until the service returns.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(1);
        }
        // One last idle delivers anything posted as the service ended, so a late result is still
        // seen before the assert.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(result[0]);
    }

    @Test
    public void recognitionLeavesTheUsersOwnImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an image shared from another app, recognised where it lies
        File photo = new File(app.getFilesDir(), "photo.png");
        Uri imageUri = drawCard(photo, "John Smith", "www.acme.com");

        recognise(app, imageUri);

        assertTrue(photo.exists());
    }

    @Test
    public void organizationPastTheRowLimitIsKeptAsNotes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // three companies and a job title; a contact takes two organization rows
        Uri imageUri = drawCard(new File(app.getCacheDir(), "card.png"),
                "John Smith", "Acme Corporation", "Beta Limited", "Gamma Company", "Sales Manager");

        ArrayList<String> notes = new ArrayList<String>();
        // Only note rows are collected, in the order the service returned them.
        for (Bundle row : recognise(app, imageUri).<Bundle>getParcelableArrayListExtra("com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES")) {
            if (Note.CONTENT_ITEM_TYPE.equals(row.getString(Data.MIMETYPE))) {
                notes.add(String.valueOf(row.get(Note.NOTE)));
            }
        }
        // Of the three companies and the title, the first two companies fill the organization rows
        // and the last two lines become notes, in card order.
        assertEquals("[Gamma Company, Sales Manager]", notes.toString());
    }

    /** Keeps the "recognition result" broadcast in the returned array's only slot. */
    private static Intent[] resultReceiver(Application app) {
        // A one-element array lets the anonymous receiver hand its result back, since a captured
        // local cannot be reassigned.
        final Intent[] result = new Intent[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent;
            }
        }, new IntentFilter("recognition result"));
        return result;
    }

    /**
     * Starts the service as RecognitionActivity does (a one-shot pending result carrying the image
     * URI), runs it and returns the result broadcast, or null when none came.
     */
    private static Intent recognise(Application app, Uri imageUri) {
        Intent[] result = resultReceiver(app);
        // Request code 1 and FLAG_ONE_SHOT make this a single-use result; FLAG_MUTABLE allows
        // extras to be filled in when it is sent.
        PendingIntent pendingResult = PendingIntent.getBroadcast(app, 1,
                new Intent("recognition result").putExtra(Intent.EXTRA_STREAM, imageUri),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        RecognitionService.start(app, imageUri, pendingResult, false);
        Intent started = shadowOf(app).getNextStartedService();
        // The service is built from the recorded intent and run synchronously on the test thread.
        Robolectric.buildService(RecognitionService.class, started).create().get().onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null when no result broadcast was delivered by the idle above.
        return result[0];
    }

    private static Uri drawCard(File file, String... lines) throws Exception {
        Bitmap card = CardPictures.draw(lines);
        FileOutputStream out = new FileOutputStream(file);
        // For PNG the quality argument is ignored, because PNG compression is lossless.
        card.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }
}
