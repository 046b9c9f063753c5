/*
 * Screen that offers to download the data for one recognition language, named by the
 * DOWNLOAD_LANGUAGE extra. The button hands the work to DownloadService along with a pending
 * result, which comes back through onActivityResult with request code 0. While the screen is
 * started, a broadcast receiver shows the percentage progress sent under the DOWNLOAD_PROGRESS
 * action. On success the language is returned to the caller and stored as a true boolean
 * preference under its key. On failure a toast is chosen from the reported exception. Finishing
 * the activity stops the download.
 */
package com.mitavik.mobile.bcr;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitavik.mobile.bcr.sevices.DownloadService;
import com.mitavik.mobile.ocr4.RecognitionLanguage;


import unnamed.LanguageNames;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.SdCardFullException;
import unnamed.SdCardNotMountedException;
import unnamed.Toasts;

public class DownloadActivity extends BCRCheckInitializedActivity {
    private static final String TAG = "DownloadActivity";
    String language;
    ProgressBar progressBar;
    TextView progressText;
    private BroadcastReceiver progressReceiver;

    /**
     * Launches with request code 1 so the caller can recognise the result; LanguageOptionsActivity
     * handles request code 1 this way.
     */
    public static void startForResult(Activity activity, String language) {
        Intent intent = new Intent(activity, DownloadActivity.class);
        intent.putExtra("com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE", language);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Plain launch; nothing is returned to the caller.
     */
    public static void startDownload(Context context, String language) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE", language);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Logger.v(TAG, "onCreate()");
        super.onCreate(bundle);
        // All setup is skipped when isInitialized() is false.
        if (isInitialized()) {
            requestWindowFeature(1);
            getWindow().setFlags(4, 4);
            this.language = getIntent().getStringExtra("com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE");
            // Without a language key there is nothing to download, so the screen closes at once.
            if (this.language == null) {
                Logger.e(TAG, "Failed to initialize activity");
                finish();
                return;
            }
            setContentView(R.layout.download_view);
            TextView textView = (TextView) findViewById(R.id.download_textview);
            String string = getResources().getString(R.string.need_download);
            RecognitionLanguage recognitionLanguage = LanguageNames.fromKey(this, this.language);
            // Fills the need_download format string with the localized language name. The key is
            // mapped to a RecognitionLanguage, and that is mapped to its name resource.
            textView.setText(String.format(string, getResources().getString(LanguageNames.nameResIds.get(recognitionLanguage).intValue())));
            final Button button = (Button) findViewById(R.id.download_button);
            final DownloadActivity downloadActivity = this;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Disabling the button keeps repeated taps from starting more than one
                    // download.
                    button.setEnabled(false);
                    // The pending result carries the language and request code 0, so the service's
                    // reply arrives in onActivityResult below.
                    PendingIntent createPendingResult = downloadActivity.createPendingResult(0, new Intent().putExtra("com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE", downloadActivity.language), 1073741824);
                    DownloadService.startDownload(downloadActivity.getApplicationContext(), downloadActivity.language, createPendingResult);
                }
            });
            this.progressBar = (ProgressBar) findViewById(R.id.download_progress);
            this.progressText = (TextView) findViewById(R.id.download_progress_number);
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        Logger.d(TAG, "onActivityResult");
        switch (i) {
            case 0:
                // A result code of -1 takes the success path: the language goes back to the caller
                // and is saved as true under its own key in the default preferences.
                if (i2 == -1) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE", this.language);
                    setResult(-1, intent2);
                    String str = this.language;
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                    edit.putBoolean(str, true);
                    edit.commit();
                } else {
                    // On the other path, the exception class name is read from the EXCEPTION
                    // extra. An unmounted SD card and a full SD card each get their own message,
                    // and anything else gets the generic download failure message.
                    String stringExtra = intent.getStringExtra("EXCEPTION");
                    if (stringExtra.equals(SdCardNotMountedException.class.getName())) {
                        Toasts.show(this, R.string.toast_mount_sd_card, 1);
                    } else if (stringExtra.equals(SdCardFullException.class.getName())) {
                        Toasts.show(this, R.string.toast_sdcard_is_full, 1);
                    } else {
                        Toasts.show(this, R.string.toast_download_failed, 1);
                    }
                }
                // Both outcomes close the screen.
                finish();
                return;
            default:
                super.onActivityResult(i, i2, intent);
                return;
        }
    }

    @Override
    protected void onStart() {
        Logger.v(TAG, "onStart()");
        super.onStart();
        // A new receiver is created on each start and stays registered until onStop, so progress
        // only updates while the screen is visible.
        this.progressReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                Logger.v(DownloadActivity.TAG, "onReceive(" + intent + ")");
                // The value is a percentage: 42 sets the bar to 42 and shows "42%". A missing
                // extra reads as 0.
                int intExtra = intent.getIntExtra("com.mitavik.mobile.bcr.DOWNLOAD_PROGRESS", 0);
                DownloadActivity.this.progressBar.setProgress(intExtra);
                DownloadActivity.this.progressText.setText(intExtra + "%");
            }
        };
        registerReceiver(this.progressReceiver, new IntentFilter("com.mitavik.mobile.bcr.action.DOWNLOAD_PROGRESS"));
    }

    @Override
    protected void onStop() {
        Logger.v(TAG, "onStop()");
        super.onStop();
        if (this.progressReceiver != null) {
            unregisterReceiver(this.progressReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.v(TAG, "onDestroy()");
        super.onDestroy();
        // A destroy caused by recreation is not finishing and leaves the download running. Only a
        // real finish broadcasts the stop action to this package and stops the service.
        if (isFinishing()) {
            sendBroadcast(new Intent("com.mitavik.mobile.bcr.action.STOP_DOWNLOAD").setPackage(getPackageName()));
            DownloadService.stopDownload(getApplicationContext());
        }
    }
}
