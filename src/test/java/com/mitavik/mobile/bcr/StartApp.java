package com.mitavik.mobile.bcr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.mitavik.mobile.bcr.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the device would, and writes a PNG of the screen it ends on.
 * Not part of the test suite (its name is not a test's); run it with
 *
 * <pre>mvn -B -o test -Dtest=StartApp [-Dstart.intent=...] [-Dstart.permission=deny] [-Dstart.png=...]</pre>
 *
 * It plays the host's part and no more: Robolectric creates the Application; the storage is
 * mounted; the user grants the storage permission (through ShadowApplication) unless
 * start.permission=deny, in which case a permission request is answered "denied"; the launcher
 * intent is fired (or the one start.intent names: an action, an activity class name, or a URI,
 * which is viewed); each activity that a screen starts is started in turn, until a screen starts
 * none; that screen (with the dialog it shows, if any) is drawn to start.png (default
 * target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Screens started one from the other before the run stops following.
     */
    private static final int MAX_SCREENS = 20;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A device's FileObserver (the card database's) waits quietly for a folder that is not
        // there yet; Robolectric's fails, so the folder is there from the start.
        new File(PathUtils.getApplicationPath()).mkdirs();
        boolean grant = !"deny".equals(System.getProperty("start.permission"));
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        Activity screen = follow(app, startIntent(app, System.getProperty("start.intent")), grant);

        File png = new File(System.getProperty("start.png", "target/start.png"));
        draw(screen, png);
        System.out.println("START ended on " + screen.getClass().getName() + ", drawn to " + png);
    }

    /**
     * The launcher's intent, or the one the given value names.
     */
    public static Intent startIntent(Application app, String value) {
        if (value == null || value.isEmpty()) {
            return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        if (value.contains(":")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(value)).setPackage(app.getPackageName());
        }
        try {
            return new Intent(app, Class.forName(value));
        } catch (ClassNotFoundException notAClass) {
            return new Intent(value).setPackage(app.getPackageName());
        }
    }

    /**
     * Starts the intent's activity and each one started after it; returns the last screen that
     * did not finish (or the last started, if all did).
     */
    public static Activity follow(Application app, Intent intent, boolean grantPermissions) {
        Activity screen = null;
        for (int i = 0; intent != null && i < MAX_SCREENS; i++) {
            Activity started = launch(app, intent);
            if (started == null) {
                break;
            }
            answerPermissionRequest(started, grantPermissions);
            settle();
            if (screen == null || !started.isFinishing()) {
                screen = started;
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
        return screen;
    }

    /**
     * Creates, starts and resumes the activity the intent resolves to in this app; null for an
     * intent that leaves the app (system settings, other apps).
     */
    public static Activity launch(Application app, Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            return null;
        }
        try {
            Class<? extends Activity> type =
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user's answer to a runtime permission request, as the system delivers it.
     */
    private static void answerPermissionRequest(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Runs the main looper until background work (loaders, tasks) has posted its results.
     */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void draw(Activity screen, File png) throws Exception {
        View root = screen.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog is a window of its own, drawn over the screen's middle as the device shows it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f,
                    (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
