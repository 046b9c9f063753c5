package com.mitavik.mobile.bcr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavik.mobile.bcr.camera.FocusRectangle;
import com.mitavik.mobile.bcr.camera.PreviewFrameLayout;
import com.mitavik.mobile.bcr.camera.ShutterButton;
import com.mitavik.mobile.bcr.sevices.SavePhotoService;
import com.mitavik.mobile.bcr.ui.widget.AutoCropHelpView;
import com.mitavik.mobile.bcr.ui.widget.AutoCropHelpViewSwitchMap;
import com.mitavik.mobile.bcr.ui.widget.CropModeChangedView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;


import unnamed.AutoCropDetector;
import unnamed.CameraFocus;
import unnamed.CameraManager;
import unnamed.CameraOpenException;
import unnamed.CameraUtils;
import unnamed.CropDetectorView;
import unnamed.CropEdges;
import unnamed.DetectedCorners;
import unnamed.DetectionListener;
import unnamed.DetectionStatus;
import unnamed.FloatPoint;
import unnamed.FocusHost;
import unnamed.FocusModeView;
import unnamed.ImageLoader;
import unnamed.ImageSize;
import unnamed.IoUtils;
import unnamed.Language;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.OnScreenHint;
import unnamed.PreviewFrameListener;
import unnamed.RelativePoint;
import unnamed.Settings;
import unnamed.StorageChecker;
import unnamed.StoragePaths;
import unnamed.Analytics;

/**
 * Implements CropDetectorView, FocusHost and DetectionListener itself, which is why the activity
 * passes itself four times when it builds an AutoCropDetector; the detector reads frame and view
 * sizes, focus state and frames through these methods and reports corners back through them.
 */
public class CameraActivity extends BCRCheckInitializedActivity
        implements SurfaceHolder.Callback, ShutterButton.OnShutterButtonListener, CropDetectorView, FocusHost, DetectionListener {
    private static final String TAG = "CameraActivity";
    /**
     * Serves both as the intent extra read in onCreate and as the saved-state key for photoOnly in
     * onSaveInstanceState and onRestoreInstanceState.
     */
    public static final String INTENT_KEY_NEED_PHOTO_ONLY = "NEED_PHOTO_ONLY";
    /**
     * Saved-state key for focusMode, so a recreated activity keeps the mode chosen in this session
     * instead of rereading the preference.
     */
    final static String KEY_FOCUS_MODE = "com.mitavik.mobile.bcr.FOCUS_MODE";

    /**
     * Set in surfaceChanged and cleared in surfaceDestroyed; startPreview attaches whatever holder
     * is stored here, and setupPreviewTouch only initializes the UI or restarts sensors while it
     * is non-null.
     */
    private SurfaceHolder surfaceHolder = null;

    /**
     * Registered as a one-shot callback on every startPreview, so only the first frame after each
     * preview start is timed.
     */
    private final PreviewFrameCallback previewFrameCallback = new PreviewFrameCallback();

    private final ShutterListener shutterCallback = new ShutterListener();
    private final PostViewPictureCallback postViewCallback = new PostViewPictureCallback();
    private final RawPictureCallback rawCallback = new RawPictureCallback();

    private final AutoFocusListener autoFocusCallback = new AutoFocusListener();
    private final CameraErrorListener errorCallback = new CameraErrorListener();

    /**
     * Built during construction on the main thread, so it is bound to the main looper: idle-timer
     * messages, INITIALIZE_UI and the runnable posted from startPreview all run on the UI thread,
     * even when startPreview runs on the worker thread started in onCreate.
     */
    private final Handler handler = new MessageHandler();

    /**
     * Created at UI initialization or in restartSensors and released in onPause; it stays null
     * when construction throws, so every use checks for null first.
     */
    private ToneGenerator toneGenerator;
    private SurfaceView previewSurface;
    private ShutterButton shutterButton;
    /**
     * Allocated in setupPreviewBuffer to hold one full preview frame; its array is queued with the
     * camera each time requestPreviewFrame is called.
     */
    private ByteBuffer previewBuffer;

    /**
     * Display rotation in degrees (0, 90, 180 or 270), written by startPreview and compared by the
     * orientation listener to detect a rotation.
     */
    int displayRotation = 0;
    /**
     * Derived from the camera mounting and display rotation in startPreview; applied to the JPEG
     * via setRotation and passed with every preview frame to the frame listener.
     */
    private int pictureRotation = 0;
    /**
     * Becomes true once INITIALIZE_UI has run; it gates the hardware key handlers, whether onPause
     * disables the orientation listener, and whether setupPreviewTouch initializes the UI or only
     * restarts sensors.
     */
    private boolean uiInitialized;
    private OrientationEventListener orientationListener;
    FocusModeView focusModeView;
    private View languagesPanel;
    private ImageView[] languageButtons;
    private View errorPanel;
    FocusRectangle focusRectangle;
    private AutoCropHelpView autoCropHelpView;
    private ImageView autoCropButton;
    private CropModeChangedView cropModeView;

    /**
     * Mirrors the stored auto-crop setting; onCreate reads it, the crop-mode button flips it and
     * stores it, and updateAutoCropMode rereads it.
     */
    boolean autoCropEnabled;
    AutoCropDetector autoCropDetector;
    /**
     * Raw corners from the last stable detection; JpegPictureCallback turns them into CropEdges
     * when the picture arrives.
     */
    private DetectedCorners detectedCorners;
    /**
     * True means the focus rectangle is recentred the next time it is shown; a tap sets it false
     * so the rectangle stays where the user placed it.
     */
    boolean focusRectShown;

    private boolean receiverRegistered;

    /**
     * Set to whether onCreate had no saved state; onStart uses it to skip one analytics hit after
     * a restore and then sets it back to true.
     */
    private boolean firstStart = true;
    /**
     * Set first in onPause and cleared in onResume; the shutter, picture and focus callbacks
     * return early while it is true.
     */
    private boolean paused;
    /**
     * True hands the photo back to the caller with setResult, false opens RecognitionActivity;
     * read from the intent only on a fresh start, otherwise restored from saved state.
     */
    private boolean photoOnly = true;

    /**
     * Wall-clock milliseconds for the capture timeline: request, shutter, raw, post-view and JPEG
     * callbacks; jpegTime is zero when no capture is pending a first preview frame.
     */
    private long captureStartTime;
    private long shutterTime;
    private long rawTime;
    private long postViewTime;
    private long jpegTime;

    // Time it takes to complete auto-focus. Measured from just before
    // autoFocus() is called to when it completes.
    private long autoFocusStartTime;
    /**
     * Set in onAutoFocus; autoFocusTime is its difference from autoFocusStartTime, e.g. a start at
     * 5000 and an end at 5400 give 400 ms.
     */
    private long autoFocusEndTime;
    public long autoFocusTime;

    // Time from onShutter() to onPostView().
    public long shutterToDisplayTime;

    // Time from onPostView() to onPicture().
    public long displayToJpegTime;

    // Time from onPicture() to the first preview frame.
    public long jpegToFirstFrameTime;

    // Duration between capture request and actual shutter.
    public long shutterLag;

    /**
     * Starts the full flow, where a capture leads to RecognitionActivity;
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance in the task to the front instead
     * of stacking a new one.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CameraActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(INTENT_KEY_NEED_PHOTO_ONLY, false);
        context.startActivity(intent);
    }

    /**
     * Starts capture-only mode; the caller receives the photo URI under "photo_file_name", plus
     * "EXTRA_CROP_FSQUAD" crop edges when auto-crop is on, with request code 4.
     */
    public static void startPhotoOnlyForResult(Activity activity) {
        Intent intent = new Intent(activity, CameraActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(INTENT_KEY_NEED_PHOTO_ONLY, true);
        activity.startActivityForResult(intent, 4);
    }

    /**
     * True from setupPreviewBuffer until onPause; lets setPreviewFrameListener send
     * onPreviewStarted at once to a listener attached after the preview began.
     */
    private boolean previewStarted;

    private OnScreenHint onScreenHint;

    /**
     * Cached copy of the camera parameters; refreshed on each startPreview and changed in place by
     * the focus-mode listener and takePicture2 before being pushed back with setParameters.
     */
    Camera.Parameters cameraParameters;
    /**
     * Read once from CameraManager after the first open and reused for every rotation computation.
     */
    private Camera.CameraInfo cameraInfo;

    Camera camera;
    private PictureTaker pictureTaker = null;
    /**
     * Current step of the focus state machine; written by focus, snap, the auto-focus callbacks,
     * doAutoFocus and resetFocusState, and read by the focus indicator and FocusHost queries.
     */
    FocusState focusState = FocusState.FOCUS_NOT_STARTED;
    /**
     * Requested focus mode; after startPreview it is replaced by the mode the camera actually
     * reports, falling back to FOCUS_MODE_AUTO when that is null.
     */
    String focusMode;
    /**
     * Written by the preview thread in onCreate and read after join; when true, onResume does not
     * retry opening the camera.
     */
    private boolean cameraOpenFailed = false;

    /**
     * Typical path: FOCUS_NOT_STARTED, then FOCUSING on focus(true), then FOCUS_SUCCESS or
     * FOCUS_FAIL in the callback; snap() during FOCUSING switches to FOCUSING_SNAP_ON_FINISH so
     * the callback takes the picture. resetFocusState returns to FOCUS_NOT_STARTED.
     */
    enum FocusState {
        FOCUS_NOT_STARTED,
        FOCUSING,
        FOCUSING_SNAP_ON_FINISH,
        FOCUS_SUCCESS,
        FOCUS_FAIL
    }

    /**
     * Refreshes the storage hint whenever external media is mounted, unmounted, checked or
     * scanned; both branches lead to the same update.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_CHECKING)
                    || action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)
                    ) {
                updateStorageHint();
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                updateStorageHint();
            }
        }
    };

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);

        // All setup is gated by canCreate from the base class; when it is false no views are bound
        // and no camera is opened.
        if (canCreate) {
            // Fresh start reads the stored focus preference, defaulting to FOCUS_MODE_AUTO; a
            // recreated activity reads the saved value and uses the same default when it is
            // missing.
            if (state == null) {
                focusMode = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_focus_mode), Camera.Parameters.FOCUS_MODE_AUTO);
                Logger.d(TAG, "read pref " + focusMode);
            } else {
                focusMode = state.getString(KEY_FOCUS_MODE);
                if (focusMode==null) {
                    focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                }
            }

            final Window window = getWindow();
            // Keeps the screen on until the idle timer posts CLEAR_SCREEN_DELAY or onPause clears
            // the flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.camera);
            previewSurface = (SurfaceView) findViewById(R.id.camera_preview);

            errorPanel=findViewById(R.id.panel_error);

            focusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
            focusRectangle.setVisibility(View.INVISIBLE);
            // Starts hidden but marked for recentring, so the first time it is shown it is placed
            // in the middle of the preview.
            focusRectShown = true;
            focusModeView = (FocusModeView) findViewById(R.id.button_focus);
            // Applies a mode only if the camera lists it as supported: it stores the preference,
            // updates focusMode and pushes the parameters. It relies on cameraParameters and
            // camera from a completed startPreview. It returns true whether or not the mode was
            // applied.
            focusModeView.setOnChangeModeListener(new FocusModeView.OnChangeModeListener() {
                @Override
                public boolean onChangeMode(String mode) {
                    if (CameraUtils.isSupported(mode, cameraParameters.getSupportedFocusModes())) {
                        PreferenceManager
                                .getDefaultSharedPreferences(CameraActivity.this)
                                .edit().putString(getString(R.string.key_focus_mode), mode)
                                .commit();
                        focusMode = mode;
                        cameraParameters.setFocusMode(mode);
                        camera.setParameters(cameraParameters);
                    } else {
                        Logger.w(TAG, "mode " + mode + " is not supported");
                    }
                    return true;
                }
            });
            languagesPanel = findViewById(R.id.panel_languages);
            languagesPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LanguageOptionsActivity.startFromCamera(CameraActivity.this);
                }
            });
            // The layout has exactly three language slots; onResume fills them from the selected
            // languages and hides the rest.
            languageButtons = new ImageView[3];
            languageButtons[0] = (ImageView) findViewById(R.id.button_language_1);
            languageButtons[1] = (ImageView) findViewById(R.id.button_language_2);
            languageButtons[2] = (ImageView) findViewById(R.id.button_language_3);

            autoCropHelpView = (AutoCropHelpView) findViewById(R.id.auto_crop_help_view);

            autoCropButton = (ImageView) findViewById(R.id.button_change_crop_mode);

            // Toggles auto-crop: the new value is stored first because updateAutoCropMode rereads
            // the setting rather than the field. Turning it on builds a fresh detector and
            // attaches it as the frame listener; turning it off detaches it.
            autoCropButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    autoCropEnabled = !autoCropEnabled;
                    // Resolves the preference key from resources on first use, since the Settings
                    // key is filled lazily.
                    if (Settings.keyCropAutoDetectionMode == null) {
                        Settings.keyCropAutoDetectionMode = getString(R.string.key_crop_auto_detection_mode);
                    }
                    Settings.putBoolean(CameraActivity.this, Settings.keyCropAutoDetectionMode, autoCropEnabled);
                    if (autoCropEnabled) {
                        autoCropDetector = new AutoCropDetector(CameraActivity.this, CameraActivity.this,
                                CameraActivity.this, CameraActivity.this);
                        setPreviewFrameListener(autoCropDetector);
                        if (previewStarted) autoCropDetector.onPreviewStarted();
                    } else {
                        autoCropDetector = null;
                        setPreviewFrameListener(null);
                    }
                    updateAutoCropMode();
                }
            });

            cropModeView = (CropModeChangedView) findViewById(R.id.crop_mode_change_view);

            previewStarted = false;

            // Initial mode comes from the stored setting; updateAutoCropMode applies the matching
            // UI in onResume.
            autoCropEnabled = Settings.isAutoCropEnabled(this);

            setErrorPanelVisible(false);

            // Opens the camera on a worker thread but joins it right away, so onCreate still waits
            // for the open; the thread only records failure in cameraOpenFailed, and the panel is
            // shown after the join.
            final Thread startPreviewThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        cameraOpenFailed = false;
                        startPreview();
                    } catch (CameraOpenException ex) {
                        cameraOpenFailed = true;
                    }
                }
            });
            startPreviewThread.start();

            // The surface callback is added after the thread has started, so the first
            // startPreview runs without a holder; surfaceChanged later attaches the real one.
            final SurfaceHolder holder = previewSurface.getHolder();
            holder.addCallback(this);
            // Push-buffer surfaces are what camera preview needs on older Android versions; newer
            // ones set this type automatically.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            try {
                startPreviewThread.join();
                if (cameraOpenFailed) {
                    setErrorPanelVisible(true);
                }
            } catch (final InterruptedException ignored) {
            }

            // A restore leaves firstStart false, so the following onStart does not report the
            // screen again.
            firstStart = state==null;

            final Intent startIntent = getIntent();
            // The photo-only flag is read from the intent only on a fresh start; after a restore
            // it comes from onRestoreInstanceState.
            if (state == null && startIntent != null) {
                photoOnly = startIntent.getBooleanExtra(INTENT_KEY_NEED_PHOTO_ONLY, false);
            }
        }
    }

    /**
     * Brings the controls in line with the stored auto-crop setting. Auto-crop hides the shutter
     * and focus rectangle, since capture is triggered by stable corners. Manual mode shows the
     * shutter and brings the focus rectangle back only after the crop-mode banner has finished
     * showing.
     */
    void updateAutoCropMode() {
        autoCropEnabled = Settings.isAutoCropEnabled(this);
        // Looked up again here because updateAutoCropMode can run from onResume before
        // INITIALIZE_UI has assigned the field.
        shutterButton = (ShutterButton) findViewById(R.id.button_shutter);
        if (autoCropEnabled) {
            focusRectangle.setVisibility(View.INVISIBLE);
            focusRectShown = true;
            if(autoCropHelpView!=null) {
                autoCropHelpView.setAutoCropModeEnabled(true);
            }
            shutterButton.setVisibility(View.GONE);
            autoCropButton.setImageResource(R.drawable.ip_autocrop_on);
            cropModeView.show(true);
        } else {
            if(autoCropHelpView!=null) {
                autoCropHelpView.setAutoCropModeEnabled(false);
            }
            shutterButton.setVisibility(View.VISIBLE);
            autoCropButton.setImageResource(R.drawable.ip_autocrop_off);
            focusRectangle.setVisibility(View.INVISIBLE);
            cropModeView.show(false);
            // Waits for the banner's full showing time, then checks the mode again so a quick
            // toggle back to auto-crop does not reveal the rectangle.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!autoCropEnabled) {
                        if (focusRectShown) {
                            focusRectangle.moveCentered(previewSurface.getWidth(), previewSurface.getHeight());
                        }
                        focusRectangle.setVisibility(View.VISIBLE);
                        updateFocusIndicator();
                    }
                }
            }, cropModeView.getFullShowingTime());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Restores values written by onSaveInstanceState; this runs after onCreate, so it
        // overrides the focus mode onCreate already chose.
        photoOnly = state.getBoolean(INTENT_KEY_NEED_PHOTO_ONLY);
        focusMode = state.getString(KEY_FOCUS_MODE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen on every start except the one that directly follows a restore.
        if (firstStart) {
            Analytics.trackScreen(R.string.gat_sc_camera);
        } else {
            firstStart = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // Cleared so the next preview frame logs as a first frame rather than a JPEG-to-frame time
        // left from a previous capture.
        jpegTime = 0;

        // A new capture helper per resume; onPause nulls it, so captures are possible only while
        // resumed.
        pictureTaker = new PictureTaker();

        // Retries the camera only when no preview is running and the open in onCreate did not
        // fail; on failure the error panel is shown and the rest of the resume setup is skipped.
        if (!previewRunning && !cameraOpenFailed) {
            setErrorPanelVisible(false);
            try {
                startPreview();
            } catch (CameraOpenException e) {
                setErrorPanelVisible(true);
                return;
            }
        }

        focusRectShown = true;
        setupPreviewTouch();
        // Fills slots from the left: with two selected languages, slots 0 and 1 show their icons
        // and slot 2 is hidden.
        List<Language> languages = Language.loadSelected(getBaseContext());
        int languageCount = languages.size();
        for (int i = 0; i < languageCount; i++) {
            languageButtons[i].setImageResource(languages.get(i).icon);
            languageButtons[i].setVisibility(View.VISIBLE);
        }
        for (int i = languageCount; i < 3; i++) {
            languageButtons[i].setVisibility(View.GONE);
        }

        // A new detector is built on every resume but attached to preview frames only in auto-crop
        // mode; the crop-mode button builds its own when turned on.
        autoCropDetector = new AutoCropDetector(this, this, this, this);
        if (autoCropEnabled) {
            setPreviewFrameListener(autoCropDetector);
        }
        updateAutoCropMode();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Finishes preview setup after a resume or rotation: initializes UI or restarts sensors when a
     * surface exists, restarts the idle timer, schedules an auto-focus two seconds later and
     * installs tap-to-focus.
     */
    void setupPreviewTouch() {
        if (surfaceHolder != null) {
            if (!uiInitialized) {
                handler.sendEmptyMessage(MessageHandler.INITIALIZE_UI);
            } else {
                restartSensors();
            }
        }
        resetIdleTimer();
        // Restarts auto-focus: focus(false) cancels any running focus and resets the state, so
        // focus(true) finds FOCUS_NOT_STARTED and starts a new pass. It does nothing once paused.
        final Runnable focusRunnable = new Runnable() {
            @Override
            final public void run() {
                if (!paused) {
                    focus(false);
                    focus(true);
                }
            }
        };
        previewSurface.postDelayed(focusRunnable, 2000);

        previewSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // In auto-crop mode touches are consumed and ignored, because the detector drives
                // focus through doAutoFocus.
                if (autoCropEnabled) {
                    return true;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Converts the tap to fractions of the preview size: a tap at x=360 on a
                        // 720-pixel-wide surface gives 0.5. Focus and metering areas are set there
                        // before focusing restarts.
                        RelativePoint relativeView = RelativePoint.create(
                                motionEvent.getX() / previewSurface.getWidth(),
                                motionEvent.getY() / previewSurface.getHeight());
                        if (relativeView == null) {
                            Logger.e(TAG, "mSurfaceView.setOnTouchListener: null relativeView");
                            break;
                        }
                        Logger.d(TAG, "onTouch coord: " + relativeView.x + " " + relativeView.y);
                        CameraFocus.setFocusArea(camera, relativeView);
                        CameraFocus.setMeteringArea(camera, relativeView);
                        previewSurface.post(focusRunnable);
                        break;
                    default:
                        return false;
                }
                // DOWN and MOVE also reach here, so the rectangle follows the finger; without
                // focus-area support it stays centred because focusing ignores the tap point.
                if (CameraFocus.isFocusAreaSupported(camera)) {
                    focusRectShown = false;
                    focusRectangle.setVisibility(View.VISIBLE);
                    updateFocusIndicator();
                    focusRectangle.moveClamped(previewSurface.getWidth(), previewSurface.getHeight(),
                            motionEvent.getRawX(), motionEvent.getRawY());
                } else {
                    focusRectangle.moveCentered(previewSurface.getWidth(), previewSurface.getHeight());
                }
                return true;
            }
        });

    }

    @Override
    protected void onSaveInstanceState(final Bundle saveState) {
        super.onSaveInstanceState(saveState);
        // Both values are restored in onRestoreInstanceState and focusMode is also read in
        // onCreate.
        saveState.putBoolean(INTENT_KEY_NEED_PHOTO_ONLY, photoOnly);
        saveState.putString(KEY_FOCUS_MODE, focusMode);
    }

    @Override
    protected void onPause() {
        // Set first so callbacks already queued on the main thread see the activity as paused and
        // return early.
        paused = true;

        // The preview is stopped before the camera is released, while the camera reference is
        // still valid.
        stopPreview();

        releaseCamera();

        // Cancels the pending idle message and drops keep-screen-on right away instead of waiting
        // for the timeout.
        handler.removeMessages(MessageHandler.CLEAR_SCREEN_DELAY);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The orientation listener exists only after INITIALIZE_UI, hence the check.
        if (uiInitialized) {
            orientationListener.disable();
        }
        if (receiverRegistered) {
            unregisterReceiver(mediaReceiver);
            receiverRegistered = false;
        }
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        if (onScreenHint != null) {
            onScreenHint.cancel();
            onScreenHint = null;
        }

        // Dropping the helper means no capture can start until onResume creates a new one.
        pictureTaker = null;

        handler.removeMessages(MessageHandler.INITIALIZE_UI);
        // Detaches the detector so no preview frames or start notices reach it while paused.
        autoCropDetector=null;

        setPreviewFrameListener(null);

        previewStarted = false;

        CropModeChangedView cropModeView = this.cropModeView;
        // The banner's flags are changed under its own lock, which the view's drawing presumably
        // also uses; this stops its animation and hides it.
        synchronized (cropModeView.lock) {
            cropModeView.running = false;
            cropModeView.visible = false;
        }
        super.onPause();
    }

    /**
     * Shows a hint when external storage is not mounted or StorageChecker reports less than
     * 2097152 available, and cancels any shown hint when storage is fine.
     */
    private void updateStorageHint() {
        String noStorageText = null;

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            noStorageText = getString(R.string.toast_no_sd_card);
        } else if (StorageChecker.getAvailableSpace() < 2097152L) {
            noStorageText = getString(R.string.toast_sdcard_low_space);
        }

        if (noStorageText != null) {
            // The hint view is inflated once and later calls only replace its message text; the
            // checks throw if the view or its message field is missing.
            if (onScreenHint == null) {
                onScreenHint = new OnScreenHint(this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                final View view = inflater.inflate(R.layout.on_screen_hint, null);
                TextView tv = (TextView) view.findViewById(R.id.message);
                tv.setText(noStorageText);
                onScreenHint.view = view;
            } else {
                if (onScreenHint.view == null) {
                    throw new RuntimeException("This OnScreenHint was not created with OnScreenHint.makeText()");
                }
                TextView tv = (TextView) onScreenHint.view.findViewById(R.id.message);
                if (tv == null) {
                    throw new RuntimeException("This OnScreenHint was not created with OnScreenHint.makeText()");
                }
                tv.setText(noStorageText);
            }
            if (onScreenHint.view == null) {
                throw new RuntimeException("setView must have been called");
            }
            // Shows the hint by posting its show runnable to the hint's own handler.
            onScreenHint.handler.post(onScreenHint.showRunnable);
        } else if (onScreenHint != null) {
            onScreenHint.cancel();
            onScreenHint = null;
        }
    }

    /**
     * A half-press of the on-screen shutter starts auto-focus and releasing it cancels; ignored
     * while paused.
     */
    @Override
    public final void onShutterButtonFocus(final ShutterButton b, final boolean pressed) {
        if (paused) {
            return;
        }

        switch (b.getId()) {
            case R.id.button_shutter:
                focus(pressed);
                break;
        }
    }

    /**
     * A full shutter press goes through snap, which may wait for a running focus to finish.
     */
    @Override
    public final void onShutterButtonClick(final ShutterButton b) {
        if (paused) {
            return;
        }
        switch (b.getId()) {
            case R.id.button_shutter:
                snap();
                break;
        }
    }

    /**
     * All five media actions carry file URIs, so the filter needs the "file" data scheme or none
     * of them would match.
     */
    private void registerMediaReceiver() {
        final IntentFilter commonFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        commonFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        commonFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        commonFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        commonFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        commonFilter.addDataScheme("file");

        registerReceiver(mediaReceiver, commonFilter);
        receiverRegistered = true;
    }

    /**
     * A failing ToneGenerator is logged and left null; the focus callback then skips the beep.
     */
    private void createToneGenerator() {
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        } catch (Throwable ex) {
            Logger.w(TAG, "Exception caught while creating tone generator: ", ex);
            toneGenerator = null;
        }
    }

    /**
     * Returns the focus machine to its start so focus(true) can begin a new pass, and updates the
     * indicator.
     */
    private void resetFocusState() {
        focusState = FocusState.FOCUS_NOT_STARTED;
        updateFocusIndicator();
    }

    /**
     * Updates only a visible rectangle: the FOCUSING states, FOCUS_SUCCESS and FOCUS_FAIL each
     * select a drawable, and FOCUS_NOT_STARTED clears the background.
     */
    private void updateFocusIndicator() {
        if (focusRectangle == null) {
            return;
        }
        final boolean showing = focusRectangle.getVisibility() == View.VISIBLE;
        if (!showing) {
            return;
        }
        if (focusState == FocusState.FOCUSING || focusState == FocusState.FOCUSING_SNAP_ON_FINISH) {
            focusRectangle.setDrawable(R.drawable.focus_focusing);
        } else if (focusState == FocusState.FOCUS_SUCCESS) {
            focusRectangle.setDrawable(R.drawable.focus_focused);
        } else if (focusState == FocusState.FOCUS_FAIL) {
            focusRectangle.setDrawable(R.drawable.focus_focus_failed);
        } else {
            focusRectangle.setBackgroundDrawable(null);
        }
    }


    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Hardware keys act only after UI initialization and ignore auto-repeat (repeat count
        // above 0), but each handled key is consumed either way.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // If we get a dpad center event without any focused view, move the
                // focus to the shutter button and press it.
                if (uiInitialized && event.getRepeatCount() == 0) {
                    focus(true);
                    if (shutterButton.isInTouchMode()) {
                        shutterButton.requestFocusFromTouch();
                    } else {
                        shutterButton.requestFocus();
                    }
                    shutterButton.setPressed(true);
                }
                return true;
            case KeyEvent.KEYCODE_CAMERA:
                if (uiInitialized && event.getRepeatCount() == 0) {
                    snap();
                }
                return true;
            case KeyEvent.KEYCODE_FOCUS:
                if (uiInitialized && event.getRepeatCount() == 0) {
                    focus(true);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            // Releasing the focus key cancels auto-focus, mirroring the focus(true) in onKeyDown.
            case KeyEvent.KEYCODE_FOCUS:
                if (uiInitialized) {
                    focus(false);
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Captures at once in infinity mode or when focusing has already succeeded or failed. While
     * FOCUSING it switches to FOCUSING_SNAP_ON_FINISH so AutoFocusListener or the doAutoFocus
     * callback takes the picture when focusing ends.
     */
    final void snap() {
        Logger.v(TAG, "doSnap: mFocusState=" + focusState);
        if (!focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
                && focusState != FocusState.FOCUS_SUCCESS && focusState != FocusState.FOCUS_FAIL) {
            // Take the picture as soon as the running auto-focus finishes.
            if (focusState == FocusState.FOCUSING) {
                focusState = FocusState.FOCUSING_SNAP_ON_FINISH;
            } else if (focusState == FocusState.FOCUS_NOT_STARTED) {
            }
        } else {
            pictureTaker.takePicture2();
        }
    }

    /**
     * Owns picture capture and file writing for the activity; one instance lives from onResume to
     * onPause.
     */
    final class PictureTaker {
        public final void takePicture2() {
            // Blocks a second capture while one is running. captureState goes back to IDLE only
            // when startPreview restarts the preview.
            if (!paused && captureState != CaptureState.CAPTURING) {
                captureStartTime = System.currentTimeMillis();
                postViewTime = 0;
                captureState = CaptureState.CAPTURING;
                // Disable all camera controls.
                shutterButton.setEnabled(false);
                // The focus-mode and language controls are disabled with the shutter; they are
                // enabled again only on the save-failure path or by a new activity instance.
                focusModeView.setEnabled(false);
                languagesPanel.setEnabled(false);

                PictureTaker pictureTaker = CameraActivity.this.pictureTaker;
                if (pictureTaker.activity().camera != null) {
                    // GPS data is cleared from the parameters before capture, so the JPEG carries
                    // no location from earlier settings.
                    pictureTaker.activity().cameraParameters.removeGpsData();
                    pictureTaker.activity().camera.setParameters(pictureTaker.activity().cameraParameters);
                    try {
                        // The camera calls the shutter, raw, post-view and JPEG callbacks in that
                        // order; each capture gets a new JpegPictureCallback, while the other
                        // three are shared.
                        pictureTaker.activity().camera.takePicture(pictureTaker.activity().shutterCallback, pictureTaker.activity().rawCallback, pictureTaker.activity().postViewCallback, pictureTaker.activity().new JpegPictureCallback());
                        // The analytics label records whether auto-crop was on when the photo was
                        // taken.
                        Analytics.trackEvent(R.string.gat_ec_take_photo, R.string.gat_ea_photo_camera_bcr,
                                pictureTaker.activity().getString(Settings.isAutoCropEnabled(pictureTaker.activity()) ?
                                        R.string.gat_lb_autocrop_on : R.string.gat_lb_autocrop_off));
                    } catch (Exception e) {
                        // A failing takePicture releases the camera and ends the activity, since
                        // the camera state is unknown after it.
                        Logger.e(TAG, "takePicture::exception");
                        Logger.e(TAG, e.getMessage());
                        pictureTaker.activity().releaseCamera();
                        pictureTaker.activity().finish();
                    }
                    // takePicture stops the preview on Android, so the flag is cleared even though
                    // stopPreview was not called.
                    pictureTaker.activity().previewRunning = false;
                }
            }
        }

        /**
         * Writes the JPEG and returns the file: "capture_back.jpg" when fullSize is true,
         * otherwise "capture.jpg". External storage is tried first under the temp photo directory;
         * if it is not mounted or writing fails, the same name is written to the app's private
         * files directory, and only that fallback's IOException reaches the caller.
         */
        final File saveToFile(final byte[] data, boolean fullSize) throws IOException {
            String fileName = fullSize ? "capture_back.jpg" : "capture.jpg";
            File target;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    StoragePaths.createDirectory(StoragePaths.getAbsolutePath("MITAVIK/BCR/Photos/Temp/"));
                    String path = StoragePaths.getAbsolutePath("MITAVIK/BCR/Photos/Temp/");
                    target = new File(path, fileName);
                    FileOutputStream targetStream = new FileOutputStream(target);
                    writeAndClose(targetStream, data);
                    return target;
                } catch (Exception ex) {
                    Logger.e(TAG, "Failed to save file to SD card", ex);
                }
            }
            // Mode 0 is Context.MODE_PRIVATE, so the fallback file replaces any earlier file with
            // the same name.
            writeAndClose(openFileOutput(fileName, 0), data);
            target = getFileStreamPath(fileName);
            return target;
        }

        /**
         * Closes the stream in finally so a failed write does not leave the file open; the write
         * error itself still propagates.
         */
        private void writeAndClose(final OutputStream targetStream, final byte[] data)
                throws IOException {
            try {
                targetStream.write(data);
                targetStream.flush();
            } finally {
                IoUtils.closeQuietly(targetStream);
            }
        }

        /**
         * Gives the helper access to the enclosing activity's fields and methods.
         */
        private CameraActivity activity() {
            return CameraActivity.this;
        }
    }

    /**
     * An unknown camera error ends the activity; a died media server is only logged.
     */
    final class CameraErrorListener implements android.hardware.Camera.ErrorCallback {

        @Override
        public void onError(final int error, final Camera camera) {
            switch (error) {
                case Camera.CAMERA_ERROR_UNKNOWN:
                    Logger.e(TAG, "Unknown camera error");
                    finish();
                    break;
                case Camera.CAMERA_ERROR_SERVER_DIED:
                    Logger.v(TAG, "media server died");
                    break;
            }
        }
    }

    /**
     * Completes a focus pass started by focus(true). A pending snap turns into a capture without a
     * beep; a plain focus beeps when a tone generator exists. Other states leave focusState
     * unchanged, and the indicator is refreshed in all cases.
     */
    final class AutoFocusListener implements android.hardware.Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(final boolean success, final Camera camera) {
            autoFocusEndTime = System.currentTimeMillis();
            autoFocusTime = autoFocusEndTime - autoFocusStartTime;
            Logger.v(TAG, "mAutoFocusTime = " + autoFocusTime + "ms");

            if (focusState == FocusState.FOCUSING_SNAP_ON_FINISH) {
                if (success) {
                    focusState = FocusState.FOCUS_SUCCESS;
                } else {
                    focusState = FocusState.FOCUS_FAIL;
                }
                pictureTaker.takePicture2();
            } else if (focusState == FocusState.FOCUSING) {
                final ToneGenerator toneGenerator = CameraActivity.this.toneGenerator;
                if (toneGenerator != null) {
                    toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
                }
                if (success) {
                    focusState = FocusState.FOCUS_SUCCESS;
                } else {
                    focusState = FocusState.FOCUS_FAIL;
                }
            } else if (focusState == FocusState.FOCUS_NOT_STARTED) {
            }
            updateFocusIndicator();
        }
    }

    /**
     * Receives the final JPEG, records timings, saves it, optionally starts a copy to the photo
     * library, and then returns or forwards the file before finishing.
     */
    final class JpegPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(final byte[] jpegData, final Camera camera) {
            // A JPEG arriving after onPause is dropped, since pictureTaker is null by then.
            if (paused) {
                return;
            }
            jpegTime = System.currentTimeMillis();

            // If postViewCallback has occurred, using it would lead to a more
            // accurate time.
            if (postViewTime != 0) {
                shutterToDisplayTime = postViewTime - shutterTime;
                displayToJpegTime = jpegTime - postViewTime;
            } else {
                shutterToDisplayTime = rawTime - shutterTime;
                displayToJpegTime = jpegTime - rawTime;
            }
            Logger.v(TAG, "mPictureDisplayedToJpegCallbackTime = "
                    + displayToJpegTime + "ms");

            PictureTaker pictureTaker = CameraActivity.this.pictureTaker;

            try {
                // In photo-only mode the file is saved as "capture_back.jpg", otherwise as
                // "capture.jpg".
                File file = pictureTaker.saveToFile(jpegData, pictureTaker.activity().photoOnly);

                Context context = pictureTaker.activity();
                if (Settings.keySavePhotos == null) {
                    Settings.keySavePhotos = context.getString(R.string.key_save_photos);
                }
                // The save-photos preference defaults to true; when on, SavePhotoService receives
                // the temp path and a destination named by capture time with "kk" giving the hour
                // as 1 to 24.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Settings.keySavePhotos, true)) {
                    String fileName = new SimpleDateFormat("yyyyMMddkkmmss'.jpg'").format(new Date());
                    File destFile = new File(StoragePaths.
                            getAbsolutePath("MITAVIK/BCR/Photos/"), fileName);
                    SavePhotoService.start(pictureTaker.activity().getApplicationContext(),
                            file.getPath(), destFile.getPath());
                }

                if (pictureTaker.activity().photoOnly) {
                    Intent photo = new Intent();


                    Uri imageURI = Uri.fromFile(file);
                    // ImageLoader is reset before handing back the URI, since the same temp file
                    // name is reused for every capture.
                    ImageLoader.reset();
                    photo.putExtra("photo_file_name", imageURI);
                    if (pictureTaker.activity().autoCropEnabled) {
                        // Crop edges pair the detected corners with the preview frame size,
                        // because the detector found them on preview frames rather than on the
                        // full picture.
                        CropEdges edges = new CropEdges(pictureTaker.activity().detectedCorners, new ImageSize(pictureTaker.activity().getFrameWidth(), pictureTaker.activity().getFrameHeight()));
                        photo.putExtra("EXTRA_CROP_FSQUAD", edges);
                    }
                    pictureTaker.activity().setResult(RESULT_OK, photo);
                    pictureTaker.activity().finish();
                } else {
                    String path = file.getPath();
                    // Builds a file URI with an empty authority from the absolute path, the form
                    // RecognitionActivity is given.
                    Uri imageURI = new Uri.Builder().scheme("file").authority("").path(path).build();
                    if (pictureTaker.activity().autoCropEnabled) {
                        RecognitionActivity.startWithCrop(pictureTaker.activity(), imageURI, new CropEdges(pictureTaker.activity().detectedCorners, new ImageSize(pictureTaker.activity().getFrameWidth(), pictureTaker.activity().getFrameHeight())));
                    } else {
                        RecognitionActivity.start(pictureTaker.activity(), imageURI, false);
                    }
                    pictureTaker.activity().finish();
                }
            } catch (IOException ex) {
                Logger.e(TAG, "Failed to save captured photo", ex);
                shutterButton.setEnabled(true);
                focusModeView.setEnabled(true);
                languagesPanel.setEnabled(true);
                showPreview();
                if (previewRunning) {
                    setupPreviewBuffer();
                }
            }
        }
    }

    final class RawPictureCallback implements android.hardware.Camera.PictureCallback {

        /**
         * Records when raw data arrives; the data itself is not used, and the time stands in for
         * the post-view time when that callback does not come.
         */
        public void onPictureTaken(final byte[] rawData, final android.hardware.Camera camera) {
            rawTime = System.currentTimeMillis();
            Logger.v(TAG, "mShutterToRawCallbackTime = "
                    + (rawTime - shutterTime) + "ms");
        }
    }

    final class PostViewPictureCallback implements android.hardware.Camera.PictureCallback {

        /**
         * Records when the post-view image arrives; JpegPictureCallback prefers this time for its
         * timing split.
         */
        public void onPictureTaken(final byte[] data, final android.hardware.Camera camera) {
            postViewTime = System.currentTimeMillis();
            Logger.v(TAG, "mShutterToPostViewCallbackTime = "
                    + (postViewTime - shutterTime) + "ms");
        }
    }

    final class ShutterListener implements android.hardware.Camera.ShutterCallback {

        /**
         * Measures shutter lag from the capture request and resets the focus state, so the
         * indicator clears and the next focus starts fresh.
         */
        @Override
        public void onShutter() {
            shutterTime = System.currentTimeMillis();
            shutterLag = shutterTime - captureStartTime;
            Logger.v(TAG, "mShutterLag = " + shutterLag + "ms");
            resetFocusState();
        }
    }

    // Measures the time from the JPEG callback to the first preview frame.
    final class PreviewFrameCallback implements android.hardware.Camera.PreviewCallback {

        @Override
        public void onPreviewFrame(byte[] data, Camera _camera) {
            long now = System.currentTimeMillis();
            if (jpegTime != 0) {
                jpegToFirstFrameTime = now - jpegTime;
                Logger.v(TAG, "mJpegCallbackToFirstFrameTime = "
                        + jpegToFirstFrameTime + "ms");
                jpegTime = 0;
            } else {
                Logger.v(TAG, "Got first frame");
            }
        }
    }

    /**
     * CAPTURING is set by takePicture2 and cleared only by startPreview, which blocks new captures
     * and new focus passes in between.
     */
    enum CaptureState {

        IDLE,
        CAPTURING
    }

    private CaptureState captureState = CaptureState.IDLE;

    /**
     * true starts auto-focus only when idle, unfocused and previewing; false cancels a running or
     * finished focus and resets the state unless a snap is pending, so that pending capture still
     * happens when focus ends. Infinity mode skips both, and any exception releases the camera and
     * finishes.
     */
    private void focus(boolean value) {
        try {
            if (!focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                if (value) {
                    // Example: after a successful focus, focus(true) alone does nothing because
                    // the state is FOCUS_SUCCESS; focus(false) must reset it first, as
                    // focusRunnable does.
                    boolean correctState = captureState == CaptureState.IDLE && focusState == FocusState.FOCUS_NOT_STARTED;
                    if (correctState && previewRunning) {
                        Logger.v(TAG, "Start autofocus.");
                        autoFocusStartTime = System.currentTimeMillis();
                        focusState = FocusState.FOCUSING;
                        updateFocusIndicator();
                        camera.autoFocus(autoFocusCallback);
                    }
                } else {
                    if (focusState == FocusState.FOCUSING
                            || focusState == FocusState.FOCUS_SUCCESS
                            || focusState == FocusState.FOCUS_FAIL) {
                        Logger.v(TAG, "Cancel autofocus.");
                        camera.cancelAutoFocus();
                    }
                    if (focusState != FocusState.FOCUSING_SNAP_ON_FINISH) {
                        resetFocusState();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, "doFocus::exception");
            Logger.e(TAG, ex.getMessage());

            releaseCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int pixelFormat, final int w, final int h) {
        final Surface surface = holder.getSurface();
        if (surface == null) {
            Logger.d(TAG, "holder.getSurface() == null");
            return;
        }

        // The holder is kept even when the camera is not ready, so a later startPreview can
        // attach it.
        surfaceHolder = holder;

        // The holder is kept, but without an open camera, or while paused or finishing, the
        // preview is not touched.
        if (camera == null || paused || isFinishing()) {
            return;
        }

        // Only attach the new surface if the preview is already running;
        // otherwise (re)start the preview.
        if (previewRunning && holder.isCreating()) {
            setPreviewDisplay(holder);
        } else {
            // Otherwise the preview is (re)started through showPreview, which also attaches the
            // stored holder.
            showPreview();
        }

        // The first surface change triggers one-time UI setup; later ones only re-enable sensors
        // and receivers.
        if (!uiInitialized) {
            handler.sendEmptyMessage(MessageHandler.INITIALIZE_UI);
        } else {
            restartSensors();
        }
        // A new frame buffer is sized for the preview just configured; the camera must be open
        // here.
        setupPreviewBuffer();
    }

    /**
     * Allocates a buffer for one preview frame and installs a buffer callback that hands frames to
     * the current listener. Example: a 640x480 preview in NV21 (12 bits per pixel) gives 307200 ×
     * 12 / 8 = 460800 bytes. Frames arrive only when requestPreviewFrame queues the buffer, so the
     * listener pulls one frame at a time.
     */
    void setupPreviewBuffer() {
        Camera.Parameters params = camera.getParameters();
        Camera.Size previewSize = params.getPreviewSize();
        int bufferSize = previewSize.width * previewSize.height;

        int format = params.getPreviewFormat();
        int bits_per_pixel = ImageFormat.getBitsPerPixel(format);

        previewBuffer = ByteBuffer.allocateDirect((int) (bits_per_pixel / 8.0f * bufferSize));

        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, final Camera camera) {
                // The reference comparison forwards only frames delivered in this activity's
                // buffer, and only while a listener is attached.
                if (previewFrameListener != null && previewBuffer.array() == data) {
                    previewFrameListener.onPreviewFrame(previewBuffer, pictureRotation);
                }
            }
        });

        // Marks the preview as started and notifies the current listener, so a detector attached
        // before the preview learns that frames can be requested.
        previewStarted = true;
        if (previewFrameListener != null) {
            previewFrameListener.onPreviewStarted();
        }
    }

    private PreviewFrameListener previewFrameListener;

    /**
     * Replaces the frame listener; when the preview is already running, the new listener is told
     * at once, since the start notice in setupPreviewBuffer has already passed.
     */
    void setPreviewFrameListener(PreviewFrameListener previewFrameListener) {

        this.previewFrameListener = previewFrameListener;


        if (this.previewFrameListener != null && previewStarted) {
            this.previewFrameListener.onPreviewStarted();
        }
    }

    @Override
    public final int getFrameWidth() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size cameraFrameSize = parameters.getPreviewSize();
        return cameraFrameSize.width;
    }

    @Override
    public final int getFrameHeight() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size cameraFrameSize = parameters.getPreviewSize();
        return cameraFrameSize.height;
    }

    @Override
    public final void requestPreviewFrame() {
        if (camera != null) {
            camera.addCallbackBuffer(previewBuffer.array());
        } else {
            Logger.e(TAG, "Camera is dead");
        }
    }

    @Override
    public final void onCornersLost() {
        AutoCropHelpView helpView = autoCropHelpView;
        if (helpView.drawThread != null) {
            AutoCropHelpView.DrawThread drawThread = helpView.drawThread;
            synchronized (drawThread.lock) {
                if (drawThread.surfaceReady) {
                    switch (AutoCropHelpViewSwitchMap.stateCases[drawThread.state - 1]) {
                        case 2:
                        case 3: {
                            // Move the frame back to its default centered position.
                            drawThread.state = AutoCropHelpView.State.IDLE;
                            drawThread.startTransition();
                            // Centres a box that covers the idle ratio of the view: with width
                            // 1000 and a width ratio of 0.8, left is 1000 × 0.2 / 2 = 100 and
                            // right is 900; height works the same way.
                            float left = drawThread.width * (1.0F - AutoCropHelpView.getIdleWidthRatio(helpView)) / 2.0F;
                            float right = drawThread.width - left;
                            float top = drawThread.height * (1.0F - AutoCropHelpView.getIdleHeightRatio(helpView)) / 2.0F;
                            float bottom = drawThread.height - top;
                            drawThread.targetTopLeft = new FloatPoint(left, top);
                            drawThread.targetTopRight = new FloatPoint(right, top);
                            drawThread.targetBottomLeft = new FloatPoint(left, bottom);
                            drawThread.targetBottomRight = new FloatPoint(right, bottom);
                            drawThread.transitionStartTime = System.currentTimeMillis();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        } else {
            Logger.e("DetectedCornersView", "null draw thread");
        }
    }

    @Override
    public final void onStableCornersDetected(final DetectedCorners corners, final DetectedCorners modifiedCorners) {
        AutoCropHelpView helpView = autoCropHelpView;
        FloatPoint topLeft = modifiedCorners.topLeft;
        FloatPoint topRight = modifiedCorners.topRight;
        FloatPoint bottomLeft = modifiedCorners.bottomLeft;
        FloatPoint bottomRight = modifiedCorners.bottomRight;
        if (helpView.drawThread != null) {
            AutoCropHelpView.DrawThread drawThread = helpView.drawThread;
            synchronized (drawThread.lock) {
                drawThread.state = AutoCropHelpView.State.DETECTED;
                drawThread.setTargetCorners(topLeft, topRight, bottomLeft, bottomRight);
            }
        } else {
            Logger.e("DetectedCornersView", "null draw thread");
        }

        detectedCorners = corners;
        pictureTaker.takePicture2();
    }

    @Override
    public final void onCornersUpdated(final FloatPoint topLeft, final FloatPoint topRight, final FloatPoint bottomLeft, final FloatPoint bottomRight) {
        AutoCropHelpView helpView = autoCropHelpView;
        if (helpView.drawThread != null) {
            AutoCropHelpView.DrawThread drawThread = helpView.drawThread;
            synchronized (drawThread.lock) {
                switch (AutoCropHelpViewSwitchMap.stateCases[drawThread.state - 1]) {
                    case 1:
                        drawThread.state = AutoCropHelpView.State.APPEARING;
                        drawThread.startTransition();
                        drawThread.setTargetCorners(topLeft, topRight, bottomLeft, bottomRight);
                        drawThread.transitionStartTime = System.currentTimeMillis();
                        break;
                    case 2:
                        drawThread.setTargetCorners(topLeft, topRight, bottomLeft, bottomRight);
                        break;
                    case 3:
                        // Exponential average of the time between updates with weights 0.95 and
                        // 0.05: an average of 100 ms and a gap of 200 ms give 95 + 10 = 105 ms.
                        drawThread.wayTimeLength = drawThread.wayTimeLength * 0.95F
                                + (System.currentTimeMillis() - drawThread.lastUpdateTime) * 0.05F;
                        Logger.v("DetectedCornersView_DrawThread", "mWayTimeLength: " + drawThread.wayTimeLength);
                        // falls through
                    case 4:
                        drawThread.state = AutoCropHelpView.State.TRACKING;
                        // When all four corners are near the drawn ones, the current corners
                        // become the targets and transitionStartTime is zero, so the frame stays
                        // put instead of jittering.
                        if (drawThread.isNear(topLeft, drawThread.topLeft) && drawThread.isNear(topRight, drawThread.topRight)
                                && drawThread.isNear(bottomLeft, drawThread.bottomLeft) && drawThread.isNear(bottomRight, drawThread.bottomRight)) {
                            // Corners barely moved: keep the current ones.
                            drawThread.startTransition();
                            drawThread.targetTopLeft = drawThread.topLeft;
                            drawThread.targetTopRight = drawThread.topRight;
                            drawThread.targetBottomLeft = drawThread.bottomLeft;
                            drawThread.targetBottomRight = drawThread.bottomRight;
                            drawThread.transitionStartTime = 0L;
                            break;
                        }
                        drawThread.startTransition();
                        drawThread.setTargetCorners(topLeft, topRight, bottomLeft, bottomRight);
                        drawThread.transitionStartTime = System.currentTimeMillis();
                        break;
                    default:
                        break;
                }
            }
            // Update time is recorded outside the lock, for use by the next wayTimeLength average.
            drawThread.lastUpdateTime = System.currentTimeMillis();
        } else {
            Logger.e("DetectedCornersView", "null draw thread");
        }
    }

    @Override
    public final int getViewWidth() {
        return autoCropHelpView.getWidth();
    }

    @Override
    public final int getViewHeight() {
        return autoCropHelpView.getHeight();
    }

    @Override
    public final void onStabilityDetectingProblem(final DetectionStatus.Problem.Type problem) {
        switch (problem) {
            case CANNOT_FOCUS:
                Logger.d(TAG, "onStabilityDetectingProblem " + problem);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(CameraActivity.this, R.string.toast_cannot_focus_problem_in_autodetection, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        stopPreview();
        surfaceHolder = null;
    }

    @Override
    public final boolean isFocused() {
        return focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY) || focusState == FocusState.FOCUS_SUCCESS;
    }

    @Override
    public final boolean isFocusFailed() {
        return !focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY) && focusState == FocusState.FOCUS_FAIL;
    }

    @Override
    public final void doAutoFocus(final RelativePoint topLeft, final RelativePoint bottomRight) {
        Logger.v(TAG, "doAutoFocus: doFocus");
        if (captureState != CaptureState.CAPTURING) {
            try {
                camera.cancelAutoFocus();
                CameraFocus.setFocusRect(camera, topLeft, bottomRight);
                CameraFocus.setMeteringRect(camera, topLeft, bottomRight);
                focusState = FocusState.FOCUSING;
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        FocusState previousState = focusState;
                        focusState = success ? FocusState.FOCUS_SUCCESS : FocusState.FOCUS_FAIL;
                        if (previousState == FocusState.FOCUSING_SNAP_ON_FINISH) {
                            snap();
                        }
                    }
                });
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Main-thread handler for two messages: CLEAR_SCREEN_DELAY ends keep-screen-on after the idle
     * timeout, and INITIALIZE_UI performs one-time UI setup.
     */
    private final class MessageHandler extends Handler {
        private static final int INITIALIZE_UI = 2;
        private static final int CLEAR_SCREEN_DELAY = 4;

        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
                case CLEAR_SCREEN_DELAY: {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }
                case INITIALIZE_UI: {
                    // The check makes repeated INITIALIZE_UI messages from setupPreviewTouch and
                    // surfaceChanged harmless.
                    if (!uiInitialized) {
                        orientationListener = new OrientationEventListener(CameraActivity.this) {
                            @Override
                            public void onOrientationChanged(int orientation) {
                                // The sensor angle only triggers a check; the decision uses the
                                // display rotation, so small tilts that do not rotate the screen
                                // cost nothing.
                                if (orientation != ORIENTATION_UNKNOWN) {
                                    // getRotation() returns 0..3, so this gives 0, 90, 180 or 270
                                    // degrees. This matches the unit used for displayRotation in
                                    // startPreview.
                                    int newRotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
                                    if (displayRotation != newRotation) {
                                        // Display rotation changed: hide the focus rect and
                                        // restart the preview.
                                        focusRectangle.setVisibility(View.INVISIBLE);
                                        focusRectShown = true;
                                        showPreview();
                                        setupPreviewTouch();
                                        updateAutoCropMode();
                                        setupPreviewBuffer();
                                    }
                                    displayRotation = newRotation;
                                }
                            }
                        };
                        orientationListener.enable();

                        // Storage is checked once here; afterwards the media receiver and
                        // restartSensors keep the hint current.
                        updateStorageHint();

                        shutterButton = ((ShutterButton) findViewById(R.id.button_shutter));
                        // The shutter listener is attached only here, so on-screen shutter events
                        // reach the activity only after UI initialization.
                        shutterButton.setOnShutterButtonListener(CameraActivity.this);

                        updateFocusIndicator();

                        registerMediaReceiver();
                        createToneGenerator();
                        uiInitialized = true;
                    }
                    break;
                }
                default: {
                }
            }
        }
    }

    /* -------------------------------------------------------------------------------------------*/

    boolean previewRunning;

    /**
     * Gives the camera back through CameraManager and clears the preview flag; later startPreview
     * calls open a new one.
     */
    private void releaseCamera() {
        if (camera != null) {
            CameraManager.get().release();
            camera = null;
            previewRunning = false;
        }
    }

    /**
     * Starts the preview and turns an open failure into the visible error panel instead of an
     * exception.
     */
    void showPreview() {
        setErrorPanelVisible(false);
        try {
            startPreview();
        } catch (CameraOpenException ex) {
            setErrorPanelVisible(true);
            return;
        }
    }

    private void setErrorPanelVisible(boolean visible) {
        errorPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Attaches the preview surface; on failure the camera is released before the error is rethrown
     * unchecked.
     */
    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (Throwable ex) {
            releaseCamera();
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }

    /**
     * Opens the camera if needed, stops any running preview, attaches the stored holder and
     * configures scene, frame rate, picture and preview sizes, rotation, JPEG quality, color
     * effect, white balance and focus mode before starting the preview. Afterwards previewRunning
     * is true and captureState is IDLE. Open failures come out as CameraOpenException; other
     * camera failures release the camera and are rethrown as RuntimeException.
     */
    void startPreview() throws CameraOpenException {
        // Returns without error while paused or finishing, so callers see no failure and no
        // preview.
        if (paused || isFinishing()) {
            return;
        }

        if(camera==null) {
            camera = CameraManager.get().open();
        }

        if (cameraInfo == null) {
            cameraInfo = CameraManager.get().cameraInfo;
        }

        // A running preview is stopped first so its settings can be changed; this also resets the
        // focus state.
        if (previewRunning) {
            stopPreview();
        }

        setPreviewDisplay(surfaceHolder);
        cameraParameters = camera.getParameters();

        // Scene mode is forced to auto when supported, and parameters are reread because a scene
        // change can alter other settings.
        if (CameraUtils.isSupported(Camera.Parameters.SCENE_MODE_AUTO, cameraParameters.getSupportedSceneModes())) {
            if (!cameraParameters.getSceneMode().equals(Camera.Parameters.SCENE_MODE_AUTO)) {
                cameraParameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                camera.setParameters(cameraParameters);
                cameraParameters = camera.getParameters();
            }
        }

        // Picks the highest supported rate: [15, 24, 30] gives 30.
        List<Integer> fpsRanges = cameraParameters.getSupportedPreviewFrameRates();
        if (fpsRanges != null) {
            Integer fps = Collections.max(fpsRanges);
            cameraParameters.setPreviewFrameRate(fps);
        }

        List<Camera.Size> pictureSizes = cameraParameters.getSupportedPictureSizes();
        List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();

        // Keeps picture sizes whose aspect ratio matches at least one preview size, so the preview
        // shows the same framing the photo will have.
        List<Camera.Size> commonSizes = new ArrayList<Camera.Size>();
        for (Camera.Size pictureSize : pictureSizes) {
            for (Camera.Size previewSize : previewSizes) {
                if (CameraUtils.hasSameAspectRatio(previewSize, pictureSize)) {
                    commonSizes.add(pictureSize);
                    break;
                }
            }
        }
        // Target handed to getOptimalSize to choose among the matching picture sizes; when nothing
        // is chosen the camera's current picture size stays.
        Camera.Size requiredPictureSize = camera.new Size(5524, 3072);
        Camera.Size optimalPictureSize = CameraUtils.getOptimalSize(commonSizes, requiredPictureSize.width, requiredPictureSize.height, requiredPictureSize);
        if (optimalPictureSize != null) {
            cameraParameters.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
        }

        // Pick the preview size closest to the screen size.
        Camera.Size optimalPreviewSize;
        Display display = getWindowManager().getDefaultDisplay();
        // Height and width are swapped, so a 1080x1920 portrait display asks for a 1920x1080
        // preview.
        Camera.Size screenSize = camera.new Size(display.getHeight(), display.getWidth());

        // If the activity's display reports no size, the size is read again from the system window
        // service.
        if (screenSize.width <= 0 || screenSize.height <= 0) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            display = wm.getDefaultDisplay();
            screenSize = camera.new Size(display.getHeight(), display.getWidth());
        }

        Camera.Size req = screenSize;
        List<Camera.Size> pSizes = CameraUtils.getSupportedPreviewSizes(cameraParameters);
        optimalPreviewSize = CameraUtils.getOptimalSize(pSizes, req.width, req.height, req);

        if (optimalPreviewSize != null) {
            Logger.v(TAG, "CAMERA_ACTIVITY Preview " + optimalPreviewSize.width + " | " + optimalPreviewSize.height);
            cameraParameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
            PreviewFrameLayout previewFrameLayout = (PreviewFrameLayout) findViewById(R.id.frame_layout);
            // The frame layout takes the preview's aspect ratio so the picture is not stretched,
            // e.g. 1920x1080 gives about 1.78.
            previewFrameLayout.setAspectRatio((double) optimalPreviewSize.width / optimalPreviewSize.height);
        }

        // Example: a back camera mounted at 90 degrees with the display at 0 gives (90 - 0 + 360)
        // % 360 = 90; with the display at 90 it gives 0. A front camera at 270 with the display at
        // 0 gives 270, then (360 - 270) % 360 = 90.
        if (camera != null && cameraInfo != null) {
            displayRotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
            int orientation;
            // Calculate desired photo orientation based on display and camera orientations
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                orientation = (cameraInfo.orientation + displayRotation) % 360;
                orientation = (360 - orientation) % 360; // compensate the mirror
            } else { // back-facing
                orientation = (cameraInfo.orientation - displayRotation + 360) % 360;
            }
            pictureRotation = orientation;
            cameraParameters.setRotation(orientation);
            camera.setDisplayOrientation(orientation);
        }
        // JPEG quality is on the 1 to 100 scale, where higher means less compression.
        cameraParameters.setJpegQuality(85);

        if (CameraUtils.isSupported(Camera.Parameters.EFFECT_NONE, cameraParameters.getSupportedColorEffects())) {
            cameraParameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
        }

        // Sizes, rotation and effects are applied before the focus settings, which are set in a
        // second step only when the scene is auto.
        camera.setParameters(cameraParameters);

        String scene = cameraParameters.getSceneMode();
        if (scene == null) {
            scene = Camera.Parameters.SCENE_MODE_AUTO;
        }

        // White balance and the requested focus mode are applied only in auto scene, and an
        // unsupported focusMode is left unapplied.
        if (Camera.Parameters.SCENE_MODE_AUTO.equals(scene)) {
            cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

            if (CameraUtils.isSupported(focusMode, cameraParameters.getSupportedFocusModes())) {
                cameraParameters.setFocusMode(focusMode);
            }

            camera.setParameters(cameraParameters);
        }

        // focusMode takes the camera's actual mode, so an unsupported preference is replaced by
        // whatever the camera reports.
        focusMode = cameraParameters.getFocusMode();

        if (focusMode == null) {
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        }

        // Posted through the main-thread handler because startPreview can run on the onCreate
        // worker thread and this touches views.
        handler.post(new Runnable() {
            @Override
            final public void run() {
                List<String> modes = cameraParameters.getSupportedFocusModes();
                ArrayList<String> availableModes = new ArrayList<String>();
                if (CameraUtils.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, modes)) {
                    availableModes.add(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                if (CameraUtils.isSupported(Camera.Parameters.FOCUS_MODE_MACRO, modes)) {
                    availableModes.add(Camera.Parameters.FOCUS_MODE_MACRO);
                }
                focusModeView.setSupportedModes(availableModes);
                // Only auto and macro are offered; with one or no such mode the whole focus panel
                // is hidden.
                if (availableModes.size() <= 1) {
                    findViewById(R.id.panel_focus).setVisibility(View.GONE);
                }
                String mode = cameraParameters.getFocusMode();
                // The view shows auto when the camera's mode is not one of the offered ones, such
                // as infinity.
                if (mode == null || !CameraUtils.isSupported(mode, availableModes)) {
                    mode = Camera.Parameters.FOCUS_MODE_AUTO;
                }
                focusModeView.setMode(mode);
            }
        });

        final long wallTimeStart = SystemClock.elapsedRealtime();
        final long threadTimeStart = Debug.threadCpuTimeNanos();

        // Times the first preview frame through PreviewFrameCallback; the error callback may end
        // the activity on an unknown camera error.
        camera.setOneShotPreviewCallback(previewFrameCallback);
        camera.setErrorCallback(errorCallback);

        // Start the preview.
        try {
            Logger.v(TAG, "startPreview");
            camera.startPreview();
        } catch (Throwable ex) {
            releaseCamera();
            throw new RuntimeException("startPreview failed", ex);
        }
        previewRunning = true;
        // Clears a capture lock left from takePicture2, so the next shutter press or focus works
        // again.
        captureState = CaptureState.IDLE;
        // Display debugging information about the time it takes the preview to
        // begin.

        final long threadTimeEnd = Debug.threadCpuTimeNanos();
        final long wallTimeEnd = SystemClock.elapsedRealtime();
        // Start-up taking longer than 3000 ms is logged with the thread's CPU time in
        // milliseconds, to tell a slow device from a blocked call.
        if ((wallTimeEnd - wallTimeStart) > 3000) {
            Logger.w(TAG, "startPreview() to " + (wallTimeEnd - wallTimeStart) + " ms. Thread time was"
                    + ((threadTimeEnd - threadTimeStart) / 1000000) + " ms.");
        }
    }

    private void stopPreview() {
        // Stops the camera only when a preview is running; the flag and focus state are reset in
        // any case.
        if (camera != null && previewRunning) {
            Logger.v(TAG, "stopPreview");
            camera.stopPreview();
        }
        previewRunning = false;
        resetFocusState();
    }

    /* -------------------------------------------------------------------------------------------*/

    @Override
    public void onUserInteraction() {
        // Any user input restarts the idle timer, so the screen stays on while the camera is in
        // use.
        super.onUserInteraction();
        resetIdleTimer();
    }

    /**
     * Turns keep-screen-on back on and schedules CLEAR_SCREEN_DELAY after 1000 × 60 × 2 = 120000
     * ms, i.e. two minutes without input.
     */
    private void resetIdleTimer() {
        handler.removeMessages(MessageHandler.CLEAR_SCREEN_DELAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        long IDLE_TIMEOUT = 1000 * 60 * 2;
        handler.sendEmptyMessageDelayed(MessageHandler.CLEAR_SCREEN_DELAY, IDLE_TIMEOUT);
    }

    /**
     * Re-enables what onPause turned off: the orientation listener, the media receiver and the
     * tone generator, each only when missing, then refreshes the storage hint. It needs
     * INITIALIZE_UI to have created the orientation listener.
     */
    private void restartSensors() {
        orientationListener.enable();
        if (!receiverRegistered) {
            registerMediaReceiver();
        }
        if (toneGenerator == null) {
            createToneGenerator();
        }
        updateStorageHint();
    }

}
