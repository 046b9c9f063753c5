/*
 * Drives the app's camera screen under Robolectric with a shadow camera in place. The shadow
 * returns a drawn card as the JPEG and lets the test fire the autofocus callback itself.
 * openCameraOnACard prepares the singletons, the permissions, the preferences and the camera, then
 * starts the screen the way the card list does. Each test presses and clicks the shutter and
 * settles the looper. It then checks whether RecognitionActivity was started with the saved photo.
 * The second test first blocks both photo paths, and checks that the shutter stays usable and that
 * the next shot goes through.
 */
package com.mitavik.mobile.bcr.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.SingletonManager;
import com.mitavik.mobile.bcr.StartApp;
import com.mitavik.mobile.bcr.camera.ShutterButton;
import com.mitavik.mobile.bcr.ui.activity.CameraActivity;
import com.mitavik.mobile.bcr.ui.activity.RecognitionActivity;
import com.mitavik.mobile.bcr.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The app's own camera screen: a shot taken with the shutter goes to recognition.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraCaptureTest.ShadowJpegCamera.class)
public class CameraCaptureTest {

    /** Hands the test's JPEG to the jpeg callback of the 4-argument takePicture the screen calls. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        /**
         * The bytes every takePicture returns, set by openCameraOnACard. The field is static
         * because Robolectric, not the test, creates the shadow instance.
         */
        static byte[] jpeg;
        /**
         * The shadow on which autoFocus was last called. A test uses it to fire the stored focus
         * callback through invokeAutoFocusCallback.
         */
        static ShadowJpegCamera focusing;
        /**
         * The Camera this shadow belongs to, passed to the callbacks as their camera argument.
         */
        @RealObject private Camera real;

        @Override
        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // The call to super keeps the callback, so that invokeAutoFocusCallback can fire it
            // later.
            super.autoFocus(callback);
            focusing = this;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpegCallback) {
            // The camera answers later, on the looper, once takePicture has returned.
            new Handler(Looper.getMainLooper()).post(() -> jpegCallback.onPictureTaken(jpeg, real));
        }
    }

    @Test
    public void shutterShotGoesToRecognition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraActivity camera = openCameraOnACard(app).get();
        ShutterButton shutter = camera.findViewById(R.id.button_shutter);
        camera.onShutterButtonPressed(shutter, true);
        camera.onShutterButtonClick(shutter);
        // Reports that focus succeeded. settle then runs the work posted on the looper, including
        // the JPEG callback.
        ShadowJpegCamera.focusing.invokeAutoFocusCallback(true, ShadowJpegCamera.focusing.real);
        StartApp.settle();

        Intent recognition = shadowOf(app).getNextStartedActivity();
        assertEquals(RecognitionActivity.class.getName(), recognition.getComponent().getClassName());
        Uri saved = recognition.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file behind EXTRA_STREAM holds exactly the bytes the shadow camera returned, so the
        // shot is saved unchanged.
        assertTrue(Arrays.equals(ShadowJpegCamera.jpeg, Files.readAllBytes(new File(saved.getPath()).toPath())));
    }

    @Test
    public void aShotThatCannotBeSavedLeavesTheCameraReadyForTheNextShot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<CameraActivity> controller = openCameraOnACard(app);
        CameraActivity camera = controller.get();
        try {
            // Neither place the photo is written to can take it.
            File external = new File(PathUtils.getTempPhotosPath(), "capture.jpg");
            File internal = camera.getFileStreamPath("capture.jpg");
            // A directory created at each file path stops the photo from being written to either
            // place.
            external.mkdirs();
            internal.mkdirs();
            ShutterButton shutter = camera.findViewById(R.id.button_shutter);
            camera.onShutterButtonPressed(shutter, true);
            camera.onShutterButtonClick(shutter);
            ShadowJpegCamera.focusing.invokeAutoFocusCallback(true, ShadowJpegCamera.focusing.real);
            StartApp.settle();
            // Nothing is started, and the shutter is enabled again after the failed save.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertTrue(shutter.isEnabled());

            // Once there is room again, the next shot goes through.
            external.delete();
            internal.delete();
            // This shot uses press, click and release, and the focus callback is not fired by hand
            // this time.
            camera.onShutterButtonPressed(shutter, true);
            camera.onShutterButtonClick(shutter);
            camera.onShutterButtonPressed(shutter, false);
            StartApp.settle();

            Intent recognition = shadowOf(app).getNextStartedActivity();
            assertEquals(RecognitionActivity.class.getName(), recognition.getComponent().getClassName());
        } finally {
            controller.pause(); // hands the camera back
        }
    }

    /**
     * Opens the camera screen, with storage and camera granted and autocrop off, on a back camera
     * whose shots are a drawn card.
     */
    private static ActivityController<CameraActivity> openCameraOnACard(Application app) throws Exception {
        // The app folder is created before the singletons, as CardStore.open also does.
        new File(PathUtils.getApplicationPath()).mkdirs();
        SingletonManager.getInstance().initialize();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Autocrop is turned off, and both tests then expect RecognitionActivity to be the next
        // screen started.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_use_autocrop), false).commit();
        File card = new File(app.getCacheDir(), "card.jpg");
        ScanFlowTest.drawCard(card, "John Smith");
        // A CameraInfo left at its defaults has facing 0, which is CAMERA_FACING_BACK.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // a back camera
        ShadowJpegCamera.jpeg = Files.readAllBytes(card.toPath());

        // as the card list's camera action starts it
        CameraActivity.startCamera(Robolectric.buildActivity(Activity.class).get());
        return Robolectric.buildActivity(CameraActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
    }
}
