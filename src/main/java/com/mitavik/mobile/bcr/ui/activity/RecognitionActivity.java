/*
 * Runs one business card recognition from an image URI passed in the intent. The image is first
 * trimmed, either on a manual crop screen or with crop edges supplied in the intent, and a preview
 * is loaded. The activity then checks that OCR data exists for every selected language and starts
 * RecognitionService with a one-shot pending result, which comes back through onActivityResult.
 * Progress broadcasts update the sector bar while the activity is started, and the recognizing
 * flag and progress survive recreation. A front-side result passes through optional quality and
 * enhancement steps before the contact editor opens, while a back-side result goes straight back
 * to the caller.
 */
package com.mitavik.mobile.bcr.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.cardholder.WaitingSdcardActivity;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.utils.LanguageUtils;
import com.mitavik.mobile.bcr.manual_crop.ui.crop.CropImageActivity;
import com.mitavik.mobile.bcr.sevices.recognition.RecognitionService;
import com.mitavik.mobile.bcr.ui.view.activity.gallery.BcrGalleryActivity;
import com.mitavik.mobile.bcr.ui.widget.SectorProgressBar;
import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import unnamed.AnalyticsTracker;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import unnamed.BitmapUtils;
import unnamed.CameraFacing;
import unnamed.CameraRequest;
import unnamed.CameraUtils;
import unnamed.RecognitionCancelClickListener;
import unnamed.CropEdges;
import unnamed.CropImageTask;
import unnamed.EditContactActivity;
import unnamed.GdprReminder;
import unnamed.ImageCodec;
import unnamed.ImageSource;
import unnamed.LoadImageTask;
import unnamed.LoadPreviewTask;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.PreviewDrawable;
import unnamed.ProgressReceiver;
import unnamed.RecognitionData;
import unnamed.RecognitionRequest;
import unnamed.Injector;
import unnamed.SessionHelper;

/**
 * This activity controls process of business card recognition
 */
@SuppressLint("StaticFieldLeak")
public final class RecognitionActivity extends BCRCheckInitializedActivity {
    private static final String TAG = "RecognitionActivity";

    // Types of dialogs
    private static final int DIALOG_ERROR = 0;
    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog, so each value must stay
     * distinct.
     */
    private static final int DIALOG_LANGUAGE_UNAVAILABLE = 1;
    private static final int DIALOG_QUALITY = 2;
    private static final int DIALOG_ENHANCE = 3;

    // Request codes
    private static final int REQUEST_RECOGNITION = 1;
    /**
     * Request codes told apart in onActivityResult; REQUEST_RECOGNITION is also the code baked
     * into the pending result given to the service.
     */
    private static final int REQUEST_CROP_IMAGE = 2;

    // Keys of the result bundle
    private static final String KEY_IMAGE_URI = "image_uri";
    /**
     * Keys written by buildResultBundle and read back by openResultFromBundle and
     * createQualityDialog; the writer and readers must agree on both key and type.
     */
    private static final String KEY_CARDS = "business_card_bundles";
    private static final String KEY_ROTATION = "rotation";
    private static final String KEY_STARTED_FROM = "started_from";
    private static final String KEY_QR_CODE_DATA = "qr_code_data";
    private static final String KEY_QUALITY = "quality";
    private static final String KEY_QUALITY_TOTAL_CHARS = "quality_total_chars";
    private static final String KEY_QUALITY_UNCERTAIN_CHARS = "quality_uncertain_chars";

    /**
     * Resolved from the root scope when the activity is constructed; records each recognition
     * outcome together with the selected languages.
     */
    public final AnalyticsTracker statsTracker = Injector.openScope( "ROOT_SCOPE" ).getInstance( AnalyticsTracker.class );

    /**
     * The quality dialog appears only when both the reminder is due and consent is required.
     */
    public final GdprReminder gdprReminder = Injector.openScope( "ROOT_SCOPE" ).getInstance( GdprReminder.class );

    // Source image
    /**
     * Uri of the source image file
     */
    public Uri imageUri;
    /**
     * Language found unavailable for recognition, shown in the language dialog
     */
    public RecognitionLanguage recognitionLanguage;
    /**
     * Preview of the source image
     */
    public Bitmap previewBitmap;

    /**
     * Last applied orientation
     */
    public int orientationMode;

    // UI
    public ImageView imagePreview;
    public SectorProgressBar progressBar;
    public TextView progressLabel;
    public ProgressBar loadingBar;
    /**
     * Only one of the two bars is visible at a time, as chosen by applyOrientation; each bar holds
     * its own cancel button.
     */
    public View portraitBar;
    public View landscapeBar;

    // Asynchronous tasks
    public AsyncTask<Void, Void, Bitmap> cropTask;
    public AsyncTask<Void, Void, Bitmap> loadTask;
    /**
     * Holds the enhancement task; unlike the load and crop tasks, it is cancelled only when the
     * activity really finishes.
     */
    public AsyncTask<Void, Void, Pair<Uri, Bitmap>> imageTask;

    // Service message adapters
    public BroadcastReceiver progressReceiver;

    // Current recognition state
    public boolean recognizing;
    /**
     * Last progress percentage, saved in onSaveInstanceState and pushed back into the bar by
     * bindViews.
     */
    public int progress;

    // Back or front side
    public boolean backImage;

    // Source the recognition was started from
    public RecognitionRequest.StartedFrom startedFrom;

    public boolean autoCrop;
    /**
     * autoCrop comes from the intent; needCrop is forced true in auto mode and otherwise taken
     * from the crop screen's result.
     */
    public boolean needCrop;

    /**
     * Edges come from the intent first and are replaced by the crop screen's result on the manual
     * path.
     */
    public CropEdges cropEdges;

    /**
     * Static forwarders take the activity as an argument and pass straight through to its fields
     * or instance methods.
     */
    public static void updateProgress( RecognitionActivity activity, int progress ) {
        activity.setProgressValue( progress );
    }

    public static boolean isCropNeeded( RecognitionActivity activity ) {
        return activity.needCrop;
    }

    public static Bitmap getPreviewBitmap( RecognitionActivity activity ) {
        return activity.previewBitmap;
    }

    public static CropEdges getCropEdges( RecognitionActivity activity ) {
        return activity.cropEdges;
    }

    public static boolean isBackImage( RecognitionActivity activity ) {
        return activity.backImage;
    }

    public static Uri getImageUri( RecognitionActivity activity ) {
        return activity.imageUri;
    }

    public static void startCrop( RecognitionActivity activity ) {
        activity.cropImage();
    }

    /**
     * Besides returning the reloaded bitmap, this replaces the activity's imageUri with the saved
     * copy's URI.
     */
    public static Bitmap saveAndReload( RecognitionActivity activity, Bitmap bitmap ) {
        return activity.saveBitmapAndReload( bitmap );
    }

    /**
     * Returns the value it stored so a caller can assign and use it in one expression; setImageUri
     * below does the same.
     */
    public static Bitmap setPreviewBitmap( RecognitionActivity activity, Bitmap bitmap ) {
        activity.previewBitmap = bitmap;
        return bitmap;
    }

    public static void recognize( RecognitionActivity activity, Uri uri ) {
        activity.checkLanguagesAndRecognize( uri );
    }

    public static Uri setImageUri( RecognitionActivity activity, Uri uri ) {
        activity.imageUri = uri;
        return uri;
    }

    public static void openResult( RecognitionActivity activity, Bundle bundle ) {
        activity.openResultFromBundle( bundle );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        Logger.debug( TAG, "onCreate()" );
        super.onCreate( savedInstanceState );

        // Must run before bindViews, which reads the restored progress; without an image URI there
        // is nothing to recognize, so the activity closes.
        if( !readIntentExtras( savedInstanceState ) ) {
            Logger.warn( TAG, "Failed to initialize activity" );
            finish();
            return;
        }

        setContentView( R.layout.recognition_view );
        bindViews();

        // Auto mode skips the crop screen. A preview that is missing or recycled is loaded first;
        // otherwise recognition starts at once.
        if( autoCrop ) {
            needCrop = true;
            if( previewBitmap == null || previewBitmap.isRecycled() ) {
                loadImage();
            } else {
                checkLanguagesAndRecognize( imageUri );
            }
        } else if( savedInstanceState == null ) {
            startActivityForResult( CropImageActivity.getCropIntent( this, imageUri ), REQUEST_CROP_IMAGE );
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        Logger.debug( TAG, "onSaveInstanceState()" );
        super.onSaveInstanceState( outState );
        // Read back in readIntentExtras. With recognizing restored as true,
        // checkLanguagesAndRecognize does not start the service a second time.
        outState.putBoolean( "com.mitavik.mobile.bcr.IS_RECOGNIZING", recognizing );
        outState.putInt( "com.mitavik.mobile.bcr.RECOGNITION_PROGRESS", progress );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        switch( requestCode ) {
            case REQUEST_RECOGNITION:
                // The service is released first, whatever the outcome. A non-OK result with no
                // exception extra is treated as a cancel and sends the user back to the source.
                RecognitionService.release( getApplicationContext() );

                if( resultCode == RESULT_OK ) {
                    handleResult( data );
                } else if( data.hasExtra( "com.mitavik.mobile.bcr.EXCEPTION" ) ) {
                    dispatchRecognitionFailed( (Throwable)data.getSerializableExtra( "com.mitavik.mobile.bcr.EXCEPTION" ) );
                } else {
                    returnToSource();
                }
                break;

            case REQUEST_CROP_IMAGE:
                if( resultCode == RESULT_OK ) {
                    // NEED_CROP defaults to false when absent, and the returned edges replace any
                    // edges read from the intent.
                    needCrop = data.getBooleanExtra( "com.mitavik.mobile.bcr.NEED_CROP", false );
                    cropEdges = data.getParcelableExtra( "com.mitavik.mobile.bcr.EDGES" );
                    if( previewBitmap == null || previewBitmap.isRecycled() ) {
                        loadImage();
                    } else {
                        checkLanguagesAndRecognize( imageUri );
                    }
                } else {
                    // Cancelling the crop screen drops the session and leaves. returnToSource
                    // already calls finish, so the finish that follows repeats it.
                    SessionHelper.clearSession( this );
                    returnToSource();
                    finish();
                }
                break;

            default:
                super.onActivityResult( requestCode, resultCode, data );
        }
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        Logger.debug( TAG, "onConfigurationChanged()" );
        // Swaps the cancel bars in place for the new orientation instead of rebuilding the layout.
        applyOrientation( newConfig.orientation );
        super.onConfigurationChanged( newConfig );
    }

    @Override
    public Dialog onCreateDialog( int id, Bundle args ) {
        // DIALOG_QUALITY and DIALOG_ENHANCE need the result bundle from args; the other two
        // dialogs ignore args.
        Logger.debug( TAG, String.format( Locale.ENGLISH, "onCreateDialog( %d )", id ) );
        switch( id ) {
            case DIALOG_ERROR:
                return createErrorDialog();

            case DIALOG_LANGUAGE_UNAVAILABLE:
                return createLanguageUnavailableDialog();

            case DIALOG_QUALITY:
                return createQualityDialog( args );

            case DIALOG_ENHANCE:
                return createEnhanceDialog( args );

            default:
                return super.onCreateDialog( id, args );
        }
    }

    @Override
    public void onStart() {
        Logger.debug( TAG, "onStart()" );
        super.onStart();

        // Create message adapters
        progressReceiver = new ProgressReceiver( this );

        // Watch for messages from the service
        registerReceiver( progressReceiver, new IntentFilter( "com.mitavik.mobile.bcr.action.RECOGNITION_PROGRESS" ) );
    }

    @Override
    public void onStop() {
        Logger.debug( TAG, "onStop()" );
        super.onStop();

        if( progressReceiver != null ) {
            unregisterReceiver( progressReceiver );
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug( TAG, "onDestroy()" );
        super.onDestroy();

        // Release objects bound to the activity
        SessionHelper.endSession( this );

        // The load and crop tasks are cancelled even on a recreation; the new instance starts its
        // own from onCreate or onActivityResult.
        if( loadTask != null ) {
            loadTask.cancel( true );
        }
        if( cropTask != null ) {
            cropTask.cancel( true );
        }

        // Only a real finish stops the service and a running enhancement, which would open the
        // result after the user left. A recreation leaves them running, and the restored
        // recognizing flag keeps the new instance from starting the service a second time.
        if( isFinishing() ) {
            if( imageTask != null ) {
                imageTask.cancel( true );
            }
            stopRecognition();
        }
    }

    /**
     * Binds views to listeners and updates their states
     */
    public final void bindViews() {
        loadingBar = (ProgressBar)findViewById( R.id.progress_loading );

        progressBar = (SectorProgressBar)findViewById( R.id.progress );

        progressLabel = (TextView)findViewById( R.id.label_progress );
        // The label first shows 0%, then setProgressValue replaces it with the restored value; for
        // example, a saved 42 shows as "42%".
        progressLabel.setText( String.format( "%d%%", 0 ) );
        setProgressValue( progress );

        imagePreview = (ImageView)findViewById( R.id.image_preview );
        // After a recreation previewBitmap starts out null, so the view is cleared until a load
        // completes.
        if( previewBitmap != null ) {
            imagePreview.setImageDrawable( new PreviewDrawable( getResources(), previewBitmap ) );
        } else {
            imagePreview.setImageBitmap( null );
        }

        // One listener instance serves the cancel buttons in both bars.
        View.OnClickListener cancelClickListener = new RecognitionCancelClickListener( this );

        portraitBar = findViewById( R.id.bar_portrait );
        portraitBar.findViewById( R.id.cancelButton ).setOnClickListener( cancelClickListener );
        landscapeBar = findViewById( R.id.bar_landscape );
        landscapeBar.findViewById( R.id.cancelButton ).setOnClickListener( cancelClickListener );

        // Resetting to undefined means an undefined configuration orientation resolves to
        // landscape in isPortraitOrientation, since the stored mode is then not portrait.
        orientationMode = Configuration.ORIENTATION_UNDEFINED;
        applyOrientation( getResources().getConfiguration().orientation );
    }

    /**
     * Reads the intent extras and the saved recognition state
     *
     * @return false if the intent has no source image uri
     */
    private boolean readIntentExtras( Bundle savedInstanceState ) {
        Intent intent = getIntent();

        // The image URI is the only required extra; a null here makes onCreate finish.
        imageUri = intent.getParcelableExtra( Intent.EXTRA_STREAM );
        // An intent without started_from counts as shared from elsewhere, so returnToSource opens
        // neither the gallery nor the camera.
        if( intent.hasExtra( "started_from" ) ) {
            startedFrom = (RecognitionRequest.StartedFrom)intent.getSerializableExtra( "started_from" );
        } else {
            startedFrom = RecognitionRequest.StartedFrom.SHARED;
        }

        cropEdges = intent.getParcelableExtra( "com.mitavik.mobile.bcr.KEY_CROP_FSQUAD" );
        // autoCrop is read separately from the edges. createIntent ties it to the presence of
        // edges, but startWithAutoCrop sets it with no edges at all.
        autoCrop = intent.getBooleanExtra( "com.mitavik.mobile.bcr.KEY_AUTO_CROP", false );

        backImage = intent.getBooleanExtra( "com.mitavik.mobile.bcr.RECOGNITION_OF_BACK_IMAGE", false );

        // A fresh start begins idle at 0%; a restore takes both values from the saved state.
        if( savedInstanceState == null ) {
            recognizing = false;
            progress = 0;
        } else {
            recognizing = savedInstanceState.getBoolean( "com.mitavik.mobile.bcr.IS_RECOGNIZING" );
            progress = savedInstanceState.getInt( "com.mitavik.mobile.bcr.RECOGNITION_PROGRESS", 0 );
        }

        return imageUri != null;
    }

    /**
     * Loads preview of the source image in background.
     */
    public final void loadImage() {
        // Captures the URI at call time so a later reassignment of the field does not change the
        // task's input.
        final Uri imageUri = this.imageUri;

        // Any earlier load is cancelled so only one load task runs per activity.
        if( loadTask != null ) {
            loadTask.cancel( true );
        }
        loadTask = new LoadPreviewTask( this, imageUri );
        loadTask.execute();
    }

    /**
     * Crops the source image in background.
     */
    public final void cropImage() {
        Logger.debug( TAG, "cropImage" );

        // The task receives the URI held at call time; saveBitmapAndReload can later point
        // imageUri at a saved copy.
        Uri imageUri = this.imageUri;

        // Any earlier crop is cancelled so only one crop task runs per activity.
        if( cropTask != null ) {
            cropTask.cancel( true );
        }
        cropTask = new CropImageTask( this, imageUri );
        cropTask.execute();
    }

    /**
     * Checks if OCR data of the selected languages are available and starts
     * recognition of the image by means of the recognition service
     *
     * @param imageUri uri of the image to be recognized
     */
    public final void checkLanguagesAndRecognize( final Uri imageUri ) {
        // Hiding the loading bar first means it disappears even when one of the early returns
        // below is taken.
        loadingBar.setVisibility( View.GONE );

        // The flag stops a second start after recreation or a repeated call; it is set only after
        // the service has been started.
        if( !recognizing ) {
            Set<RecognitionLanguage> selectedLanguages = CameraUtils.getRecognitionLanguages( this );
            Set<RecognitionLanguage> availableLanguages = Engine.getInstance().getLanguagesAvailableForBcr();
            // Every selected language must be available. If one is missing and external storage is
            // not mounted, the sdcard waiting screen takes over. If the language has a display
            // name, the dialog names it. A missing language with no name entry is passed over and
            // recognition still starts.
            for( RecognitionLanguage language : selectedLanguages ) {
                if( !availableLanguages.contains( language ) ) {
                    if( !FileUtils.isExternalStorageAvailable() ) {
                        WaitingSdcardActivity.launchWithTitle( this, (String)getTitle() );
                        finish();
                        return;
                    }
                    if( LanguageUtils.languageNamesMap.get( language ) != null ) {
                        recognitionLanguage = language;
                        showDialog( DIALOG_LANGUAGE_UNAVAILABLE );
                        return;
                    }
                }
            }

            // FLAG_ONE_SHOT lets the service deliver the result only once; it comes back to
            // onActivityResult under REQUEST_RECOGNITION with the image URI attached.
            PendingIntent resultIntent = createPendingResult( REQUEST_RECOGNITION,
                    new Intent().putExtra( Intent.EXTRA_STREAM, imageUri ), PendingIntent.FLAG_ONE_SHOT );
            RecognitionService.start( getApplicationContext(), imageUri, resultIntent, backImage );
            recognizing = true;
        }
    }

    /**
     * Creates bundle with intent extras to be returned to the recognition source activity.
     *
     * @param result recognition results
     * @return bundle with intent extras
     */
    public final Bundle buildResultBundle( RecognitionData.Result result ) {
        // The result is flattened into a Bundle because the quality and enhancement dialogs
        // receive it as showDialog arguments.
        Bundle bundle = new Bundle();

        bundle.putParcelable( KEY_IMAGE_URI, result.getImageUri() );
        bundle.putParcelableArrayList( KEY_CARDS, result.getCards() );
        bundle.putInt( KEY_ROTATION, result.getRotation() );
        // Stored as ImageSource rather than StartedFrom, since openResultFromBundle casts it back
        // to ImageSource.
        bundle.putSerializable( KEY_STARTED_FROM, convertStartedFrom( startedFrom ) );
        bundle.putFloat( KEY_QUALITY, result.getQuality() );
        bundle.putLong( KEY_QUALITY_TOTAL_CHARS, result.getTotalChars() );
        bundle.putLong( KEY_QUALITY_UNCERTAIN_CHARS, result.getUncertainChars() );

        return bundle;
    }

    public final ImageSource convertStartedFrom( RecognitionRequest.StartedFrom startedFrom ) {
        // Maps each start source to the editor's image source; a value without a case throws
        // IllegalArgumentException.
        switch( startedFrom ) {
            case CAMERA: return ImageSource.CAMERA;
            case GALLERY: return ImageSource.GALLERY;
            case SHARED: return ImageSource.SHARED;
            default:
                throw new IllegalArgumentException( "Unknown enum value = " + startedFrom );
        }
    }

    /**
     * Stores the bitmap as the recognition image and loads it back from the new uri
     *
     * @param bitmap bitmap to store
     * @return bitmap loaded from the new image uri
     */
    public final Bitmap saveBitmapAndReload( Bitmap bitmap ) {
        // Compresses at quality 100 to the side-specific path, then points imageUri at that side's
        // URI so later steps read the saved copy.
        ImageCodec.Companion.write( ImageCodec.Companion.compress( bitmap, 100 ), RecognitionService.getImagePath( backImage ) );
        imageUri = RecognitionService.getImageUri( backImage );
        return SessionHelper.loadBitmap( this, imageUri );
    }

    /**
     * Dispatches loaded image data
     *
     * @param loadedBitmap bitmap of the loaded image
     */
    public void dispatchImageLoaded( Bitmap loadedBitmap ) {
        Logger.debug( TAG, "dispatchImageLoaded()" );
        // A null bitmap means the load failed; the error dialog's cancel path finishes the
        // activity.
        if( loadedBitmap == null ) {
            showDialog( DIALOG_ERROR );
        } else {
            previewBitmap = loadedBitmap;
            imagePreview.setImageDrawable( new PreviewDrawable( getResources(), loadedBitmap ) );
        }
    }

    /**
     * Process recognition failed event
     *
     * @param e a Throwable object which is causing recognition failure
     */
    public void dispatchRecognitionFailed( Throwable e ) {
        Logger.error( TAG, "dispatchRecognitionFailed()", e );
        // Any failure is recorded as an unsuccessful recognition for the selected languages.
        statsTracker.trackRecognition( false, CameraUtils.getRecognitionLanguages( this ) );

        // On the front side the editor still opens with an empty card list. On the back side the
        // activity just finishes without setResult, so the caller receives RESULT_CANCELED.
        if( !backImage ) {
            final ArrayList<Bundle> parcelables = new ArrayList<Bundle>( 0 );
            new EditContactActivity.EditContactIntentBuilder( this, imageUri, parcelables, false ).start( this );
        }

        finish();
    }

    /**
     * Process recognition succeeded event
     *
     * @param result recognition data
     */
    public final void dispatchRecognitionSucceeded( RecognitionData.Result result ) {
        Logger.debug( TAG, "dispatchRecognitionSucceeded(quality=" + result.getQuality() + ")" );
        ArrayList<Bundle> cards = result.getCards();
        // Success is counted only when at least one card was found.
        statsTracker.trackRecognition( !cards.isEmpty(), CameraUtils.getRecognitionLanguages( this ) );

        // The checks run in order: GDPR quality dialog, then the enhancement prompt, then silent
        // enhancement, then the editor directly. The quality dialog's cancel path repeats the last
        // three. Both enhancement checks may load previewBitmap as a side effect.
        if( gdprReminder.isReminderDue() && gdprReminder.isConsentRequired() ) {
            showDialog( DIALOG_QUALITY, buildResultBundle( result ) );
        } else if( canEnhanceQuality() ) {
            showDialog( DIALOG_ENHANCE, buildResultBundle( result ) );
        } else if( canEnhanceLater() ) {
            applyEnhancement( buildResultBundle( result ) );
        } else {
            EditContactActivity.EditContactIntentBuilder builder = new EditContactActivity.EditContactIntentBuilder( this, result.getImageUri(), cards, false );
            builder.setFrontImageRotation( result.getRotation() );
            builder.setStartedFrom( convertStartedFrom( startedFrom ) );
            builder.setQuality( result.getQuality() );
            builder.start( this );

            finish();
        }
    }

    /**
     * Handles result from recognition service
     */
    public final void handleResult( Intent data ) {
        // On the back side the service's intent is passed through unchanged as this activity's
        // result.
        if( backImage ) {
            setResult( RESULT_OK, data );
            finish();
        } else {
            // The service sends the cards and the rotation; with no card found it sends no data.
            RecognitionData.Result result = new RecognitionData.Result( imageUri, data == null ? null : data.<Bundle>getParcelableArrayListExtra( "com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES" ),
                    data == null ? 0 : data.getIntExtra( "com.mitavik.mobile.bcr.EXTRA_BUSINESS_CARD_ROTATION", 0 ) );
            dispatchRecognitionSucceeded( result );
        }
    }

    /**
     * Returns to activity that started current BCR activity
     */
    public void returnToSource() {
        // The gallery source reopens the gallery with a front camera request, and the camera
        // source reopens a camera. Shared images and back-side runs only finish.
        if( !backImage ) {
            if( startedFrom == RecognitionRequest.StartedFrom.GALLERY ) {
                startActivity( BcrGalleryActivity.createIntent( this, new CameraRequest( CameraFacing.FRONT, CameraRequest.Origin.OTHER ) ) );
            } else if( startedFrom == RecognitionRequest.StartedFrom.CAMERA ) {
                openCamera();
            }
        }
        finish();
    }

    /**
     * Stops recognition and releases the recognition service
     */
    public final void stopRecognition() {
        // setPackage limits the stop broadcast to receivers in this app; the service is then
        // released.
        sendBroadcast( new Intent( "com.mitavik.mobile.bcr.action.STOP_RECOGNITION" ).setPackage( getPackageName() ) );
        RecognitionService.release( getApplicationContext() );
    }

    public final void openResultFromBundle( Bundle result ) {
        // Reads the keys written by buildResultBundle. getString yields null for an absent QR key,
        // and a missing rotation or quality reads as 0.
        final Uri imageUri = result.getParcelable( KEY_IMAGE_URI );
        final ArrayList<Bundle> cards = result.getParcelableArrayList( KEY_CARDS );
        final int rotation = result.getInt( KEY_ROTATION );
        final ImageSource startedFrom = (ImageSource)result.getSerializable( KEY_STARTED_FROM );
        final String qrCodeData = result.getString( KEY_QR_CODE_DATA );
        final float quality = result.getFloat( KEY_QUALITY );

        EditContactActivity.EditContactIntentBuilder intentBuilder = new EditContactActivity.EditContactIntentBuilder( this, imageUri, cards, false );
        intentBuilder.setFrontImageRotation( rotation );
        intentBuilder.setStartedFrom( startedFrom );
        intentBuilder.setQuality( quality );
        intentBuilder.setQrCodeData( qrCodeData );
        intentBuilder.start( this );

        finish();
    }

    public final boolean canEnhanceQuality() {
        // Reloads the preview from imageUri when it is missing or recycled, and caches the result
        // in previewBitmap.
        if( previewBitmap == null || previewBitmap.isRecycled() ) {
            previewBitmap = SessionHelper.loadBitmap( this, imageUri );
        }
        // Needs a ready camera and a usable preview; this method then checks the quality-check
        // preference, while canEnhanceLater checks the enhance-allowed preference.
        return CameraUtils.isCameraReady( this ) && previewBitmap != null && BitmapUtils.isUsable( previewBitmap ) && CameraUtils.isQualityCheckEnabled( this );
    }

    public final boolean canEnhanceLater() {
        if( previewBitmap == null || previewBitmap.isRecycled() ) {
            previewBitmap = SessionHelper.loadBitmap( this, imageUri );
        }
        return CameraUtils.isCameraReady( this ) && previewBitmap != null && BitmapUtils.isUsable( previewBitmap ) && CameraUtils.isQualityEnhanceAllowed( this );
    }

    public final void applyEnhancement( Bundle result ) {
        Logger.debug( TAG, "applyColorFilter" );
        // Any earlier enhancement is cancelled; the new task receives the result bundle for the
        // editor.
        if( imageTask != null ) {
            imageTask.cancel( true );
        }
        imageTask = new LoadImageTask( this, result );

        imageTask.execute();
    }

    public final void setProgressValue( int progress ) {
        // Stores the value for onSaveInstanceState, then updates both the bar and the percent
        // label.
        this.progress = progress;
        progressBar.setProgress( progress );
        progressLabel.setText( String.format( "%d%%", progress ) );
    }

    public final void openCamera() {
        // A preference chooses between the system camera and the in-app camera screen, which is
        // given a front-facing request.
        if( CameraUtils.useSystemCamera( this ) ) {
            OpenSystemCameraActivity.startCamera( this );
        } else {
            startActivity( CameraActivity.createIntent( this, new CameraRequest( CameraFacing.FRONT ) ) );
        }
    }

    public final Dialog createQualityDialog( final Bundle result ) {
        // The quality fraction is scaled to a whole percent by truncation; for example, 0.876
        // becomes 87.
        final int quality = (int)( 100 * result.getFloat( KEY_QUALITY ) );
        final long totalChars = result.getLong( KEY_QUALITY_TOTAL_CHARS );
        final long uncertainChars = result.getLong( KEY_QUALITY_UNCERTAIN_CHARS );

        // The OK button only cancels, so a button press and a back press both take the single
        // cancel path.
        return new AlertDialog.Builder( this ).setMessage( getString( R.string.dialog_message_recognition_quality, quality, totalChars, uncertainChars ) ).setPositiveButton( R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.cancel();
            }
        } ).setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dialog ) {
                // The same enhancement chain as dispatchRecognitionSucceeded, minus the GDPR step
                // just shown.
                if( canEnhanceQuality() ) {
                    showDialog( DIALOG_ENHANCE, result );
                } else if( canEnhanceLater() ) {
                    applyEnhancement( result );
                } else {
                    openResultFromBundle( result );
                }
            }
        } ).create();
    }

    public final void applyOrientation( int newOrientation ) {
        boolean portrait = isPortraitOrientation( newOrientation );
        // The resolved mode is stored so that a later undefined orientation keeps the current
        // layout.
        orientationMode = portrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        portraitBar.setVisibility( portrait ? View.VISIBLE : View.GONE );
        landscapeBar.setVisibility( portrait ? View.GONE : View.VISIBLE );
    }

    public final boolean isPortraitOrientation( int newOrientation ) {
        switch( newOrientation ) {
            case Configuration.ORIENTATION_PORTRAIT:
                return true;
            case Configuration.ORIENTATION_LANDSCAPE:
                return false;
            default:
                // Undefined or square values keep the last applied mode; for example, portrait
                // followed by undefined stays portrait.
                return orientationMode == Configuration.ORIENTATION_PORTRAIT;
        }
    }

    public final Dialog createErrorDialog() {
        // Both the close button and a back press reach onCancel, which finishes the activity.
        return new AlertDialog.Builder( this ).setTitle( R.string.dialog_error ).setMessage( R.string.error_loading_image ).setNegativeButton( R.string.button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.cancel();
            }
        } ).setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dialog ) {
                finish();
            }
        } ).create();
    }

    public final Dialog createLanguageUnavailableDialog() {
        String text = getResources().getString( R.string.dialog_language_unavailabel_text );
        // recognitionLanguage is set just before showDialog, and the name lookup below was already
        // checked non-null in checkLanguagesAndRecognize.
        Logger.info( TAG, recognitionLanguage.name() );

        String languageString = getResources().getString( LanguageUtils.languageNamesMap.get( recognitionLanguage ).intValue() );

        // The resource text is used as a format string with the language's display name as its
        // argument.
        text = String.format( text, languageString );
        return new AlertDialog.Builder( this ).setTitle( R.string.dialog_language_unavailabel_title ).setMessage( text ).setNegativeButton( R.string.dialog_language_unavailabel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.cancel();
            }
        } ).setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dialog ) {
                finish();
            }
        } ).create();
    }

    public final Dialog createEnhanceDialog( final Bundle result ) {
        // Not cancelable, so the user must choose a button. The choice is saved as the enhance
        // preference, then either the result opens directly or enhancement runs.
        return new AlertDialog.Builder( this ).setTitle( R.string.dialog_enhance_image_quality_title ).setMessage( R.string.dialog_enhance_image_quality_message ).setCancelable( false ).setNegativeButton( R.string.dialog_enhance_image_quality_button_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.dismiss();
                CameraUtils.setEnhanceEnabled( RecognitionActivity.this, false );
                openResultFromBundle( result );
            }
        } ).setPositiveButton( R.string.dialog_enhance_image_quality_button_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.dismiss();
                CameraUtils.setEnhanceEnabled( RecognitionActivity.this, true );
                applyEnhancement( result );
            }
        } ).setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dialog ) {
                CameraUtils.setEnhanceEnabled( RecognitionActivity.this, false );
                openResultFromBundle( result );
            }
        } ).create();
    }

    //--------------------------------------------------------------------------------
    // INTENTS
    //--------------------------------------------------------------------------------

    /**
     * Creates an intent for starting activity to recognize the requested image
     *
     * @param context   context to create the intent in
     * @param request   request to start recognition
     * @return an intent to start {@link com.mitavik.mobile.bcr.ui.activity.RecognitionActivity}
     */
    public static Intent createIntent( Context context, RecognitionRequest request ) {
        // Auto crop is on exactly when the request carries crop edges, and the back side is chosen
        // when the camera facing is BACK.
        CameraFacing cameraInfo = request.getCameraFacing();
        CropEdges crop = request.getCropEdges();

        return new Intent( context, RecognitionActivity.class )
                .putExtra( Intent.EXTRA_STREAM, request.getImageUri() )
                .putExtra( "started_from", request.getStartedFrom() )
                .putExtra( "com.mitavik.mobile.bcr.KEY_AUTO_CROP", crop != null )
                .putExtra( "com.mitavik.mobile.bcr.KEY_CROP_FSQUAD", crop )
                .putExtra( "com.mitavik.mobile.bcr.RECOGNITION_OF_BACK_IMAGE", cameraInfo == CameraFacing.BACK );
    }

    /**
     * Without the auto crop extra the manual crop screen opens; the boolean chooses between the
     * gallery and camera sources.
     */
    public static void start( Context context, Uri uri, boolean fromGallery ) {
        context.startActivity( new Intent( context, RecognitionActivity.class )
                .putExtra( Intent.EXTRA_STREAM, uri )
                .putExtra( "started_from", fromGallery ? RecognitionRequest.StartedFrom.GALLERY : RecognitionRequest.StartedFrom.CAMERA )
                .putExtra( "com.mitavik.mobile.bcr.RECOGNITION_OF_BACK_IMAGE", false ) );
    }

    /**
     * Auto crop with no edges: readIntentExtras leaves cropEdges null and needCrop is forced true.
     */
    public static void startWithAutoCrop( Context context, Uri uri, RecognitionRequest.StartedFrom startedFrom ) {
        context.startActivity( new Intent( context, RecognitionActivity.class )
                .putExtra( Intent.EXTRA_STREAM, uri ).putExtra( "started_from", startedFrom )
                .putExtra( "com.mitavik.mobile.bcr.KEY_AUTO_CROP", true )
                .putExtra( "com.mitavik.mobile.bcr.RECOGNITION_OF_BACK_IMAGE", false ) );
    }

    /**
     * Started for a result: the back-side outcome returns to the caller under requestCode after
     * the manual crop screen.
     */
    public static void startForBackImage( Activity activity, int requestCode, Uri uri, boolean fromGallery ) {
        activity.startActivityForResult( new Intent( activity, RecognitionActivity.class )
                .putExtra( Intent.EXTRA_STREAM, uri )
                .putExtra( "started_from", fromGallery ? RecognitionRequest.StartedFrom.GALLERY : RecognitionRequest.StartedFrom.CAMERA )
                .putExtra( "com.mitavik.mobile.bcr.RECOGNITION_OF_BACK_IMAGE", true ), requestCode );
    }

    /**
     * The back-side auto crop variant; the source is always recorded as the camera.
     */
    public static void startForBackImageWithCrop( Activity activity, int requestCode, Uri uri, CropEdges cropEdges ) {
        activity.startActivityForResult( new Intent( activity, RecognitionActivity.class )
                .putExtra( Intent.EXTRA_STREAM, uri ).putExtra( "started_from", RecognitionRequest.StartedFrom.CAMERA )
                .putExtra( "com.mitavik.mobile.bcr.KEY_AUTO_CROP", true )
                .putExtra( "com.mitavik.mobile.bcr.KEY_CROP_FSQUAD", cropEdges )
                .putExtra( "com.mitavik.mobile.bcr.RECOGNITION_OF_BACK_IMAGE", true ), requestCode );
    }
}
