/*
 * Downloads one recognition language, shows progress and hands the outcome back to whoever started
 * the screen. The language code comes in as an intent extra; without it the activity finishes at
 * once. The button starts DownloadService with a PendingIntent from createPendingResult, so the
 * service's outcome comes back through onActivityResult with request code 0. On success the screen
 * returns the code as its result and stores a true flag under that code in default shared
 * preferences. On failure it shows a toast chosen by the exception name. Progress arrives as
 * broadcasts through a receiver that lives from onStart to onStop.
 */
package com.mitavik.mobile.bcr.ui.activity;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.DownloadService;
import com.mitavik.mobile.bcr.ServiceHelper;
import com.mitavik.mobile.bcr.utils.LanguageUtils;
import com.mitavik.mobile.bcr.utils.NoSdCard;
import com.mitavik.mobile.bcr.utils.NotEnoughScapeException;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import com.mitavik.mobile.bcr.log.Logger;

public class DownloadActivity extends BCRCheckInitializedActivity {
    private static final String TAG = "DownloadActivity";

    /**
     * LanguageOptionsActivity reads the returned code under the same key string.
     */
    private static final String EXTRA_DOWNLOAD_LANGUAGE = "com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE";

    private String languageCode;
    private ProgressBar progressBar;
    private TextView progressText;

    private BroadcastReceiver progressReceiver;

    public static void startDownloadForResult(Activity context, int requestCode, String code)
    {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra(EXTRA_DOWNLOAD_LANGUAGE, code);
        context.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, String code)
    {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra(EXTRA_DOWNLOAD_LANGUAGE, code);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // When the base class reports the app is not initialized, setup stops here, and
        // languageCode and the progress views stay unset.
        if (!isInitialized()) {
            return;
        }
        // Window features must be requested before setContentView, so this runs ahead of the
        // layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        if (!readLanguageExtra(savedInstanceState)) {
            Logger.error(TAG, "Failed to initialize activity");
            finish();
            return;
        }

        setContentView(R.layout.download_view);
        initViews();
    }

    private void initViews() {
        TextView textView = (TextView)findViewById(R.id.download_textview);
        String text = getResources().getString(R.string.need_download);
        // The need_download string is a format with one placeholder. It is filled with the display
        // name whose resource id languageNamesMap holds for this language.
        RecognitionLanguage lang = LanguageUtils.getRecognitionLanguage(this, languageCode);
        Integer restRes = LanguageUtils.languageNamesMap.get(lang);
        textView.setText(String.format(text, getResources().getString(restRes)));

        final Button button = (Button)findViewById(R.id.download_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled on the first tap, so repeated taps cannot start a second
                // download.
                button.setEnabled(false);
                startDownloadService(languageCode);
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.download_progress);
        progressText = (TextView)findViewById(R.id.download_progress_number);
    }

    private boolean readLanguageExtra(Bundle savedInstanceState) {
        Intent intent = getIntent();
        languageCode = intent.getStringExtra(EXTRA_DOWNLOAD_LANGUAGE);
        return languageCode != null;
    }

    private void startDownloadService(String code) {
        Intent intent = new Intent().putExtra(EXTRA_DOWNLOAD_LANGUAGE, code);
        // Request code 0 routes the service's reply to case 0 in onActivityResult. FLAG_ONE_SHOT
        // lets the PendingIntent be sent only once.
        PendingIntent pendingIntent = createPendingResult(0, intent, PendingIntent.FLAG_ONE_SHOT);
        DownloadService.start(getApplicationContext(), code, pendingIntent);
    }

    /**
     * Mirrors a percentage on the bar and the label; for example, 42 sets the bar to 42 and the
     * text to "42%".
     */
    protected void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult");
        switch (requestCode) {
            // This is the reply from DownloadService through the PendingIntent built in
            // startDownloadService.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DOWNLOAD_LANGUAGE, languageCode);
                    setResult(Activity.RESULT_OK, intent);
                    markLanguageAvailable(languageCode);
                } else {
                    // On failure the reply carries the failing exception's class name. It is
                    // matched against the two known cases, and any other name gets the generic
                    // failure toast.
                    String exception = data.getStringExtra("EXCEPTION");
                    if (exception.equals(NoSdCard.class.getName()))
                        ServiceHelper.showToast(this, R.string.toast_mount_sd_card, Toast.LENGTH_LONG);
                    else if (exception.equals(NotEnoughScapeException.class.getName()))
                        ServiceHelper.showToast(this, R.string.toast_sdcard_is_full, Toast.LENGTH_LONG);
                    else
                        ServiceHelper.showToast(this, R.string.toast_download_failed, Toast.LENGTH_LONG);
                }
                // The screen closes on success and on failure alike. Because isFinishing is then
                // true, onDestroy also sends the stop broadcast and stops the service.
                finish();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Writes the flag synchronously with commit, so it is stored before the activity finishes.
     */
    private void markLanguageAvailable(String languageCode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(languageCode, true);
        editor.commit();
    }

    @Override
    public void onStart() {
        Logger.verbose(TAG, "onStart()");
        super.onStart();

        // A new receiver is created on every start and removed in onStop, so progress updates
        // reach the views only while the screen is started.
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.verbose(TAG, "onReceive(" + intent + ")");
                // A broadcast without the progress extra resets the display to 0%.
                int progress = intent.getIntExtra("com.mitavik.mobile.bcr.DOWNLOAD_PROGRESS", 0);
                updateProgress(progress);
            }
        };

        registerReceiver(progressReceiver, new IntentFilter("com.mitavik.mobile.bcr.action.DOWNLOAD_PROGRESS"));
    }

    @Override
    public void onStop() {
        Logger.verbose(TAG, "onStop()");
        super.onStop();
        if (progressReceiver != null) {
            unregisterReceiver(progressReceiver);
        }
    }

    @Override
    public void onDestroy() {
        Logger.verbose(TAG, "onDestroy()");
        super.onDestroy();
        // isFinishing separates a real exit from a destroy for recreation, such as a rotation.
        // Only a real exit stops the download.
        if (isFinishing()) {
            cancelDownload();
        }
    }

    private void cancelDownload() {
        // setPackage keeps the stop broadcast inside this app before the service itself is
        // stopped.
        sendBroadcast(new Intent("com.mitavik.mobile.bcr.action.STOP_DOWNLOAD").setPackage(getPackageName()));
        DownloadService.stop(getApplicationContext());
    }
}
