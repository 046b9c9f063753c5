/*
 * Runs a full-screen camera screen that shows a live preview, focuses on a tap or key press, takes
 * one JPEG and either returns it to the caller or hands it to recognition. onCreate, onResume and
 * surfaceChanged open the camera and start the preview through startPreview and
 * configureParameters. onPause stops the preview, releases the camera and removes the listeners. A
 * focus state machine in focusState is shared by the touch, key, shutter and auto-crop paths. In
 * auto-crop mode, preview frames go through a reusable buffer to a StabilityDetector, which drives
 * focus and capture through this activity's callbacks. CaptureController blocks a second capture,
 * saves the JPEG and finishes the activity.
 */
package com.mitavik.mobile.bcr.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.camera.CameraHardwareException;
import com.mitavik.mobile.bcr.camera.CameraHolder;
import com.mitavik.mobile.bcr.camera.FocusRectangle;
import com.mitavik.mobile.bcr.camera.PreviewFrameLayout;
import com.mitavik.mobile.bcr.camera.ShutterButton;
import com.mitavik.mobile.bcr.rate.RateUsManager;
import com.mitavik.mobile.bcr.sevices.SavePhotoService;
import com.mitavik.mobile.bcr.ui.widget.AutoCropHelpView;
import com.mitavik.mobile.bcr.ui.widget.CropModeChangedView;
import com.mitavik.mobile.bcr.utils.CloseableUtils;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;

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

import unnamed.AnalyticsTracker;
import unnamed.AutoCropHost;
import unnamed.CameraFacing;
import unnamed.CameraRequest;
import unnamed.CropEdges;
import unnamed.DetectedEdges;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import unnamed.CameraUtils;
import unnamed.CaptureEvents;
import unnamed.FocusAreas;
import unnamed.FocusController;
import unnamed.FocusModeButton;
import unnamed.FrameListener;
import unnamed.Injector;
import unnamed.Language;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.PreviewSource;
import unnamed.Quad;
import unnamed.RecognitionRequest;
import unnamed.RelativePoint;
import unnamed.StabilityCheck;
import unnamed.StabilityDetector;
import unnamed.StabilityRect;
import unnamed.StorageWarning;

/**
 * Implements the surface callbacks for the preview, the shutter button listener, and the
 * PreviewSource, AutoCropHost and FocusController roles; the activity is passed four times to each
 * StabilityDetector it builds.
 */
public class CameraActivity extends BCRCheckInitializedActivity implements SurfaceHolder.Callback,
		ShutterButton.OnShutterButtonListener, PreviewSource, AutoCropHost, FocusController {
	/**
	 * Working copy of the camera parameters. configureParameters refetches it on each preview
	 * start; the focus button and takePicture change it and push it back with setParameters. The
	 * focus-mode runnable posted from configureParameters also reads it.
	 */
	Camera.Parameters cameraParameters;
	
	/**
	 * Capture gate. startSnapshot sets SNAPSHOT_IN_PROGRESS and only startPreview sets IDLE again,
	 * so canTakePicture and focusOnArea refuse work while a picture is pending.
	 */
	private enum CaptureState {
		IDLE,
		SNAPSHOT_IN_PROGRESS
	}

	/**
	 * These callback objects are created once and reused for every preview start and capture; only
	 * the JPEG callback is created anew for each takePicture call.
	 */
	private final FirstFrameCallback previewCallback = new FirstFrameCallback();
	private final ShutterSoundCallback shutterCallback = new ShutterSoundCallback();
	private final PostViewPictureCallback postViewCallback = new PostViewPictureCallback();
	private final RawPictureCallback rawPictureCallback = new RawPictureCallback();
	private final FocusCallback autoFocusCallback = new FocusCallback();
	private final CameraErrorCallback errorCallback = new CameraErrorCallback();

	private Camera camera;

	/**
	 * Wall-clock milliseconds; shutterTime is the base for the postview, raw and JPEG latency
	 * figures.
	 */
	private long focusCompletedTime;
	private long shutterTime;

	/** Whether the camera preview is currently running. */
	private boolean previewRunning;

	/** The display rotation in degrees. */
	private int displayRotation = 0;
	/** The view containing the camera preview. */
	private SurfaceView surfaceView;
	/** Listens for display rotation changes. */
	private OrientationEventListener orientationListener;
	/** Tone generator for playing the auto-focus sound. */
	private ToneGenerator toneGenerator;

	/** The panel containing the crop mode help view. */
	private AutoCropHelpView autoCropHelpView;
	/** The panel containing the crop mode changed view. */
	private CropModeChangedView cropModeChangedView;
	/** The button for changing crop mode. */
	private ImageView cropModeButton;
	/** The shutter button. */
	private ShutterButton shutterButton;
	/** The focus button. */
	private FocusModeButton focusButton;
	/** The last auto-focus time. */
	public long autoFocusTime;
	/** Show the total time from shutter to picture displayed. */
	public long pictureDisplayLatency;
	/** The last shutter lag time. */
	public long shutterLag;
	/** Show the time from Jpeg callback to first preview frame. */
	public long jpegToFirstFrameTime;
	/** Show the time from picture displayed to Jpeg callback. */
	public long shutterToJpegTime;

	private FocusState focusState = FocusState.FOCUS_NOT_STARTED;
	/** Focus mode. */
	private String focusMode;
	/** Time the auto-focus was started. */
	private long autoFocusStartTime;
	/**
	 * Set when a snapshot begins; shutterLag is measured from it.
	 */
	private long shutterStartTime;
	private long rawCallbackTime;
	/**
	 * startSnapshot clears this to 0, so JpegPictureCallback can tell whether a postview callback
	 * arrived for the current capture.
	 */
	private long postViewTime;
	private long jpegCallbackTime;

	private CaptureState captureState = CaptureState.IDLE;
	/**
	 * Created anew in onResume and cleared in onPause; the camera callbacks go through it, so
	 * captures belong to the span between those two calls.
	 */
	private CaptureController captureController = null;
	/**
	 * Non-null only while a storage warning exists; checkStorage creates or dismisses it, and
	 * onPause dismisses it.
	 */
	private StorageWarning storageWarning;

	/**
	 * mediaReceiverRegistered tracks registration, so onPause unregisters only a registered
	 * receiver and resumeSensors does not register it twice.
	 */
	private final BroadcastReceiver mediaReceiver = createMediaReceiver();
	private boolean mediaReceiverRegistered = false;

	/**
	 * Message codes handled by CameraHandler.
	 */
	private static final class Messages {
		private Messages() {
		}

		public static final int INIT_AFTER_CAMERA_READY = 2;
		public static final int CLEAR_KEEP_SCREEN_ON = 4;
	}
	
	/**
	 * True from onPause until onResume. The shutter, snapshot, JPEG, focus-reset and preview-start
	 * paths check it, so they do nothing once the camera is released.
	 */
	private boolean paused;
	private boolean autoCropEnabled;
	/**
	 * Created in setupCameraModules and toggleAutoCrop and dropped in onPause; it becomes the
	 * frame listener only when auto-crop is on.
	 */
	private StabilityDetector stabilityDetector;
	private FrameListener frameListener;

	/**
	 * Handles deferred init and the keep-screen-on timeout; configureParameters also posts the
	 * focus-button setup through it.
	 */
	private final Handler handler = new CameraHandler();
	/**
	 * Three slots that updateLanguageButtons fills; unused slots are hidden.
	 */
	private ImageView[] languageButtons;
	/**
	 * Sized to one preview frame by getPreviewBufferSize. returnPreviewBuffer hands its backing
	 * array to the camera, and onPreviewFrame compares each incoming frame against that array.
	 */
	private ByteBuffer previewBuffer;
	/**
	 * True once setupPreviewCallback has installed the buffered callback; setFrameListener then
	 * starts a new listener at once instead of waiting for the next surface change.
	 */
	private boolean previewCallbackSet;
	/**
	 * Set in surfaceChanged when a surface exists and cleared in surfaceDestroyed; startPreview
	 * passes it to setPreviewDisplay.
	 */
	private SurfaceHolder surfaceHolder = null;
	private View errorPanel;
	/**
	 * Written on the worker thread in startPreviewWithErrorCheck and read after join; while it is
	 * true, onResume does not try to start the preview.
	 */
	private boolean cameraError = false;

	private FocusRectangle focusRectangle;
	/** Whether the focus rectangle should be moved to the center. */
	private boolean rectangleUpdatePending;
	private View languagePanel;
	/**
	 * Set once by initAfterCameraReady. It gates the key handlers and decides whether a resume
	 * runs first-time init or resumeSensors.
	 */
	private boolean initialized;
	/**
	 * Default focus and scene mode value, used when preferences, saved state or the camera give
	 * none.
	 */
	private static final String KEY_AUTO = "auto";

	/**
	 * Bundle key under which focusMode survives recreation.
	 */
	static final String KEY_FOCUS_MODE = "com.mitavik.mobile.bcr.FOCUS_MODE";

	/**
	 * Preview-space quad last reported in showAutoCropHelp; cropEdges wraps it for the result
	 * intent or the recognition request.
	 */
	private Quad cropRect;

	/**
	 * Full flow: NEED_PHOTO_ONLY is false, so the captured photo goes on to recognition and this
	 * activity finishes.
	 */
	public static void startCamera(Context aContext) {
		final Intent intent = new Intent(aContext, CameraActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("NEED_PHOTO_ONLY", false);
		aContext.startActivity(intent);
	}

	/**
	 * The back side is returned to the caller (it asks for a result); the front side goes on to
	 * recognition.
	 */
	public static Intent createIntent(Context context, CameraRequest request) {
		// BACK maps to NEED_PHOTO_ONLY true, so the capture is saved as capture_back.jpg and
		// returned; any other facing is saved as capture.jpg and opens recognition.
		return new Intent(context, CameraActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
				.putExtra("NEED_PHOTO_ONLY", request.getFacing() == CameraFacing.BACK);
	}

	/**
	 * Result mode: onPictureSaved sets RESULT_OK with the file Uri under photo_file_name, plus
	 * crop_fsquad when auto-crop is on, then finishes.
	 */
	public static void startCameraForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, CameraActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("NEED_PHOTO_ONLY", true);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle aBundle) {
		super.onCreate(aBundle);
		// When the base class reports it is not initialized, no views or camera are set up here.
		if (!isInitialized())
			return;
		// Focus mode must be known before initViews, because initViews starts the preview and
		// configureParameters applies focusMode.
		if (!readFocusMode(aBundle)) {
			Logger.warn(TAG, "Failed to initialize");
			finish();
			return;
		}
		keepScreenOn();
		initViews();
		// On recreation, the first onStart skips the rate prompt and sets firstLaunch back to
		// true, so later starts show it again.
		firstLaunch = aBundle == null;
		Intent intent = getIntent();
		// The intent is read only on a fresh start; on recreation onRestoreInstanceState restores
		// photoOnly from the bundle.
		if (aBundle == null && intent != null) {
			photoOnly = intent.getBooleanExtra("NEED_PHOTO_ONLY",
                    false);
		}
	}

	/**
	 * The awake and fullscreen flags are set for the window; keepScreenOnTemporarily later re-adds
	 * the awake flag behind a two-minute timeout.
	 */
	private void keepScreenOn() {
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void initViews() {
		// Order matters: the layout must exist before the listeners are wired, and the preview
		// starts last because it uses errorPanel and looks up the frame layout while choosing the
		// preview size.
		setContentView(R.layout.camera);
		surfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		errorPanel = findViewById(R.id.panel_error);
		focusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
		focusRectangle.reset();
		// Tells the delayed runnable in updateCropMode to recenter the rectangle before showing
		// it.
		rectangleUpdatePending = true;
		setupFocusButton();
		setupLanguagePanel();
		setupCropViews();
		startPreviewWithErrorCheck();
	}

	private void setupFocusButton() {
		focusButton = (FocusModeButton) findViewById(R.id.button_focus);
		// The mode is applied only when the camera reports it supported. It is committed to
		// preferences so readFocusMode reads it on the next fresh start; the listener returns true
		// either way.
		focusButton.setOnChangeModeListener(new FocusModeButton.OnChangeModeListener() {
			@Override
			public boolean onChangeMode(FocusModeButton aButton, String aNewModeId) {
				if (CameraUtils.isSupported(aNewModeId,
						cameraParameters.getSupportedFocusModes())) {
					PreferenceManager
							.getDefaultSharedPreferences(CameraActivity.this)
							.edit()
							.putString(
									getString(R.string.key_focus_mode),
									aNewModeId).commit();
					focusMode = aNewModeId;
					cameraParameters.setFocusMode(aNewModeId);
					// Pushes the change to the open camera now rather than at the next
					// configureParameters.
					camera.setParameters(cameraParameters);
				} else {
					Logger.warn(TAG, "mode " + aNewModeId
							+ " is not supported");
				}
				return true;
			}
		});
	}

	private void setupLanguagePanel() {
		languagePanel = findViewById(R.id.panel_languages);
		languagePanel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openLanguageOptions();

			}

		});
		// Fixed at three; updateLanguageButtons shows one icon per selected language and hides the
		// rest.
		languageButtons = new ImageView[3];
		languageButtons[0] = (ImageView) findViewById(R.id.button_language_1);
		languageButtons[1] = (ImageView) findViewById(R.id.button_language_2);
		languageButtons[2] = (ImageView) findViewById(R.id.button_language_3);
	}

	private void setupCropViews() {
		autoCropHelpView = (AutoCropHelpView) findViewById(R.id.auto_crop_help_view);
		cropModeButton = (ImageView) findViewById(R.id.button_change_crop_mode);
		cropModeButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleAutoCrop();
			}

		});
		cropModeChangedView = (CropModeChangedView) findViewById(R.id.crop_mode_change_view);
		// No buffered callback exists yet; setupPreviewCallback sets this once a sized surface is
		// available.
		previewCallbackSet = false;
		autoCropEnabled = PreferenceUtils.shouldUseAutocrop(this);
	}

	/**
	 * Opens the camera and starts the preview on a worker thread, then waits with join, so it
	 * returns only after that attempt ends. A CameraHardwareException shows the error panel
	 * instead of propagating.
	 */
	private void startPreviewWithErrorCheck() {
		setErrorPanelVisible(false);

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// join makes this worker-thread write visible to the UI thread that reads it
					// below.
					cameraError = false;
					startPreview();
				} catch (CameraHardwareException e) {
					cameraError = true;
					return;
				}
			}
		});
		thread.start();
		// Registering here lets surfaceChanged attach the display and restart the preview once the
		// surface has a size.
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		// The push-buffer type is ignored on API 11 and later but required by the Camera preview
		// on older platforms.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		try {
			thread.join();
			if (cameraError) {
				setErrorPanelVisible(true);
				return;
			}
		} catch (InterruptedException e1) {
		}
	}

	/**
	 * Syncs the UI with the saved auto-crop preference. Auto-crop hides the shutter button because
	 * the detector triggers capture. Manual mode shows the button and, once the mode banner has
	 * finished, the focus rectangle.
	 */
	private void updateCropMode() {
		autoCropEnabled = PreferenceUtils.shouldUseAutocrop(this);
		shutterButton = (ShutterButton) findViewById(R.id.button_shutter);
		if (autoCropEnabled) {
			focusRectangle.reset();
			rectangleUpdatePending = true;
			if (autoCropHelpView != null) {
				autoCropHelpView.setAutoCropModeEnabled(true);
			}
			shutterButton.setVisibility(View.GONE);
			cropModeButton.setImageResource(R.drawable.ip_autocrop_on);
			cropModeChangedView.show(true);
		} else {
			if (autoCropHelpView != null) {
				autoCropHelpView.setAutoCropModeEnabled(false);
			}
			shutterButton.setVisibility(View.VISIBLE);
			cropModeButton.setImageResource(R.drawable.ip_autocrop_off);
			focusRectangle.reset();
			cropModeChangedView.show(false);
			// Delayed by the banner's full showing time. The runnable rechecks autoCropEnabled, so
			// toggling back to auto-crop during the delay leaves the rectangle hidden.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!autoCropEnabled) {
						// Recenters only when no tap has placed the rectangle since the last
						// reset.
						if (rectangleUpdatePending) {
							focusRectangle.moveCentered(surfaceView.getWidth(),
									surfaceView.getHeight());
						}
						focusRectangle.show();
						updateFocusRectangle();
					}
				}
			}, (long) cropModeChangedView.getFullShowingTime());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Restores the two values written in onSaveInstanceState.
		photoOnly = bundle.getBoolean("NEED_PHOTO_ONLY");
		focusMode = bundle.getString(KEY_FOCUS_MODE);
	}

	private boolean firstLaunch = true;

	/**
	 * Whether the photo is only returned to the caller instead of opening
	 * recognition.
	 */
	private boolean photoOnly = true;

	@Override
	public void onStart() {
		super.onStart();
		// RateUsManager runs on every start except the first one after recreation.
		if (firstLaunch) {
			RateUsManager.getInstance().invoke();
		} else {
			firstLaunch = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new CaptureController is needed because onPause dropped the old one. jpegCallbackTime
		// is zeroed so the next first frame is logged as a plain start, not as JPEG-to-frame
		// latency.
		paused = false;
		jpegCallbackTime = 0;
		captureController = new CaptureController();
		// The preview may already be running from onCreate. After a recorded hardware failure,
		// cameraError blocks a second attempt here.
		if (!previewRunning && !cameraError) {
			setErrorPanelVisible(false);
			try {
				startPreview();
			} catch (CameraHardwareException e) {
				setErrorPanelVisible(true);
				return;
			}
		}
		rectangleUpdatePending = true;
		setupTouchFocus();
		updateLanguageButtons();
		setupCameraModules();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Arms touch-to-focus. With a surface present it schedules first-time init or resumes the
	 * sensors. It restarts the keep-awake timer, runs a focus cycle two seconds later and installs
	 * the touch listener. onResume and reinitCamera both call it.
	 */
	private void setupTouchFocus() {
		if (surfaceHolder != null) {
			if (!initialized) {
				// Init goes through the handler, so it runs after the current callback returns.
				handler.sendEmptyMessage(Messages.INIT_AFTER_CAMERA_READY);
			} else {
				resumeSensors();
			}
		}
		keepScreenOnTemporarily();
		// doFocus(false) then doFocus(true) cancels any focus and starts a fresh one. The cancel
		// is needed because startAutoFocus runs only from FOCUS_NOT_STARTED. Nothing happens after
		// onPause.
		final Runnable resetFocusRunnable = new Runnable() {

			@Override
			public void run() {
				if (!paused) {
					doFocus(false);
					doFocus(true);
				} else {
					return;
				}
			}
		};
		// First refocus 2000 ms after arming.
		surfaceView.postDelayed(resetFocusRunnable, 2000);

		surfaceView.setOnTouchListener(new View.OnTouchListener() {

			// The rectangle uses raw screen coordinates, while handleTouchUp gives the camera
			// view-relative fractions.
			private void focusAtTouch(MotionEvent event) {
				focusRectangle.show();
				updateFocusRectangle();
				focusRectangle.moveClamped(surfaceView.getWidth(), surfaceView.getHeight(),
						event.getRawX(), event.getRawY());
			}

			private void handleTouchUp(MotionEvent event) {
				// Normalizes the tap to fractions of the surface size, e.g. a tap at (540, 960) on
				// a 1080x1920 view gives (0.5, 0.5); a null result is logged and the tap is
				// ignored.
				RelativePoint relativeCoord = RelativePoint.create(event.getX()
						/ surfaceView.getWidth(), event.getY()
						/ surfaceView.getHeight());
				if (relativeCoord == null) {
					Logger.error(TAG,
							"mSurfaceView.setOnTouchListener: null relativeView");
					return;
				}

				Logger.debug(TAG, "onTouch coord: " + relativeCoord.getX()
						+ " " + relativeCoord.getY());
				FocusAreas.setFocusArea(camera, relativeCoord);
				FocusAreas.setMeteringArea(camera, relativeCoord);
				// Posting runs the refocus after this touch event, with the new focus and metering
				// areas already set.
				surfaceView.post(resetFocusRunnable);
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// In auto-crop mode touches are consumed and ignored; focus areas then come from
				// doAutoFocus.
				if (autoCropEnabled) {
					return true;
				}
				// DOWN and MOVE only move the rectangle; UP also sets the camera areas and
				// refocuses. Other actions are not consumed.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					handleTouchUp(event);
					break;
				default:
					return false;
				}

				if (FocusAreas.isFocusAreaSupported(camera)) {
					// Marks the rectangle as placed by a tap, so the delayed recenter in
					// updateCropMode leaves it alone. Without focus-area support, the rectangle
					// snaps back to the center.
					rectangleUpdatePending = false;
					focusAtTouch(event);
				} else {
					focusRectangle.moveCentered(surfaceView.getWidth(),
							surfaceView.getHeight());
				}
				return true;
			}
		});
	}

	/**
	 * Updates the language buttons from the list of selected languages.
	 */
	private void updateLanguageButtons() {
		// Fills the slots in list order, e.g. two selected languages fill slots 0 and 1 and hide
		// slot 2.
		List<Language> languages = Language
				.getSelected(getBaseContext());
		int languageCount = languages.size();
		for (int i = 0; i < languageCount; i++) {
			languageButtons[i].setImageResource(languages.get(i).getIconResId());
			languageButtons[i].setVisibility(View.VISIBLE);
		}
		for (int i = languageCount; i < 3; i++) {
			languageButtons[i].setVisibility(View.GONE);
		}
	}

	/**
	 * A new detector each resume, since onPause drops it; it receives frames only in auto-crop
	 * mode. updateCropMode then brings the buttons and banner in line with the mode.
	 */
	private void setupCameraModules() {
		stabilityDetector = new StabilityDetector(this, this, this, this);
		if (autoCropEnabled) {
			setFrameListener(stabilityDetector);
		}
		updateCropMode();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("NEED_PHOTO_ONLY", photoOnly);
		outState.putString(KEY_FOCUS_MODE, focusMode);
	}

	@Override
	protected void onPause() {
		// paused is set first, so callbacks arriving during teardown return early. The preview
		// stops and the camera is released before the listeners, receiver and tone generator go.
		paused = true;
		stopPreview();
		releaseCamera();
		clearKeepScreenOn();

		// orientationListener exists only after initAfterCameraReady.
		if (initialized) {
			orientationListener.disable();
		}

		if (mediaReceiverRegistered) {
			unregisterReceiver(mediaReceiver);
			mediaReceiverRegistered = false;
		}

		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}

		if (storageWarning != null) {
			storageWarning.dismiss();
			storageWarning = null;
		}

		captureController = null;
		// Drops a pending first-time init so it cannot run while paused; onResume or
		// surfaceChanged schedules it again.
		handler.removeMessages(Messages.INIT_AFTER_CAMERA_READY);
		stabilityDetector = null;
		setFrameListener(null);
		previewCallbackSet = false;
		cropModeChangedView.stop();
		super.onPause();
	}

	/**
	 * Reads the focus mode from shared preferences or the saved state.
	 */
	private boolean readFocusMode(Bundle bundle) {
		// A fresh start with no stored preference gives auto; on recreation the saved
		// KEY_FOCUS_MODE is used, or auto when it was null. Both paths return true.
		if (bundle == null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			focusMode = prefs.getString(getString(R.string.key_focus_mode),
					KEY_AUTO);
			Logger.debug(TAG, "read pref " + focusMode);
		} else {
			focusMode = bundle.getString(KEY_FOCUS_MODE);
			if (focusMode == null) {
				focusMode = KEY_AUTO;
			}
		}
		return true;
	}

	private void updateStorageWarning() {
		checkStorage();
	}

	@Override
	public void onShutterButtonPressed(ShutterButton aView, boolean aPressed) {
		if (paused)
			return;

		// Press and release of the shutter start and cancel autofocus; only the shutter button's
		// id is handled.
		switch (aView.getId()) {
		case R.id.button_shutter:
			doFocus(aPressed);
			break;
		}
	}

	@Override
	public void onShutterButtonClick(ShutterButton aButton) {
		if (paused)
			return;

		switch (aButton.getId()) {
		case R.id.button_shutter:
			doSnap();
			break;
		}
	}

	/**
	 * Nothing to do until surfaceChanged supplies a sized surface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Warns when external storage is not mounted or has under 2 * 1024 * 1024 = 2,097,152 bytes
	 * free. One warning object is reused with a new message and dismissed once storage is fine
	 * again.
	 */
	private void checkStorage() {
		String message = null;
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			message = getString(R.string.toast_no_sd_card);
		} else if (FileUtils.getSdcardFreeBytesCount() < 2 * 1024 * 1024) { // 2 Mb minimum space
			message = getString(R.string.toast_sdcard_low_space);
		}

		if (message != null) {
			if (storageWarning == null) {
				storageWarning = StorageWarning.create(this, message);
			} else {
				storageWarning.setMessage(message);
			}
			storageWarning.show();
		} else if (storageWarning != null) {
			storageWarning.dismiss();
			storageWarning = null;
		}
	}

	private void registerMediaReceiver() {
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_CHECKING);
		// Media broadcasts carry a file: data URI for the mount point, so without this scheme the
		// filter would match none of them.
		filter.addDataScheme("file");
		registerReceiver(mediaReceiver, filter);
		mediaReceiverRegistered = true;
	}

	/**
	 * 100 is the top of ToneGenerator's 0 to 100 volume scale. If construction fails,
	 * toneGenerator stays null and focus completes without a beep.
	 */
	private void createToneGenerator() {
		try {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,
					100);
		} catch (Throwable ex) {
			Logger.warn(TAG,
					"Exception caught while creating tone generator: ", ex);
			toneGenerator = null;
		}
	}

	private boolean canAutoFocus() {
		return canTakePicture() && previewRunning;
	}

	/**
	 * Starts the AF process when the focus button pressed.
	 */
	private void startAutoFocus() {
		// Runs only when idle, unfocused and previewing. The state becomes FOCUSING before the
		// camera call, so FocusCallback and doSnap see it.
		if (canAutoFocus()) {
			Logger.verbose(TAG, "Start autofocus.");
			autoFocusStartTime = System.currentTimeMillis();
			focusState = FocusState.FOCUSING;
			updateFocusRectangle();
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * Stops the AF executing and resets the AF indicator.
	 */
	private void cancelAutoFocus() {
		// The camera is asked to cancel only when an autofocus call was made. A pending
		// snap-on-finish keeps its state, so the picture is still taken when focus completes.
		if (focusState == FocusState.FOCUSING
				|| focusState == FocusState.FOCUS_SUCCESS
				|| focusState == FocusState.FOCUS_FAIL) {
			Logger.verbose(TAG, "Cancel autofocus.");
			camera.cancelAutoFocus();
		}
		if (focusState != FocusState.FOCUSING_SNAP_ON_FINISH) {
			resetFocusState();
		}
	}

	private void resetFocusState() {
		focusState = FocusState.FOCUS_NOT_STARTED;
		updateFocusRectangle();
	}

	/**
	 * Maps focusState to the rectangle's look and does nothing while the rectangle is missing or
	 * inactive.
	 */
	private void updateFocusRectangle() {
		if (focusRectangle == null || !focusRectangle.isActive()) {
			return;
		}
		if (focusState == FocusState.FOCUSING
				|| focusState == FocusState.FOCUSING_SNAP_ON_FINISH) {
			focusRectangle.showFocusing();
		} else if (focusState == FocusState.FOCUS_SUCCESS) {
			focusRectangle.showSuccess();
		} else if (focusState == FocusState.FOCUS_FAIL) {
			focusRectangle.showFail();
		} else { // focusState == FOCUS_NOT_STARTED
			focusRectangle.clear();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each key acts only on its first press (repeat count 0) and after init. All three keys
		// are consumed even when ignored, so the system does not handle them.
		switch (keyCode) {
		case KeyEvent.KEYCODE_FOCUS:
			if (initialized && event.getRepeatCount() == 0) {
				doFocus(true);
			}
			return true;

		case KeyEvent.KEYCODE_CAMERA:
			if (initialized && event.getRepeatCount() == 0) {
				doSnap();
			}
			return true;

		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Move the focus to the shutter button and press it.
			if (initialized && event.getRepeatCount() == 0) {
				// Start auto-focus immediately.
				doFocus(true);
				// Check if we are in touch mode. If we are in touch mode, we
				// should request focus in touch mode.
				if (shutterButton.isInTouchMode()) {
					shutterButton.requestFocusFromTouch();
				} else {
					shutterButton.requestFocus();
				}
				shutterButton.setPressed(true);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the focus key cancels autofocus, like releasing the shutter button.
		switch (keyCode) {
		case KeyEvent.KEYCODE_FOCUS:
			if (initialized) {
				doFocus(false);
			}
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Captures at once when focus has finished or the mode is infinity. While focusing, the
	 * capture is deferred to the focus callback. In FOCUS_NOT_STARTED nothing happens, so a click
	 * without a prior focus press is ignored.
	 */
	private void doSnap() {
		Logger.verbose(TAG, "doSnap: mFocusState=" + focusState);
		// If focus is completed, we can take the photo right away. If the
		// focus mode is infinity, we can also take the photo.
		if (focusMode.equals("infinity")
				|| (focusState == FocusState.FOCUS_SUCCESS || focusState == FocusState.FOCUS_FAIL)) {

			captureController.startSnapshot();
		} else if (focusState == FocusState.FOCUSING) {
			// Take the picture once the running AF finishes.
			focusState = FocusState.FOCUSING_SNAP_ON_FINISH;
		}
	}

	/**
	 * Infinity mode skips focusing. Any exception from the camera calls releases the camera and
	 * finishes the activity.
	 */
	private void doFocus(boolean pressed) {
		try {
			// Do the focus if the mode is not infinity.
			if (!focusMode.equals("infinity")) {
				if (pressed) { // Focus key down.
					startAutoFocus();
				} else { // Focus key up.
					cancelAutoFocus();
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "doFocus::exception");
			Logger.error(TAG, e.getMessage());
			releaseCamera();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Make sure we have a surface in the holder before proceeding.
		if (holder.getSurface() == null) {
			Logger.debug(TAG, "holder.getSurface() == null");
			return;
		}

		// The holder is stored before the camera check, so a later startPreview has a display to
		// use.
		surfaceHolder = holder;
		if (camera == null) {
			// The camera is not opened yet.
			return;
		}
		if (paused || isFinishing()) {
			return;
		}
		if (previewRunning && holder.isCreating()) {
			// Preview is already running; only set the preview display.
			setPreviewDisplay(holder);
		} else {
			// startPreview stops any running preview and sets everything up again, including
			// orientation and sizes.
			restartPreview();
		}
		// First-time init waits until the preview has been set up, so the shutter listener and
		// sensors are wired to a ready camera.
		if (!initialized) {
			handler.sendEmptyMessage(Messages.INIT_AFTER_CAMERA_READY);
		} else {
			resumeSensors();
		}
		// A new frame buffer and callback are installed after every surface change, because the
		// preview size may have changed.
		setupPreviewCallback();
	}

	/**
	 * Clockwise rotation in degrees set by updateDisplayOrientation and passed with each frame to
	 * the frame listener.
	 */
	private int previewOrientation = 0;

	/**
	 * Allocates a buffer for the current preview size and installs a callback that forwards only
	 * frames written into that buffer. It then starts any frame listener. The buffer reaches the
	 * camera only through returnPreviewBuffer.
	 */
	private void setupPreviewCallback() {
		previewBuffer = ByteBuffer.allocateDirect(getPreviewBufferSize());
		camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {

			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// Comparing array identity drops frames that arrive in any other buffer, such as
				// one from before the last reallocation.
				if (frameListener != null
						&& previewBuffer.array() == data) {
					frameListener.onFrame(previewBuffer,
							previewOrientation);
				}
			}
		});
		previewCallbackSet = true;
		if (frameListener != null) {
			frameListener.start();
		}
	}

	/**
	 * Bytes per frame are width × height × bits per pixel / 8, e.g. a 1280x720 NV21 preview at 12
	 * bits per pixel needs 1280 × 720 × 1.5 = 1,382,400 bytes.
	 */
	private int getPreviewBufferSize() {
		Camera.Parameters params = camera.getParameters();
		Camera.Size previewSize = params.getPreviewSize();
		int bitsPerPixel = ImageFormat.getBitsPerPixel(params
				.getPreviewFormat());
		float bytesPerPixel = bitsPerPixel / 8f;
		return (int) (previewSize.height * previewSize.width * bytesPerPixel);
	}

	/**
	 * null stops frame delivery. A non-null listener starts at once only when the callback is
	 * installed; otherwise setupPreviewCallback starts it later.
	 */
	void setFrameListener(FrameListener listener) {
		frameListener = listener;
		if (frameListener != null && previewCallbackSet) {
			frameListener.start();
		}
	}

	@Override
	public int getPreviewWidth() {
		// Read live from the camera, so these require an open camera.
		Camera.Parameters params = camera.getParameters();
		return params.getPreviewSize().width;
	}

	@Override
	public int getPreviewHeight() {
		Camera.Parameters params = camera.getParameters();
		return params.getPreviewSize().height;
	}

	@Override
	public void returnPreviewBuffer() {
		if (camera != null) {
			camera.addCallbackBuffer(previewBuffer.array());
		} else {
			Logger.error(TAG, "Camera is dead");
		}
	}

	@Override
	public void hideAutoCropHelp() {
		autoCropHelpView.hideQuadrangle();
	}

	@Override
	public void showAutoCropHelp(Quad cropQuad, Quad viewQuad) {
		autoCropHelpView.showQuadrangle(viewQuad.getTopLeft(), viewQuad.getTopRight(),
				viewQuad.getBottomRight(), viewQuad.getBottomLeft());
		this.cropRect = cropQuad;

		captureController.startSnapshot();
	}

	@Override
	public void updateStabilityRect(StabilityRect stable,
			StabilityRect unstable, StabilityRect stabilizing,
			StabilityRect problem) {
		autoCropHelpView.setStabilityRects(stable, unstable, stabilizing,
				problem);
	}

	@Override
	public int getAutoCropWidth() {
		return autoCropHelpView.getWidth();
	}

	@Override
	public int getAutoCropHeight() {
		return autoCropHelpView.getHeight();
	}

	@Override
	public void onStabilityProblem(StabilityCheck.Listener.Problem problem) {
		switch (problem) {
		case CANNOT_FOCUS:
			Logger.debug(TAG, "onStabilityDetectingProblem "
					+ problem);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(CameraActivity.this,
							R.string.toast_cannot_focus_problem_in_autodetection,
							Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
		surfaceHolder = null;
	}

	/**
	 * Auto-crop focus: cancels any running autofocus, sets focus and metering to the area between
	 * the two points and starts a new autofocus, whose result isFocusReady and isFocusFailed
	 * report. It is skipped during a capture, and camera runtime errors are swallowed.
	 */
	private void focusOnArea(RelativePoint areaStart, RelativePoint areaEnd) {
		if (captureState != CaptureState.SNAPSHOT_IN_PROGRESS) {
			try {
				camera.cancelAutoFocus();
				FocusAreas.setFocusArea(camera, areaStart, areaEnd);
				FocusAreas.setMeteringArea(camera, areaStart, areaEnd);
				focusState = FocusState.FOCUSING;
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						// Unlike FocusCallback, this records no timing and plays no tone; a snap
						// requested during this focus still fires through doSnap.
						FocusState previousState = focusState;
						focusState = success ? FocusState.FOCUS_SUCCESS : FocusState.FOCUS_FAIL;
						if (previousState == FocusState.FOCUSING_SNAP_ON_FINISH) {
							doSnap();
						}
					}
				});
			} catch (RuntimeException e) {
				// Ignored.
			}
		}
	}

	@Override
	public boolean isFocusReady() {
		return focusMode.equals("infinity") || focusState == FocusState.FOCUS_SUCCESS;
	}

	@Override
	public boolean isFocusFailed() {
		return !focusMode.equals("infinity") && focusState == FocusState.FOCUS_FAIL;
	}

	@Override
	public void doAutoFocus(RelativePoint areaStart, RelativePoint areaEnd) {
		Logger.verbose(TAG, "doAutoFocus: doFocus");
		focusOnArea(areaStart, areaEnd);
	}

	/**
	 * One-shot callback set at each preview start. After a capture, jpegCallbackTime is non-zero,
	 * so the gap to this first frame is logged and the time cleared; otherwise only the first
	 * frame is logged.
	 */
	final class FirstFrameCallback implements Camera.PreviewCallback {
		@Override
		public void onPreviewFrame(byte[] frame, Camera camera) {
			long now = System.currentTimeMillis();

			if (jpegCallbackTime != 0) {
				jpegToFirstFrameTime = now - jpegCallbackTime;
				Logger.verbose(TAG, "mJpegCallbackToFirstFrameTime = "
						+ jpegToFirstFrameTime + "ms");
				jpegCallbackTime = 0;
			} else {
				Logger.verbose(TAG, "Got first frame");
			}
		}
	}

	/**
	 * Measures shutter lag from startSnapshot, e.g. snapshot at 1000 ms and shutter at 1250 ms
	 * give 250 ms, then clears the focus indicator.
	 */
	final class ShutterSoundCallback implements Camera.ShutterCallback {
		@Override
		public void onShutter() {
			shutterTime = System.currentTimeMillis();
			shutterLag = shutterTime - shutterStartTime;
			Logger.verbose(TAG, "mShutterLag = " + shutterLag + "ms");
			resetFocusState();
		}
	}

	final class PostViewPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			postViewTime = System.currentTimeMillis();
			Logger.verbose(TAG,
					"mShutterToPostViewCallbackTime = "
							+ (postViewTime - shutterTime) + "ms");
		}
	}

	final class RawPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] rawData, Camera camera) {
			rawCallbackTime = System.currentTimeMillis();
			Logger.verbose(TAG,
					"mShutterToRawCallbackTime = "
							+ (rawCallbackTime - shutterTime) + "ms");
		}
	}

	/**
	 * Ignored after onPause. Latency is split at the postview callback when one arrived
	 * (postViewTime non-zero), otherwise at the raw callback. For example, shutter 0, postview 300
	 * and JPEG 900 give 300 ms display latency and 600 ms to the JPEG. The bytes then go to
	 * onPictureSaved.
	 */
	final class JpegPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] jpegData, Camera camera) {
			if (paused) {
				return;
			}
			jpegCallbackTime = System.currentTimeMillis();
			// If postview callback has arrived, the captured image is displayed
			// in postview callback. If not, the captured image is displayed in
			// raw picture callback.
			if (postViewTime != 0) {
				pictureDisplayLatency = postViewTime - shutterTime;
				shutterToJpegTime = jpegCallbackTime - postViewTime;
			} else {
				pictureDisplayLatency = rawCallbackTime - shutterTime;
				shutterToJpegTime = jpegCallbackTime - rawCallbackTime;
			}
			Logger.verbose(TAG, "mPictureDisplayedToJpegCallbackTime = "
					+ shutterToJpegTime + "ms");

			captureController.onPictureSaved(jpegData, camera);
		}
	}

	/**
	 * An unknown error finishes the activity; a media-server death is only logged.
	 */
	final class CameraErrorCallback implements Camera.ErrorCallback {
		@Override
		public void onError(int error, Camera camera) {
			switch (error) {
			case Camera.CAMERA_ERROR_UNKNOWN:
				Logger.error(TAG, "Unknown camera error");
				finish();
				break;
			case Camera.CAMERA_ERROR_SERVER_DIED:
				Logger.verbose(TAG, "media server died");
				break;
			}
		}
	}

	/** Initializes listeners once the camera is ready. */
	private void initAfterCameraReady() {
		// Runs once per activity instance; later resumes go through resumeSensors, which
		// re-enables the same listener, receiver and tone generator.
		if (initialized) {
			return;
		}

		// Reinitialize the camera when the display rotation changes.
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Keep the last known rotation if the orientation is unknown.
				if (orientation == ORIENTATION_UNKNOWN) {
					return;
				}

				// getRotation returns 0 to 3, so multiplying by 90 gives degrees, e.g.
				// ROTATION_270 (3) gives 270.
				int displayRotation = getWindowManager()
                        .getDefaultDisplay().getRotation() * 90;
				// Only a change of display rotation, not every sensor tick, restarts the preview.
				if (CameraActivity.this.displayRotation != displayRotation) {
					reinitCamera();
				}
				CameraActivity.this.displayRotation = displayRotation;
			}
		};
		orientationListener.enable();

		// Check if the sdcard is full.
		updateStorageWarning();

		// The shutter listener is wired only here, so shutter presses have no effect before init.
		shutterButton = (ShutterButton) findViewById(R.id.button_shutter);
		shutterButton.setOnShutterButtonListener(this);
		updateFocusRectangle();

		registerMediaReceiver();

		createToneGenerator();

		initialized = true;
	}

	/**
	 * Restarts the preview after the display rotation changed.
	 */
	private void reinitCamera() {
		// Repeats the surface-ready steps: a new preview whose orientation comes from
		// configureParameters, touch focus, the crop mode UI and a new frame buffer.
		focusRectangle.reset();
		rectangleUpdatePending = true;
		restartPreview();
		setupTouchFocus();
		updateCropMode();
		setupPreviewCallback();
	}

	/**
	 * Counterpart of initAfterCameraReady for later resumes. The orientation listener already
	 * exists; the receiver and tone generator are recreated only if onPause removed them.
	 */
	private void resumeSensors() {
		orientationListener.enable();
		if (!mediaReceiverRegistered) {
			registerMediaReceiver();
		}
		if (toneGenerator == null) {
			createToneGenerator();
		}
		updateStorageWarning();
	}

	/**
	 * Flips and saves the mode, then installs a new detector as frame listener or drops it.
	 * updateCropMode rereads the preference just written.
	 */
	private void toggleAutoCrop() {
		autoCropEnabled = !autoCropEnabled;
		PreferenceUtils.setValue(this, getString(R.string.pref_use_autocrop), autoCropEnabled);
		if (autoCropEnabled) {
			stabilityDetector = new StabilityDetector(this, this, this, this);
			setFrameListener(stabilityDetector);
			if (previewCallbackSet) {
				stabilityDetector.start();
			}
		} else {
			stabilityDetector = null;
			setFrameListener(null);
		}
		updateCropMode();
	}

	/** Show language options. */
	void openLanguageOptions() {
        LanguageOptionsActivity.start(this);
	}

	/**
	 * Every action registered in registerMediaReceiver leads to a storage recheck.
	 */
	private BroadcastReceiver createMediaReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean update = false;
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
						|| action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
						|| action.equals(Intent.ACTION_MEDIA_CHECKING)
						|| action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
					update = true;
				} else if (action
						.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
					update = true;
				}

				if (update) {
					updateStorageWarning();
				}
			}
		};
	}

	/**
	 * Result of startAutoFocus. It records the focus time, then takes the deferred picture
	 * (FOCUSING_SNAP_ON_FINISH) or beeps and records the result (FOCUSING). In any other state,
	 * such as after a cancel, only the rectangle is refreshed.
	 */
	final class FocusCallback implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			focusCompletedTime = System.currentTimeMillis();
			autoFocusTime = focusCompletedTime - autoFocusStartTime;
			Logger.verbose(TAG, "mAutoFocusTime = " + autoFocusTime + "ms");

			if (focusState == FocusState.FOCUSING_SNAP_ON_FINISH) {
				// Take the picture no matter focus succeeds or fails.
				if (success) {
					focusState = FocusState.FOCUS_SUCCESS;
				} else {
					focusState = FocusState.FOCUS_FAIL;
				}
				captureController.startSnapshot();
			} else if (focusState == FocusState.FOCUSING) {
				// Play the focus tone. Do not take the picture now.
				ToneGenerator tg = toneGenerator;
				if (tg != null) {
					tg.startTone(ToneGenerator.TONE_PROP_BEEP2);
				}
				if (success) {
					focusState = FocusState.FOCUS_SUCCESS;
				} else {
					focusState = FocusState.FOCUS_FAIL;
				}
			}
			updateFocusRectangle();
		}
	}

	/**
	 * Releases the camera.
	 */
	private void releaseCamera() {
		// CameraHolder owns the device. Clearing camera and previewRunning makes openCamera open
		// it again next time, and the null checks elsewhere skip the released object.
		if (camera != null) {
			CameraHolder.instance().release();
			camera = null;
			previewRunning = false;
		}
	}

	/**
	 * Opens only when no camera is held; the camera info used for orientation is fetched once and
	 * kept.
	 */
	private void openCamera() throws CameraHardwareException {
		if (camera == null) {
			camera = CameraHolder.instance().open();
		}
		if (cameraInfo == null) {
			cameraInfo = CameraHolder.instance().getCameraInfo();
		}
	}

	/**
	 * Like startPreview, but shows the error panel instead of throwing.
	 */
	private void restartPreview() {
		setErrorPanelVisible(false);
		try {
			startPreview();
		} catch (CameraHardwareException e) {
			setErrorPanelVisible(true);
		}
	}

	private void setErrorPanelVisible(boolean visible) {
		errorPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * A failure releases the camera and rethrows unchecked, so the caller does not go on with a
	 * dead camera.
	 */
	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (Throwable ex) {
			releaseCamera();
			throw new RuntimeException("setPreviewDisplay failed", ex);
		}
	}

    private Camera.CameraInfo cameraInfo;

	private void startPreview() throws CameraHardwareException {
		// No-op after onPause or while finishing. Otherwise it opens the camera if needed, stops a
		// running preview, attaches the current surface, reconfigures and starts the preview.
		if (paused || isFinishing()) {
			return;
		}

		openCamera();

		if (previewRunning) {
			stopPreview();
		}

		setPreviewDisplay(surfaceHolder);

		configureParameters();

		long startTime = SystemClock.elapsedRealtime();
		long startCpuTimeNano = Debug.threadCpuTimeNanos();

		camera.setOneShotPreviewCallback(previewCallback);

		camera.setErrorCallback(errorCallback);

		try {
			Logger.verbose(TAG, "startPreview");
			camera.startPreview();
		} catch (Throwable ex) {
			releaseCamera();
			throw new RuntimeException("startPreview failed", ex);
		}
		previewRunning = true;
		// Returning to IDLE here is what ends a capture and allows the next startSnapshot.
		captureState = CaptureState.IDLE;

		long endCpuTimeNano = Debug.threadCpuTimeNanos();
		long totalTime = SystemClock.elapsedRealtime()
				- startTime;
		// Logs a warning only when startup took over three seconds, with thread CPU time converted
		// from nanoseconds to milliseconds.
		if (totalTime > 3000) { // 3 seconds
			Logger.warn(
					TAG,
					"startPreview() to "
							+ totalTime
							+ " ms. Thread time was"
							+ ((endCpuTimeNano - startCpuTimeNano) / 1000000)
							+ " ms.");
		}
	}

	/**
	 * Without a running preview this only clears the flag and resets the focus indicator.
	 */
	private void stopPreview() {
		if (camera != null && previewRunning) {
			Logger.verbose(TAG, "stopPreview");
			camera.stopPreview();
		}
		previewRunning = false;
		resetFocusState();
	}

	private void configureParameters() {
		// Two passes: the first sets scene, frame rate, sizes, orientation, JPEG quality and
		// effect. The second runs only when the scene mode is auto or unreported, and adds auto
		// white balance and the chosen focus mode. focusMode is then replaced by what the camera
		// reports.
		cameraParameters = camera.getParameters();
		setSceneModeAuto();
		setPreviewFrameRate();
		setPictureSize();
		setPreviewSize();
		updateDisplayOrientation();
		setJpegQuality();
		setColorEffectNone();
		camera.setParameters(cameraParameters);

		// White balance and focus mode are applied only in auto scene mode.
		String sceneMode = cameraParameters.getSceneMode();
		if (KEY_AUTO.equals(sceneMode == null ? KEY_AUTO
				: sceneMode)) {
			setWhiteBalanceAuto();
			applyFocusMode();
			camera.setParameters(cameraParameters);
		}
		focusMode = cameraParameters.getFocusMode();
		if (focusMode == null) {
			focusMode = KEY_AUTO;
		}
		// Posted to the main thread because startPreview, and so this method, can run on the
		// worker thread from startPreviewWithErrorCheck.
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<String> supportedFocusModes = cameraParameters
						.getSupportedFocusModes();
				List<String> filteredFocusModes = new ArrayList<String>();

				// The button offers only auto and macro, in that order, and the focus panel is
				// hidden when one or none is available. A current mode outside that list, such as
				// infinity, is shown as auto.
				if (CameraUtils.isSupported("auto",
						supportedFocusModes)) {
					filteredFocusModes.add("auto");
				}

				if (CameraUtils.isSupported("macro",
						supportedFocusModes)) {
					filteredFocusModes.add("macro");
				}

				focusButton.setSupportedModes(filteredFocusModes);
				if (filteredFocusModes.size() <= 1) {
					findViewById(R.id.panel_focus).setVisibility(View.GONE);
				}

				String currentMode = cameraParameters.getFocusMode();
				if (currentMode == null
						|| !CameraUtils.isSupported(currentMode,
								filteredFocusModes)) {
					currentMode = "auto";
				}
				focusButton.setMode(currentMode);
			}
		});

	}

	/**
	 * The parameters are reread after setting auto, so the later steps start from the camera's
	 * values for that scene.
	 */
	private void setSceneModeAuto() {
		if (CameraUtils.isSupported(
				Camera.Parameters.SCENE_MODE_AUTO,
				cameraParameters.getSupportedSceneModes())
				&& !cameraParameters.getSceneMode().equals(
						Camera.Parameters.SCENE_MODE_AUTO)) {
			cameraParameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
			camera.setParameters(cameraParameters);
			cameraParameters = camera.getParameters();
		}
	}

	/**
	 * Uses the highest supported rate, e.g. {15, 24, 30} gives 30.
	 */
	private void setPreviewFrameRate() {
		List<Integer> supportedRates = cameraParameters
				.getSupportedPreviewFrameRates();
		if (supportedRates != null) {
			Integer maxSupported = Collections.max(supportedRates);
			cameraParameters.setPreviewFrameRate(maxSupported);
		}
	}

	/**
	 * Asks CameraUtils.findBestSize for a supported size against the optimal one. The frame layout
	 * gets its width/height ratio, e.g. 1280x720 gives about 1.78. If none is found, the camera's
	 * preview size stays.
	 */
	private void setPreviewSize() {
		// Preview size.
		Camera.Size optimalPreviewSize = CameraUtils.getOptimalPreviewSize(this, camera);
		List<Camera.Size> supportedSizes = CameraUtils
				.getSupportedPreviewSizes(cameraParameters);
		Camera.Size desiredSize = CameraUtils.findBestSize(
				supportedSizes, optimalPreviewSize.width,
				optimalPreviewSize.height, optimalPreviewSize, true);
		if (desiredSize != null) {
			Logger.verbose(TAG,
					"CAMERA_ACTIVITY Preview " + desiredSize.width
							+ " | " + desiredSize.height);
			cameraParameters.setPreviewSize(desiredSize.width, desiredSize.height);
			PreviewFrameLayout frameLayout = (PreviewFrameLayout) findViewById(R.id.frame_layout);
			frameLayout.setAspectRatio((double) desiredSize.width
					/ desiredSize.height);
		}
	}

	/**
	 * The same value goes to the JPEG rotation and to the display orientation.
	 */
	private void updateDisplayOrientation() {
		// Only happens if camera hasn't been opened.
		if (camera == null || cameraInfo == null)
			return;
		displayRotation = getWindowManager().getDefaultDisplay()
                .getRotation() * 90;

		// Front: (360 − (sensor + display) mod 360) mod 360, e.g. sensor 270 and display 90 give
		// 0. Back: (sensor − display + 360) mod 360, e.g. sensor 90 and display 0 give 90.
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			previewOrientation = (360 - ((cameraInfo.orientation + displayRotation) % 360)) % 360;
		} else {
			previewOrientation = (cameraInfo.orientation - displayRotation + 360) % 360;
		}
		cameraParameters.setRotation(previewOrientation);
		camera.setDisplayOrientation(previewOrientation);
	}

	/**
	 * Targets 5524x3072 among picture sizes whose aspect ratio matches some preview size; without
	 * a match the camera's picture size stays.
	 */
	private void setPictureSize() {
		// Picture size.
		Camera.Size desiredSize = CameraUtils.findBestSize(
				getPictureSizesMatchingPreview(), 5524, 3072,
				camera.new Size(5524, 3072), true);
		if (desiredSize != null)
			cameraParameters.setPictureSize(desiredSize.width, desiredSize.height);
	}

	/**
	 * @return list of picture sizes which has the same aspect ratio as (one of)
	 *         preview sizes.
	 */
	private List<Camera.Size> getPictureSizesMatchingPreview() {
		// The break adds each picture size at most once, e.g. 4000x3000 is kept if a 640x480
		// preview exists, since both are 4:3.
		List<Camera.Size> cameraPictureSizes = cameraParameters
				.getSupportedPictureSizes();
		List<Camera.Size> cameraPreviewSizes = cameraParameters
				.getSupportedPreviewSizes();
		List<Camera.Size> sizes = new ArrayList<Camera.Size>();
		for (Camera.Size cameraPictureSize : cameraPictureSizes) {
			for (Camera.Size cameraPrevievSize : cameraPreviewSizes) {
				if (CameraUtils.hasSameAspectRatio(cameraPrevievSize,
						cameraPictureSize)) {
					sizes.add(cameraPictureSize);
					break;
				}
			}
		}
		return sizes;
	}

	private void setJpegQuality() {
		// 85 on the 0 to 100 JPEG quality scale.
		cameraParameters.setJpegQuality(85);
	}

	private void setColorEffectNone() {
		if (CameraUtils.isSupported(
				Camera.Parameters.EFFECT_NONE,
				cameraParameters.getSupportedColorEffects())) {
			cameraParameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
		}
	}

	private void setWhiteBalanceAuto() {
        cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
	}

	/**
	 * Applies the focus mode to the camera parameters.
	 */
	private void applyFocusMode() {
		// An unsupported stored mode leaves the camera's own focus mode, which configureParameters
		// then copies back into focusMode.
		if (CameraUtils.isSupported(focusMode,
				cameraParameters.getSupportedFocusModes())) {
			cameraParameters.setFocusMode(focusMode);
		}
	}

	/**
	 * Autofocus may start only when no capture is pending and no focus cycle is active.
	 */
	private boolean canTakePicture() {
		return captureState == CaptureState.IDLE
				&& focusState == FocusState.FOCUS_NOT_STARTED;
	}

	/**
	 * Runs one capture: startSnapshot disables the controls and calls takePicture. The camera's
	 * JPEG callback returns to onPictureSaved, which saves the file and finishes, or on failure
	 * re-enables the controls and restarts the preview.
	 */
	private final class CaptureController {
		public void startSnapshot() {
			// Guards against a second capture while one is in flight. The state stays
			// SNAPSHOT_IN_PROGRESS until startPreview sets it back to IDLE.
			if (paused || captureState == CaptureState.SNAPSHOT_IN_PROGRESS) {
		          return;
			}
			// postViewTime is zeroed so a value from an earlier capture is not used in the JPEG
			// latency split.
			shutterStartTime = System.currentTimeMillis();
			postViewTime = 0;
			captureState = CaptureState.SNAPSHOT_IN_PROGRESS;
			setControlsEnabled(false);
			captureController.takePictureIfReady();
		}

		private void takePictureIfReady() {
			if (camera == null) {
				return;
			}
			takePicture();
		}

		private void takePicture() {
			// Removes any location data from the capture parameters before taking the picture.
			cameraParameters.removeGpsData();
			camera.setParameters(cameraParameters);

			try {
				camera.takePicture(shutterCallback, rawPictureCallback,
						postViewCallback, new JpegPictureCallback());
				Injector.openScope("ROOT_SCOPE")
						.getInstance(AnalyticsTracker.class)
						.trackPhoto("Camera", PreferenceUtils.shouldUseAutocrop(CameraActivity.this));
			} catch (Exception ex) {
				Logger.error(TAG, "takePicture::exception");
				Logger.error(TAG, ex.getMessage());
				releaseCamera();
				finish();
			}

			// The camera stops its preview for takePicture, so the flag is cleared on both paths;
			// startPreview restarts it later.
			previewRunning = false;
		}

		/**
		 * Saves the JPEG data, then either returns it to the caller or opens
		 * the recognition activity.
		 * 
		 * @param jpegData
		 *            JPEG image data
		 */
		public void onPictureSaved(final byte[] jpegData, Camera camera) {
			try {
				// photoOnly chooses the file name in saveImage as well as whether the photo is
				// returned or recognized.
				File capturedFile = saveImage(jpegData, photoOnly);
				saveToGallery(capturedFile);
				if (photoOnly) {
					Intent data = new Intent();				
					Uri contentUri = Uri.fromFile(capturedFile);
					CaptureEvents.photoReturned();
					data.putExtra("photo_file_name", contentUri);
					if(autoCropEnabled) {
						// Added only in auto-crop mode, where cropRect holds the detected quad.
						data.putExtra("crop_fsquad", cropEdges());
					}
					setResult(RESULT_OK, data);
					finish();
				} else {
					openRecognition(capturedFile.getPath());
				}
			} catch (IOException e) {
				// A save failure keeps the activity open. Controls are re-enabled and the preview
				// restarted, which also resets captureState to IDLE. When that worked, a new frame
				// buffer is installed.
				Logger.error(TAG,
						"Failed to save captured photo", e);
				setControlsEnabled(true);
				restartPreview();
				if (previewRunning) {
					setupPreviewCallback();
				}
			}
		}

		/** The detected card in the preview frame, the frame being the scanned area. */
		private CropEdges cropEdges() {
			// The frame is the full preview rectangle, e.g. (0, 0) to (1280, 720) for a 1280x720
			// preview.
			return new CropEdges(Quad.fromRect(0, 0, getPreviewWidth(), getPreviewHeight()),
					new DetectedEdges(cropRect));
		}

		private void saveToGallery(File capturedFile) {
			// The name is the local time as 14 digits (hours as 1 to 24 via kk) plus .jpg;
			// SavePhotoService makes the copy, not this method.
			if (PreferenceUtils.shouldSavePhoto(CameraActivity.this)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMddkkmmss'.jpg'");
				Date date = new Date();
				String photoTitle = dateFormat.format(date);
				File file = new File(PathUtils.getPhotosPath(),
                        photoTitle);
				SavePhotoService.start(getApplicationContext(), capturedFile.getPath(), file.getPath());
			}
		}

		/**
		 * Saves the jpeg image into a new file.
		 * 
		 * @param jpegData
		 *            JPEG image data
		 * @return originalFile
		 * @throws IOException
		 */
		private File saveImage(byte[] jpegData, boolean picture) throws IOException {
		    // Prefers the temp photos directory on mounted external storage. Any exception there
		    // is logged, and the file falls back to app-private storage. The fixed names mean each
		    // capture overwrites the previous one.
		    String filename;
		    if (picture) {
		        filename = "capture_back.jpg";
            } else {
		        filename = "capture.jpg";
            }
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				try {
					PathUtils.createTempPhotosDir();

					String globalDirPath = PathUtils.getTempPhotosPath();
					File globalDir = new File(globalDirPath, filename);
					writeFile(globalDir, jpegData);
					return globalDir;

				} catch (Exception e) {
					Logger.error(TAG,
							"Failed to save file to SD card", e);
				}
			}

			// An IOException here propagates to onPictureSaved, which logs it, restarts the
			// preview and leaves the activity open.
			OutputStream out = openFileOutput(filename,
                    MODE_PRIVATE);
			writeStream(out, jpegData);
			return getFileStreamPath(filename);
		}

		/**
		 * The stream is closed by writeStream whether or not the write succeeds.
		 */
		public void writeFile(File globalDir, byte[] jpegData)
				throws IOException {
			OutputStream out = new FileOutputStream(globalDir);
			writeStream(out, jpegData);
		}

		private void writeStream(OutputStream out, byte[] jpegData) throws IOException {
			// The finally block closes the stream even when write or flush fails, and the error
			// still propagates.
			try {
                out.write(jpegData);
                out.flush();
			} finally {
				CloseableUtils.close(out);
			}
		}

		private void openRecognition(final String fileName) {
			// Builds a file: Uri with an empty authority from the path. Auto-crop passes the crop
			// edges in a RecognitionRequest, while manual mode starts recognition with the Uri
			// alone. This activity finishes either way.
			final Uri uri = new Uri.Builder().scheme("file").authority("")
					.path(fileName).build();
			if (autoCropEnabled) {
				startActivity(RecognitionActivity.createIntent(CameraActivity.this, new RecognitionRequest(
						uri, CameraFacing.FRONT, RecognitionRequest.StartedFrom.CAMERA, cropEdges())));
			} else {
				RecognitionActivity.start(CameraActivity.this,
						uri, false);
			}
			finish();
		}

	}

	/**
	 * Change buttons enabled state as an app response to some event.
	 * 
	 * @param enabled
	 *            true if buttons should be enabled
	 */
	private void setControlsEnabled(boolean enabled) {
		// Controls are disabled by startSnapshot and re-enabled only when saving fails.
		shutterButton.setEnabled(enabled);
		focusButton.setEnabled(enabled);
		languagePanel.setEnabled(enabled);
	}

	@Override
	public void onUserInteraction() {
		// Any touch or key restarts the two-minute keep-awake window.
		super.onUserInteraction();
		keepScreenOnTemporarily();
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so its messages
	 * run on the main looper.
	 */
	private class CameraHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Messages.INIT_AFTER_CAMERA_READY:
				initAfterCameraReady();
				break;

			case Messages.CLEAR_KEEP_SCREEN_ON:
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			}
		}
	}

	/**
	 * Cancels the pending timeout and drops the flag at once.
	 */
	private void clearKeepScreenOn() {
		handler.removeMessages(Messages.CLEAR_KEEP_SCREEN_ON);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 1000 * 2 * 60 = 120,000 ms, two minutes; each call resets the timer.
	 */
	private void keepScreenOnTemporarily() {
		handler.removeMessages(Messages.CLEAR_KEEP_SCREEN_ON);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler.sendEmptyMessageDelayed(Messages.CLEAR_KEEP_SCREEN_ON, 1000 * 2 * 60);
	}

	private enum FocusState {
	    FOCUS_NOT_STARTED,
	    FOCUSING,
	    FOCUSING_SNAP_ON_FINISH,
	    FOCUS_SUCCESS,
	    FOCUS_FAIL
	    }

	private static final String TAG = "CameraActivity";
}
