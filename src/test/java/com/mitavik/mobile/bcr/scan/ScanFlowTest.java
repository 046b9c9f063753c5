/*
 * Drives the scan screens end to end under Robolectric. A card picture is drawn to a JPEG and
 * handed to RecognitionActivity as the gallery or camera would hand it, and the crop screen is
 * answered. The started RecognitionService is then run by hand so the screen it opens next can be
 * checked. The tests read intents off the application's queues of started activities and services,
 * where each getNextStartedActivity call consumes one entry, so the order of those calls matters.
 * setUp prepares the application directory, the singleton and the storage permission before any
 * screen is built.
 */
package com.mitavik.mobile.bcr.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;

import com.mitavik.mobile.bcr.CardPictures;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.SingletonManager;
import com.mitavik.mobile.bcr.StartApp;
import com.mitavik.mobile.bcr.manual_crop.ui.crop.CropImageActivity;
import com.mitavik.mobile.bcr.sevices.recognition.RecognitionService;
import com.mitavik.mobile.bcr.testing.ShadowPendingResultActivity;
import com.mitavik.mobile.bcr.ui.activity.OpenGalleryActivity;
import com.mitavik.mobile.bcr.ui.activity.OpenSystemCameraActivity;
import com.mitavik.mobile.bcr.ui.activity.RecognitionActivity;
import com.mitavik.mobile.bcr.utils.PathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import unnamed.EditContactActivity;

/**
 * The scan flow: an image goes through recognition to the edit screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPendingResultActivity.class)
public class ScanFlowTest {

    /**
     * The Robolectric application, whose shadow holds the queues of started activities and
     * services that every test reads from.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // mkdirs creates any missing parents and only returns false when the directory is already
        // there, so repeating it before each test changes nothing.
        new File(PathUtils.getApplicationPath()).mkdirs();
        // Done here so that it comes before every activity and service the tests build.
        SingletonManager.getInstance().initialize();
        // Granted on the shadow application, so permission checks in the flows see the write
        // permission as held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void recognisedCardOpensTheEditScreenWithItsFields() throws Exception {
        // two cards in a row, each in the one file that every gallery pick is copied to
        for (String[] lines : new String[][] {{"John Smith", "john.smith@acme.com"}, {"Anna Berg", "anna.berg@nordic.com"}}) {
            // Both cards are written to the same file, so the second pass overwrites the first
            // picture. Finding the second card's own email then shows that nothing of the first
            // card is reused.
            Uri card = drawCard(new File(app.getCacheDir(), "gallery.jpg"), lines);
            // as OpenGalleryActivity starts it
            openRecognition(card, true);
            Intent service = shadowOf(app).getNextStartedService();
            // The service is not run by the framework here. Its intent is taken off the queue and
            // onHandleIntent is called directly on the test thread, so recognition is done when
            // this line returns.
            Robolectric.buildService(RecognitionService.class, service).create().get().onHandleIntent(service);
            StartApp.settle();

            Intent edit = shadowOf(app).getNextStartedActivity();
            // The intent is resolved through the package manager rather than read from
            // getComponent, so the check holds whether it names a class or only an action.
            assertEquals(EditContactActivity.class.getName(), app.getPackageManager().resolveActivity(edit, 0).activityInfo.name);
            ArrayList<String> emails = new ArrayList<>();
            // Each bundle is one contact data row tagged by its MIMETYPE, and only the email rows
            // are collected.
            for (Bundle row : edit.<Bundle>getParcelableArrayListExtra("com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES")) {
                if (Email.CONTENT_ITEM_TYPE.equals(row.getString(Data.MIMETYPE))) {
                    emails.add(String.valueOf(row.get(Email.ADDRESS)));
                }
            }
            assertEquals("[" + lines[1] + "]", emails.toString());
        }
    }

    @Test
    public void aPhotoTakenAfterACancelledRecognitionIsShownAsItself() throws Exception {
        // The previous pass's screen, null on the first pass so nothing is cancelled before a
        // first photo exists.
        RecognitionActivity recognition = null;
        // the camera writes every photo to one file; the first photo's recognition is cancelled
        for (String[] lines : new String[][] {{"John Smith"}, {"Anna Berg", "anna.berg@nordic.com"}}) {
            if (recognition != null) {
                // Cancelling starts one activity, which is taken off the queue so that
                // openRecognition reads its own start and not this one.
                recognition.findViewById(R.id.cancelButton).performClick();
                // the camera it goes back to
                shadowOf(app).getNextStartedActivity();
            }
            // Same file as the first photo, so its bytes replace the cancelled card's before the
            // second screen opens.
            Uri photo = drawCard(new File(app.getCacheDir(), "capture.jpg"), lines);
            // as the camera starts it
            recognition = openRecognition(photo, false);
        }
        // the screen shows the second card, not the first
        assertEquals(CardPictures.draw("Anna Berg", "anna.berg@nordic.com").getHeight(), recognition.previewBitmap.getHeight());
    }

    @Test
    public void aChosenLanguageWithoutItsDataIsNamedInTheDialog() throws Exception {
        // Storage is reported as mounted before the screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // commit writes synchronously, so the Korean flag is stored before the recognition screen
        // reads its preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("recognition_language.Korean", true).commit();
        Uri card = drawCard(new File(app.getCacheDir(), "card.jpg"), "John Smith");
        RecognitionActivity recognition = openRecognition(card, true);

        // Robolectric's showDialog asks onCreateDialog(id) alone; the device asks (id, args), as here
        AlertDialog dialog = (AlertDialog) recognition.onCreateDialog(shadowOf(recognition).getLastShownDialogId(), null);
        // The message must name the language enabled above.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Korean"));
    }

    @Test
    public void recreatedRecognitionScreenDoesNotOpenTheCropScreenAgain() throws Exception {
        Uri card = drawCard(new File(app.getCacheDir(), "card.jpg"), "John Smith");
        // The throwaway activity only serves to build the start intent, which lands on the
        // application's queue and is read on the next line.
        RecognitionActivity.start(Robolectric.buildActivity(Activity.class).get(), card, true);
        ActivityController<RecognitionActivity> recognition = Robolectric.buildActivity(RecognitionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // On first setup the screen opens the crop screen from its own activity.
        assertEquals(CropImageActivity.class.getName(),
                shadowOf(recognition.get()).getNextStartedActivity().getComponent().getClassName());

        // e.g. turned while the crop screen is open; its result comes to the new instance
        recognition.recreate();

        // After recreate, recognition.get() is the new instance, and its queue must hold no start:
        // the crop screen is not opened a second time.
        assertNull(shadowOf(recognition.get()).getNextStartedActivity());
    }

    @Test
    public void imagePickedInTheGalleryGoesToRecognition() throws Exception {
        Uri picked = drawCard(new File(app.getCacheDir(), "picked.jpg"), "John Smith");
        // Starts the gallery screen the same way RecognitionActivity is started, through a
        // throwaway activity and the application's queue.
        OpenGalleryActivity.start(Robolectric.buildActivity(Activity.class).get());
        Activity gallery = Robolectric.buildActivity(OpenGalleryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Hands back the picked file's URI as the gallery app would return it.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Intent recognition = shadowOf(app).getNextStartedActivity();
        assertEquals(RecognitionActivity.class.getName(), recognition.getComponent().getClassName());
        // Only checks that EXTRA_STREAM points at a file that has bytes, not that it equals the
        // picked URI.
        assertTrue(new File(recognition.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).length() > 0);
        // The gallery screen finishes itself once it has handed the image on.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void systemCameraPhotoGoesToRecognition() throws Exception {
        // as the card list's camera action starts it
        OpenSystemCameraActivity.startCamera(Robolectric.buildActivity(Activity.class).get());
        Activity camera = Robolectric.buildActivity(OpenSystemCameraActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes its photo where it was asked to
        File photo = new File(app.getCacheDir(), "photo.jpg");
        drawCard(photo, "John Smith");
        // The photo is written through the content resolver to the URI the capture intent carries,
        // as a camera app would write it.
        OutputStream out = app.getContentResolver().openOutputStream(
                capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        out.write(Files.readAllBytes(photo.toPath()));
        out.close();

        // A null result intent, since the camera reports only the result code and the photo's
        // place is known from the request.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        Intent recognition = shadowOf(app).getNextStartedActivity();
        assertEquals(RecognitionActivity.class.getName(), recognition.getComponent().getClassName());
        // Unlike a gallery pick, the camera's own output URI is passed to recognition unchanged.
        assertEquals(capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                recognition.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Starts recognition of the image as the gallery or the camera starts it; the crop screen
     * answers with no crop.
     */
    private RecognitionActivity openRecognition(Uri image, boolean fromGallery) {
        // Builds the start intent on a throwaway activity, then the screen is set up from the
        // intent taken off the application's queue.
        RecognitionActivity.start(Robolectric.buildActivity(Activity.class).get(), image, fromGallery);
        RecognitionActivity recognition = Robolectric.buildActivity(RecognitionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The screen's first started activity is its crop request. Answering it with RESULT_OK and
        // an empty intent lets recognition go on.
        shadowOf(recognition).receiveResult(shadowOf(recognition).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        StartApp.settle();
        return recognition;
    }

    /**
     * Draws the lines as a card, writes it as a quality-95 JPEG and returns a file URI.
     * FileOutputStream truncates, so an existing file is fully replaced.
     */
    static Uri drawCard(File file, String... lines) throws Exception {
        Bitmap card = CardPictures.draw(lines);
        FileOutputStream out = new FileOutputStream(file);
        card.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return Uri.fromFile(file);
    }
}
