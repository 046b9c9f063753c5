/*
 * Runs one business-card recognition pass for a single image URI. It gets crop edges either from
 * the launching intent or from the manual crop screen, then loads and crops the image, enhances it
 * when it looks black and white, and starts RecognitionService while showing the service's
 * progress. Control moves through chained AsyncTasks: loadImage, then cropImage, then either
 * applyColorFilter or startRecognition directly. Each task finishes on the main thread and hands
 * off to the next. The fields sourceBitmap and imageUri are shared along this chain and replaced
 * at each stage, so later steps work on the cropped, saved or enhanced version. Progress arrives
 * by broadcast and the final answer by a pending result, which onActivityResult routes to the
 * result screen, failure handling, a return to capture, or, for back-side images, straight back to
 * the caller.
 */
package com.mitavik.mobile.bcr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavik.mobile.bcr.cardholder.WaitingSdcardActivity;
import com.mitavik.mobile.bcr.manual_crop.ui.crop.CropImageActivity;
import com.mitavik.mobile.bcr.sevices.recognition.RecognitionService;
import com.mitavik.mobile.bcr.ui.widget.SectorProgressBar;
import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.ArrayList;
import java.util.Set;

import unnamed.Analytics;

import unnamed.CropEdges;
import unnamed.CropException;
import unnamed.CropGeometry;
import unnamed.ImageCropper;
import unnamed.ImageEnhancer;
import unnamed.ImageLoader;
import unnamed.ImageSize;
import unnamed.ImageStorage;
import unnamed.LanguageNames;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.ResultLauncher;
import unnamed.Settings;
import unnamed.StorageChecker;

/**
 * Only recognizing and progress survive recreation through saved state; bitmaps, crop edges and
 * the working URI are rebuilt from the intent or from the crop screen's result.
 */
public final class RecognitionActivity extends BCRCheckInitializedActivity {

    private static final String TAG = "RecognitionActivity";

    /**
     * When true, the image is a card's back side. The recognition result intent goes straight back
     * to the caller, goToCapture only finishes, and the flag is passed on to cropping,
     * enhancement, saving and the service.
     */
    private static final String EXTRA_BACK_IMAGE = "com.mitavik.mobile.bcr.RECOGNITION_OF_BACK_IMAGE";

    /**
     * REQUEST_RECOGNITION comes back through the pending result built in startRecognition, not
     * through startActivityForResult.
     */
    private static final int REQUEST_RECOGNITION = 0;
    private static final int REQUEST_CROP = 1;

    /**
     * Ids passed to showDialog and built in onCreateDialog.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_LANGUAGE_UNAVAILABEL = 1;
    private static final int DIALOG_ENHANCE_ATTENTION = 2;

    private ProgressBar loadingBar;
    private SectorProgressBar progressRing;
    private TextView progressLabel;
    private ImageView previewView;
    private View portraitBar;
    private View landscapeBar;

    /**
     * Each task field holds the last started task, so a restart or onDestroy can cancel it.
     */
    private AsyncTask<Void, Void, Bitmap> loadTask;
    private AsyncTask<Void, Void, Bitmap> processTask;
    AsyncTask<Void, Void, Pair<Uri, Bitmap>> filterTask;

    /**
     * Registered in onStart and unregistered in onStop, so progress updates only reach the screen
     * while it is visible.
     */
    private BroadcastReceiver progressReceiver;

    /**
     * Replaced by onImageLoaded with each stage's result, so applyColorFilter enhances the cropped
     * or saved bitmap rather than the first load.
     */
    Bitmap sourceBitmap;
    /**
     * Quad plus the frame size it was drawn against; comes from the intent on the auto-crop path
     * or from the crop screen's result otherwise.
     */
    CropEdges cropEdges;
    /**
     * Starts as the input URI and is replaced by the cropped, saved or enhanced image's URI. The
     * last value is what the service reads and what the result screen receives.
     */
    Uri imageUri;
    /**
     * Last percentage shown; saved in instance state so a recreated screen shows the same value.
     */
    private int progress;
    /**
     * Remembered so that an undefined orientation keeps the previous bar layout.
     */
    private int orientation;
    /**
     * Set once the service has been started. Restoring it prevents a recreated activity from
     * starting a second recognition.
     */
    private boolean recognizing;
    private boolean fromGallery;
    private boolean autoCrop;
    /**
     * Forced true on the auto-crop path, otherwise taken from the crop screen result; when false,
     * cropImage saves the full image instead.
     */
    boolean needsCrop;
    boolean backImage;
    /**
     * Decided in cropImage; read again after success to decide whether to show the one-time
     * enhancement dialog.
     */
    boolean enhanceImage;
    /**
     * Must be set before showDialog, because onCreateDialog reads it to build the message.
     */
    private RecognitionLanguage unavailableLanguage;

    /**
     * Standalone front-side start without edges, so onCreate first opens the manual crop screen.
     */
    public static void start(
            final Context context,
            final Uri imageUri,
            final boolean fromGallery
    ) {
        context.startActivity(
                new Intent(context, RecognitionActivity.class)
                        .putExtra(Intent.EXTRA_STREAM, imageUri)
                        .putExtra("is_gallery_picked", fromGallery)
                        .putExtra(EXTRA_BACK_IMAGE, false)
        );
    }

    /**
     * Sends precomputed edges with the auto-crop flag, so the manual crop screen is skipped and
     * cropping uses these edges.
     */
    public static void startWithCrop(
            final Context context,
            final Uri imageUri,
            final CropEdges cropEdges
    ) {
        context.startActivity(
                new Intent(context, RecognitionActivity.class)
                        .putExtra(Intent.EXTRA_STREAM, imageUri)
                        .putExtra("is_gallery_picked", false)
                        .putExtra("com.mitavik.mobile.bcr.KEY_AUTO_CROP", true)
                        .putExtra("com.mitavik.mobile.bcr.KEY_CROP_FSQUAD", cropEdges)
                        .putExtra(EXTRA_BACK_IMAGE, false)
        );
    }

    /**
     * Back-side variant. The caller gets the raw recognition result intent under request code 5.
     */
    public static void startForResult(
            final Activity activity,
            final Uri imageUri,
            final boolean fromGallery
    ) {
        activity.startActivityForResult(
                new Intent(activity, RecognitionActivity.class)
                        .putExtra(Intent.EXTRA_STREAM, imageUri)
                        .putExtra("is_gallery_picked", fromGallery)
                        .putExtra(EXTRA_BACK_IMAGE, true),
                5
        );
    }

    /**
     * Back-side variant with precomputed edges; skips the crop screen like startWithCrop.
     */
    public static void startWithCropForResult(
            final Activity activity,
            final Uri imageUri,
            final CropEdges cropEdges
    ) {
        activity.startActivityForResult(
                new Intent(activity, RecognitionActivity.class)
                        .putExtra(Intent.EXTRA_STREAM, imageUri)
                        .putExtra("is_gallery_picked", false)
                        .putExtra("com.mitavik.mobile.bcr.KEY_AUTO_CROP", true)
                        .putExtra("com.mitavik.mobile.bcr.KEY_CROP_FSQUAD", cropEdges)
                        .putExtra(EXTRA_BACK_IMAGE, true),
                5
        );
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        final Intent i = getIntent();
        // The image URI is required, finish if it is null.
        imageUri = i.getParcelableExtra(Intent.EXTRA_STREAM);
        fromGallery = i.getBooleanExtra("is_gallery_picked", false);
        cropEdges = i.getParcelableExtra("com.mitavik.mobile.bcr.KEY_CROP_FSQUAD");
        autoCrop = i.getBooleanExtra("com.mitavik.mobile.bcr.KEY_AUTO_CROP", false);
        backImage = i.getBooleanExtra(EXTRA_BACK_IMAGE, false);

        // A fresh start clears the flag and progress; a restored one keeps them so the ring shows
        // the last value and no second service run starts.
        if (savedInstanceState == null) {
            recognizing = false;
            progress = 0;
        } else {
            recognizing = savedInstanceState.getBoolean("com.mitavik.mobile.bcr.IS_RECOGNIZING");
            progress = savedInstanceState.getInt("com.mitavik.mobile.bcr.RECOGNITION_PROGRESS", 0);
        }

        final boolean argumentsProvided = imageUri != null;
        if (!argumentsProvided) {
            Logger.error(TAG, "Failed to initialize activity");
            finish();
        } else {
            setContentView(R.layout.recognition_view);
            loadingBar = (ProgressBar) findViewById(R.id.progress_loading);
            progressRing = (SectorProgressBar) findViewById(R.id.progress);
            progressLabel = (TextView) findViewById(R.id.label_progress);
            // The label is first set to 0%, and updateProgress immediately overwrites it with the
            // restored value.
            progressLabel.setText(String.format("%d%%", 0));
            updateProgress(progress);
            previewView = (ImageView) findViewById(R.id.image_preview);
            // For a newly created instance this is normally null, so the preview stays empty until
            // onImageLoaded fills it.
            previewView.setImageBitmap(sourceBitmap);

            // Both bars' cancel buttons share this listener.
            final View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(final View viewClicked) {
                    Logger.debug(TAG, "Stop button clicked");
                    goToCapture();
                }
            };

            portraitBar = findViewById(R.id.bar_portrait);
            portraitBar.findViewById(R.id.button_cancel)
                    .setOnClickListener(cancelListener);
            landscapeBar = findViewById(R.id.bar_landscape);
            landscapeBar.findViewById(R.id.button_cancel)
                    .setOnClickListener(cancelListener);

            // Zero is not the portrait constant, so an undefined orientation at startup falls back
            // to the landscape bar.
            orientation = 0;
            applyOrientation(getResources().getConfiguration().orientation);

            // With auto-crop, crop is forced and the image is loaded at once. On recreation this
            // path reloads and crops again, and the restored recognizing flag stops a second
            // service start. Without auto-crop, the crop screen opens only on a fresh start, so
            // recreation does not open it twice.
            if (autoCrop) {
                needsCrop = true;
                if (sourceBitmap == null) {
                    loadImage();
                } else {
                    startRecognition(imageUri);
                }
            } else if (savedInstanceState == null) {
                startActivityForResult(CropImageActivity.createIntent(this, imageUri), REQUEST_CROP);
            }
        }
    }

    @Override
    protected void onStart() {
        Logger.debug(TAG, "onStart()");

        super.onStart();

        // The service broadcasts the percentage; a missing extra reads as 0.
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context receiverContext, final Intent intent) {
                Logger.debug(TAG, "onReceive(" + intent + ")");
                final int progressValue = intent.getIntExtra("com.mitavik.mobile.bcr.RECOGNITION_PROGRESS", 0);
                updateProgress(progressValue);
            }
        };
        registerReceiver(
                progressReceiver,
                new IntentFilter("com.mitavik.mobile.bcr.action.RECOGNITION_PROGRESS")
        );
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "onStop()");

        super.onStop();

        if (progressReceiver != null) {
            unregisterReceiver(progressReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy()");

        super.onDestroy();

        // Cancelling the tasks means their onPostExecute callbacks, which touch views and start
        // the next step, do not run after the activity is destroyed.
        ImageLoader.release();

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (processTask != null) {
            processTask.cancel(true);
        }

        if (filterTask != null) {
            filterTask.cancel(true);
        }

        // Stop service if activity is finishing.
        if (isFinishing()) {
            // Ask the recognition to stop
            sendBroadcast(
                    new Intent("com.mitavik.mobile.bcr.action.STOP_RECOGNITION")
                            .setPackage(getPackageName())
            );
            // A configuration-change recreation is not finishing, so a running recognition is left
            // alone in that case.
            RecognitionService.stop(this.getApplicationContext());
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        Logger.debug(TAG, "onSaveInstanceState()");

        super.onSaveInstanceState(outState);

        outState.putBoolean("com.mitavik.mobile.bcr.IS_RECOGNIZING", recognizing);
        outState.putInt("com.mitavik.mobile.bcr.RECOGNITION_PROGRESS", progress);
    }

    @Override
    protected void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data
    ) {
        switch (requestCode) {
            case REQUEST_RECOGNITION:
                // The service is stopped for every recognition result, whether it succeeded or
                // not.
                RecognitionService.stop(this.getApplicationContext());
                if (resultCode == Activity.RESULT_OK) {
                    // The back-side caller receives the service's intent unchanged, including the
                    // bundles and rotation.
                    if (backImage) {
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                    }
                    // The bundles may be null; dispatchRecognitionSucceeded treats null as "no
                    // fields found".
                    final ArrayList<Bundle> bundles =
                            data.<Bundle>getParcelableArrayListExtra("com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES");
                    final int rotation =
                            data.getIntExtra("com.mitavik.mobile.bcr.EXTRA_BUSINESS_CARD_ROTATION", 0);
                    dispatchRecognitionSucceeded(bundles, rotation);
                } else {
                    // Failure carrying an exception is logged and reported to analytics; failure
                    // without one sends the user back to capture.
                    if (data.hasExtra("com.mitavik.mobile.bcr.EXCEPTION")) {
                        final Throwable exception =
                                (Throwable) data.getSerializableExtra("com.mitavik.mobile.bcr.EXCEPTION");
                        dispatchRecognitionFailed(exception);
                    } else {
                        goToCapture();
                    }
                }
                break;
            case REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // A false flag means the crop screen chose no crop, and cropImage then saves
                    // the full bitmap.
                    needsCrop = data.getBooleanExtra("com.mitavik.mobile.bcr.NEED_CROP", false);
                    cropEdges = data.getParcelableExtra("com.mitavik.mobile.bcr.EDGES");
                    if (sourceBitmap == null) {
                        loadImage();
                    } else {
                        startRecognition(imageUri);
                    }
                } else {
                    // Crop cancelled: the loader's cached data is cleared and the user returns to
                    // capture.
                    ImageLoader.clear();
                    goToCapture();
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle data) {
        Logger.debug(TAG, String.format("onCreateDialog( %d )", id));
        final Dialog dialog;
        switch (id) {
            // Both the Close button and back cancel the dialog, and cancelling finishes the
            // activity.
            case DIALOG_ERROR:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_error))
                        .setMessage(R.string.error_loading_image)
                        .setNegativeButton(
                                getString(R.string.button_close),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.cancel();
                                    }
                                }
                        )
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(final DialogInterface dialog) {
                                        finish();
                                    }
                                }
                        )
                        .create();
                break;
            case DIALOG_LANGUAGE_UNAVAILABEL:
                // The template gets the language's display name. startRecognition only shows this
                // dialog for languages that have one in LanguageNames.
                final String messageTemplate = getResources().getString(R.string.dialog_language_unavailabel_text);
                Logger.info(TAG, unavailableLanguage.name());
                final String language = getResources().getString(
                        LanguageNames.names.get(unavailableLanguage)
                );
                final String message = String.format(messageTemplate, language);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_language_unavailabel_title))
                        .setMessage(message)
                        .setNegativeButton(
                                getString(R.string.dialog_language_unavailabel_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.cancel();
                                    }
                                }
                        )
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(final DialogInterface dialog) {
                                        finish();
                                    }
                                }
                        )
                        .create();
                break;
            case DIALOG_ENHANCE_ATTENTION:
                // OK only cancels, so OK, back and touching outside all run the same cancel
                // listener and continue to the result screen.
                dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.dialog_message_we_enhance_image_quality_automatically)
                        .setPositiveButton(
                                R.string.dialog_button_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.cancel();
                                    }
                                }
                        )
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(final DialogInterface dialog) {
                                        // Reads the arguments built by
                                        // dispatchRecognitionSucceeded and launches the result
                                        // screen that the dialog postponed.
                                        final Uri imageUri = data.getParcelable("image_uri");
                                        final ArrayList<Bundle> bundles =
                                                data.getParcelableArrayList("business_card_bundles");
                                        final int rotation =
                                                data.getInt("rotation");
                                        final boolean fromGallery =
                                                data.getBoolean("from_gallery");
                                        final String qrCodeString = data.getString("qr_code_data");
                                        final ResultLauncher.ResultLauncherBuilder builder = new ResultLauncher.ResultLauncherBuilder(
                                                RecognitionActivity.this,
                                                imageUri,
                                                bundles,
                                                false
                                        )
                                                .setRotation(rotation)
                                                .setFromGallery(fromGallery);
                                        // The QR string goes straight into the builder's intent,
                                        // because the builder has no setter for it.
                                        builder.intent.putExtra("com.mitavik.mobile.bcr.KEY_QR_CODE_DATA", qrCodeString);
                                        builder.launch(RecognitionActivity.this);
                                        finish();
                                    }
                                }
                        )
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id, data);
        }
        return dialog;
    }

    /**
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        Logger.debug(TAG, "onConfigurationChanged()");
        // Bars are switched before the superclass call, using the new orientation.
        applyOrientation(newConfig.orientation);

        super.onConfigurationChanged(newConfig);
    }

    private void loadImage() {
        // The URI is captured at start, so the task loads the image that was current when it was
        // launched.
        final Uri imageUri = this.imageUri;

        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // onPostExecute calls cropImage even when the load returned null. cropImage retries the
        // load itself and reports through onImageLoaded again if that also fails.
        loadTask = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(final Void... args) {
                return ImageLoader.load(imageUri);
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                onImageLoaded(result);
                cropImage();
            }
        };
        loadTask
                .execute();
    }

    private void cropImage() {
        Logger.debug(TAG, "cropImage");
        final Uri sourceUri = this.imageUri;

        if (processTask != null) {
            processTask.cancel(true);
        }
        processTask = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(final Void... args) {
                // Retries the load when loadImage failed or was skipped.
                if (sourceBitmap == null) {
                    sourceBitmap = ImageLoader.load(sourceUri);
                }
                Bitmap bitmap = null;
                if (sourceBitmap != null) {
                    if (needsCrop) {
                        try {
                            // Builds a mapping between the bitmap's actual size and the frame size
                            // the edges carry, then maps the quad through it before cropping.
                            final ImageSize imageSize = new ImageSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                            final Bitmap uncropped = sourceBitmap;
                            final CropEdges edges = cropEdges;
                            final CropGeometry.Mapping mapping = CropGeometry.createMapping(imageSize, edges.frameSize);
                            final Pair pair = ImageCropper.crop(
                                    RecognitionActivity.this,
                                    uncropped,
                                    CropGeometry.mapQuad(edges.quad, mapping),
                                    backImage
                            );
                            // On success, the cropped image's URI replaces imageUri and the
                            // cropped bitmap is returned without going through saveImage.
                            imageUri = (Uri) pair.first;
                            return (Bitmap) pair.second;
                        } catch (final CropException e) {
                            // Fall back to the uncropped image
                        }
                    }
                    // Reached when no crop is needed or cropping threw, so the full bitmap still
                    // ends up at the service's image location.
                    bitmap = saveImage(sourceBitmap);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                // A null result only shows the error dialog; nothing further starts.
                onImageLoaded(result);
                if (result != null) {
                    final boolean enhance;
                    // Enhancement needs all three: the analysis setting on, a black-and-white test
                    // pass, and the improving preference, which defaults to true. The preference
                    // key is resolved lazily into a static field.
                    if (Settings.isImageAnalysisEnabled(RecognitionActivity.this)) {
                        if (isBlackAndWhite(result)) {
                            if (Settings.keyImageImproving == null) {
                                Settings.keyImageImproving = getString(R.string.key_image_improving);
                            }
                            enhance = PreferenceManager.getDefaultSharedPreferences(RecognitionActivity.this)
                                    .getBoolean(Settings.keyImageImproving, true);
                        } else {
                            enhance = false;
                        }
                    } else {
                        enhance = false;
                    }
                    enhanceImage = enhance;
                    if (enhanceImage) {
                        // The enhancement path reaches startRecognition from applyColorFilter's
                        // onPostExecute instead.
                        applyColorFilter();
                    } else {
                        startRecognition(imageUri);
                    }
                }
            }
        };
        processTask.execute();
    }

    private void applyColorFilter() {
        Logger.debug(TAG, "applyColorFilter");
        if (filterTask != null) {
            filterTask.cancel(true);
        }
        filterTask = new AsyncTask<Void, Void, Pair<Uri, Bitmap>>() {

            @Override
            protected Pair<Uri, Bitmap> doInBackground(final Void... args) {
                // The returned pair holds the enhanced file's URI first and its bitmap second.
                return ImageEnhancer.enhance(RecognitionActivity.this, sourceBitmap, backImage);
            }

            @Override
            protected void onPostExecute(final Pair<Uri, Bitmap> result) {
                // Updating imageUri here means the result screen later gets the enhanced image,
                // not the cropped one.
                imageUri = result.first;
                onImageLoaded(result.second);
                startRecognition(result.first);
            }
        };
        filterTask.execute();
    }

    // Saves the bitmap as the recognition image and loads it back from its URI
    private Bitmap saveImage(final Bitmap bitmap) {
        // The path and the URI both depend on backImage, so both are queried with the same flag to
        // read back the file just written.
        ImageStorage.INSTANCE.save(
                ImageStorage.INSTANCE.compress(bitmap, 100),
                RecognitionService.getImagePath(backImage)
        );
        imageUri = RecognitionService.getImageUri(backImage);
        return ImageLoader.load(imageUri);
    }

    // Samples the central part of the image to decide whether it is mostly gray and bright
    private static boolean isBlackAndWhite(final Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // The margin is 20% per side with at least 1 pixel. For a 100x100 bitmap, top and left are
        // 20 and bottom and right are 80.
        final int top = Math.max(1, (int) (height * 0.2F));
        final int bottom = height - top;
        final int left = Math.max(1, (int) (width * 0.2F));
        final int right = width - left;
        int count = 0;
        int grayCount = 0;
        int whiteCount = 0;
        int brightnessSum = 0;
        // Every 4th pixel in both directions: y = 20, 24, …, 76 gives 15 rows, and likewise 15
        // columns, so 225 samples for 100x100.
        for (int y = top; y < bottom; y += 4) {
            for (int x = left; x < right; x += 4) {
                final int pixel = bitmap.getPixel(x, y);
                final int red = Color.red(pixel);
                final int green = Color.green(pixel);
                final int blue = Color.blue(pixel);
                count++;
                // Example pixel (200, 190, 210): average 200, and |0| + |10| + |10| = 20, which is
                // not below 20, so it is not counted as gray but is counted as white.
                final int average = (int) ((red + green + blue) / 3.0F);
                brightnessSum += average;
                final int deviation = Math.abs(average - red) + Math.abs(average - green);
                if (Math.abs(average - blue) + deviation < 20) {
                    grayCount++;
                }
                if (average > 140) {
                    whiteCount++;
                }
            }
        }
        // Example: a mean average of 200 gives 200 / 256 ≈ 0.78. With no samples (e.g. width 1,
        // where left 1 > right 0) both factors become NaN, every comparison is false, and the
        // result is false.
        final float brightnessFactor = (float) brightnessSum / count / 256.0F;
        float grayFactor = (float) grayCount / count;
        // For bright images the gray ratio is divided by the brightness, e.g. 0.75 / 0.78 ≈ 0.96,
        // so bright pages pass more easily.
        if (brightnessFactor > 0.4F) {
            grayFactor /= Math.min(brightnessFactor, 1.0F);
        }
        final float whiteFactor = (float) whiteCount / count;
        // The image needs over 90% adjusted gray samples and over 20% bright samples.
        final boolean result = grayFactor > 0.9F && whiteFactor > 0.2F;
        Logger.verbose("ImageBlackAndWhiteTest",
                "result:" + result + "; brightnessFactor = " + brightnessFactor + "; grayFactor = " + grayFactor
                        + "; whiteFactor = " + whiteFactor);
        return result;
    }

    void onImageLoaded(final Bitmap bitmap) {
        Logger.debug(TAG, "dispatchImageLoaded()");
        // The error dialog's cancel finishes the activity.
        if (bitmap == null) {
            showDialog(DIALOG_ERROR);
        } else {
            sourceBitmap = bitmap;
            previewView.setImageBitmap(bitmap);
        }
    }

    void startRecognition(final Uri imageUri) {
        // The loading bar is hidden even when recognition is already running, for example after
        // recreation.
        loadingBar.setVisibility(View.GONE);

        if (!recognizing) {
            final Set<RecognitionLanguage> languages = Settings.getRecognitionLanguages(this);
            final Engine engine = Engine.getInstance();
            final Set<RecognitionLanguage> availableForAll = engine.getLanguagesAvailableForBcr();

            // Show a dialog for an unavailable language that has a display name.
            for (RecognitionLanguage language : languages) {
                if (!availableForAll.contains(language)) {
                    // If any selected language is unavailable and the SD card is absent,
                    // recognition is abandoned for the waiting screen.
                    if (!StorageChecker.isSdcardAvailable()) {
                        WaitingSdcardActivity.start(this, (String) getTitle());
                        finish();
                        return;
                    } else if (LanguageNames.names.get(language) != null) {
                        unavailableLanguage = language;
                        showDialog(DIALOG_LANGUAGE_UNAVAILABEL);
                        return;
                    }
                }
            }

            // The one-shot pending result carries the image URI and brings the service's answer
            // into onActivityResult as REQUEST_RECOGNITION.
            final PendingIntent pIntent = createPendingResult(
                    REQUEST_RECOGNITION,
                    new Intent().putExtra(Intent.EXTRA_STREAM, imageUri),
                    PendingIntent.FLAG_ONE_SHOT
            );
            RecognitionService.start(getApplicationContext(), imageUri, pIntent, backImage);
            // Set only after the service is started, so the early returns above leave recognition
            // startable again.
            recognizing = true;
        }
    }

    void goToCapture() {
        // Back-side runs just finish, leaving the caller without RESULT_OK.
        if (!backImage) {
            // Go back to the capture screen (camera or gallery mode).
            if (fromGallery) {
                OpenGalleryActivity.launch(this);
            } else if (Settings.useSystemCamera(this)) {
                OpenSystemCameraActivity.start(this);
            } else {
                CameraActivity.start(this);
            }
        }
        finish();
    }

    private void updateProgress(final int progressValue) {
        // Stored so onSaveInstanceState can keep it across recreation.
        progress = progressValue;
        progressRing.setProgress(progressValue);
        progressLabel.setText(String.format("%d%%", progressValue));
    }

    private void dispatchRecognitionSucceeded(final ArrayList<Bundle> bundles, final int rotation) {
        Logger.debug(TAG, "dispatchRecognitionSucceeded()");
        final Set<RecognitionLanguage> languages = Settings.getRecognitionLanguages(this);
        // With languages whose file names are "a" and "b", the label becomes "Lang:a,b". With an
        // empty set, the deletion removes the colon and leaves "Lang".
        final StringBuilder builder = new StringBuilder("Lang:");
        for (final RecognitionLanguage language : languages) {
            builder.append(language.getFileName()).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        // Null bundles mean the service found no fields; that case falls through to the toast and
        // a failure event.
        if (bundles != null) {
            Analytics.sendEvent(R.string.gat_ec_recognize, R.string.gat_ea_recognize_success, builder.toString());
            if (enhanceImage) {
                if (Settings.keyShouldShowEnhancedQualityDialog == null) {
                    Settings.keyShouldShowEnhancedQualityDialog =
                            getString(R.string.key_should_show_enhanced_quality_dialog);
                }
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                final boolean shouldShowDialog =
                        preferences.getBoolean(Settings.keyShouldShowEnhancedQualityDialog, true);
                // The flag is cleared before the check, so the dialog appears at most once per
                // preference store, on the first successful enhanced recognition.
                preferences.edit().putBoolean(Settings.keyShouldShowEnhancedQualityDialog, false).apply();
                if (shouldShowDialog) {
                    final Bundle args = new Bundle();
                    args.putParcelable("image_uri", imageUri);
                    args.putParcelableArrayList("business_card_bundles", bundles);
                    args.putInt("rotation", rotation);
                    args.putBoolean("from_gallery", fromGallery);
                    // The arguments travel to onCreateDialog, whose cancel listener launches the
                    // result screen and finishes.
                    showDialog(DIALOG_ENHANCE_ATTENTION, args);
                    return;
                }
            }
            // This launch is used when there was no enhancement or the dialog was already shown
            // once.
            new ResultLauncher.ResultLauncherBuilder(this, imageUri, bundles, false)
                    .setRotation(rotation)
                    .setFromGallery(fromGallery)
                    .launch(this);
            finish();
            return;
        }
        Toast.makeText(this, R.string.toast_no_fields, Toast.LENGTH_LONG).show();
        Analytics.sendEvent(R.string.gat_ec_recognize, R.string.gat_ea_recognize_fail, builder.toString());
        finish();
    }

    /**
     * Sends the same language label as the success path, but as a failure event, logs the
     * exception, and closes without returning to capture.
     */
    private void dispatchRecognitionFailed(final Throwable e) {
        final Set<RecognitionLanguage> languages = Settings.getRecognitionLanguages(this);
        final StringBuilder builder = new StringBuilder("Lang:");
        for (final RecognitionLanguage language : languages) {
            builder.append(language.getFileName()).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        Analytics.sendEvent(R.string.gat_ec_recognize, R.string.gat_ea_recognize_fail, builder.toString());
        Logger.exception(TAG, "dispatchRecognitionFailed()", e);
        finish();
    }

    private void applyOrientation(final int orientation) {
        final boolean isPortrait;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isPortrait = true;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                isPortrait = false;
                break;
            default:
                // Any value other than portrait or landscape keeps the previously applied layout.
                if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    isPortrait = true;
                } else {
                    isPortrait = false;
                }
        }
        this.orientation = isPortrait ? Configuration.ORIENTATION_PORTRAIT :
                Configuration.ORIENTATION_LANDSCAPE;
        portraitBar.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        landscapeBar.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
    }
}
