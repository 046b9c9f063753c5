package com.mitavik.mobile.bcr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.mitavik.mobile.bcr.utils.NoSdCard;
import com.mitavik.mobile.bcr.utils.PathUtils;
import com.mitavik.mobile.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;

/**
 * Language data downloads from the stand-in file server, the service started as DownloadActivity
 * starts it. The plain Application runs: BCRApplication waits for SingletonManager (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {
    private static final String STOP = "com.mitavik.mobile.bcr.action.STOP_DOWNLOAD";
    private static final String PROGRESS = "com.mitavik.mobile.bcr.action.DOWNLOAD_PROGRESS";

    private Application app;
    private StandInServer server;
    private byte[] patterns;
    private byte[] chineseJapanese;
    private Intent result;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        File served = new File(app.getCacheDir(), "served");
        // The server reads <folder>/<msdk_version>/<file path>; Korean has these two files.
        File dir = new File(served, app.getString(R.string.msdk_version) + "/patterns");
        // Over 21,474,836 bytes, so 100 times a count of its bytes is past an int.
        patterns = write(new File(dir, "koreanspecific.rom"), 21 << 20);
        chineseJapanese = write(new File(dir, "chinesejapanese.rom"), 5000);
        server = StandInServer.start(8741, served);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result = intent;
            }
        }, new IntentFilter("result"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadLandsInBcrFilesAndResumesAfterStop() throws Exception {
        final DownloadService first = startService("recognition_language.Korean");
        final Intent firstIntent = shadowOf(app).getNextStartedService();
        // Progress makes the user close the screen, and DownloadActivity then broadcasts the stop.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.sendBroadcast(new Intent(STOP).setPackage(context.getPackageName()));
            }
        }, new IntentFilter(PROGRESS));
        handleOnWorkerThread(first, firstIntent);

        String bcrFiles = PathUtils.getBcrFilesPath(app);
        File destination = new File(bcrFiles + "patterns/KoreanSpecific.mp3");
        File partial = new File(PathUtils.getBcrTempFilesPath(app) + "patterns/KoreanSpecific.mp3");
        assertFalse(destination.exists());
        assertTrue(partial.length() > 0 && partial.length() < patterns.length);

        // Marks the kept part: a resumed download appends to it, a new one would overwrite it.
        byte[] mark = new byte[16];
        RandomAccessFile file = new RandomAccessFile(partial, "rw");
        file.write(mark);
        file.close();
        final int[] lowest = { 0 };
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lowest[0] = Math.min(lowest[0], intent.getIntExtra("com.mitavik.mobile.bcr.DOWNLOAD_PROGRESS", 0));
            }
        }, new IntentFilter(PROGRESS));
        DownloadService second = startService("recognition_language.Korean");
        second.onHandleIntent(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
        // the percentage shown never turns negative
        assertEquals(0, lowest[0]);

        byte[] expected = patterns.clone();
        System.arraycopy(mark, 0, expected, 0, mark.length);
        assertArrayEquals(expected, Files.readAllBytes(destination.toPath()));
        assertArrayEquals(chineseJapanese, Files.readAllBytes(new File(bcrFiles + "patterns/ChineseJapanese.mp3").toPath()));
    }

    @Test
    public void stoppingTheServiceEndsTheDownload() throws Exception {
        final DownloadService service = startService("recognition_language.Korean");
        final Intent intent = shadowOf(app).getNextStartedService();
        // DownloadActivity's cancel calls DownloadService.stop, and the system destroys the service
        // while its worker thread is still in the first file.
        final boolean[] destroyed = { false };
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent progress) {
                if (!destroyed[0] && progress.hasExtra("com.mitavik.mobile.bcr.DOWNLOAD_PROGRESS")) {
                    destroyed[0] = true;
                    service.onDestroy();
                }
            }
        }, new IntentFilter(PROGRESS));
        // The round trip carries no progress, so it destroys nothing.
        handleOnWorkerThread(service, intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(destroyed[0]);
        assertFalse(new File(PathUtils.getBcrFilesPath(app) + "patterns/KoreanSpecific.mp3").exists());
        assertNull(result);
    }

    @Test
    public void failureWithoutSdCardIsNamedForTheToast() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // German has no data files to download, which fails like an I/O error.
        startService("recognition_language.German").onHandleIntent(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();

        // DownloadActivity picks its "mount the SD card" toast by this class name.
        assertEquals(NoSdCard.class.getName(), result.getStringExtra("EXCEPTION"));
    }

    /**
     * Runs the service's work on a thread of its own, as the IntentService's worker thread does,
     * while the main looper delivers the broadcasts, until the work ends. One round trip first
     * (the service clears a stop when it starts), so what a receiver does on progress is not held
     * up by first-use class loading.
     */
    private void handleOnWorkerThread(final DownloadService service, final Intent intent)
            throws InterruptedException {
        app.sendBroadcast(new Intent(PROGRESS));
        shadowOf(Looper.getMainLooper()).idle();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onHandleIntent(intent);
            }
        });
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(1);
        }
    }

    /** Starts the service as DownloadActivity does; returns the service the system would create. */
    private DownloadService startService(String languageKey) {
        PendingIntent pendingResult = PendingIntent.getBroadcast(app, 0,
                new Intent("result").putExtra("com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE", languageKey),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        DownloadService.start(app, languageKey, pendingResult);
        return Robolectric.buildService(DownloadService.class).create().get();
    }

    private static byte[] write(File file, int size) throws IOException {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return bytes;
    }
}
