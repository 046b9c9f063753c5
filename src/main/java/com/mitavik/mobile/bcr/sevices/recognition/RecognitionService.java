/*
 * Runs business card recognition for queued requests, each carrying an image URI and a
 * PendingIntent. It reports contact data rows, or the failure, back through that PendingIntent.
 * onHandleIntent reads the extras, then starts a HandlerThread whose looper callback loads the
 * bitmap from ImageTransferContext and calls the recognizer; the handler thread blocks on join
 * until that thread's looper is quit by the send methods or the cancel branch. A STOP_RECOGNITION
 * broadcast only sets a flag, which the progress callback turns into a cancellation, and progress
 * is re-broadcast inside the app's package. ContactBundleBuilder turns each recognized field into
 * a ContactsContract data Bundle, with per-kind caps that spill extra fields into notes.
 */
package com.mitavik.mobile.bcr.sevices.recognition;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.Annotation;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.mitavik.mobile.bcr.ImageTransferContext;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ServiceHelper;
import com.mitavik.mobile.bcr.contacts.model.ContactEntries;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.PathUtils;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.ocr4.RecognitionConfiguration;
import com.mitavik.mobile.ocr4.RecognitionLanguage;
import com.mitavik.mobile.ocr4.RecognitionManager;
import com.mitavik.mobile.ocr4.layout.MocrBcrComponent;
import com.mitavik.mobile.ocr4.layout.MocrBcrField;
import com.mitavik.mobile.ocr4.layout.MocrBcrFieldType;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrCharacter;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecognitionService extends IntentService implements RecognitionManager.RecognitionCallback {
    /**
     * Computed once, when the class loads, from the temp photos directory.
     */
    public static final String CROP_IMAGE_PATH = PathUtils.getTempPhotosPath() + "/crop.jpg";
    /**
     * Atomic because stopRecognition can run on the main thread through the receiver, or on the
     * worker thread after an interrupted join, while the recognizer thread reads it in
     * onRecognitionProgress.
     */
    private final AtomicBoolean _needToStop = new AtomicBoolean(false);
    private BroadcastReceiver _receiver;
    private Uri _imageUri;
    private PendingIntent _pendingResult;
    /**
     * Progress from the previous callback, used to throttle progress broadcasts; reset to 0 at the
     * start of each run.
     */
    private int _lastRecognitionCallbackProgress;
    /**
     * Latched once a stop request is seen; it is the value returned to the recognizer from that
     * progress call onward, and it decides whether startRecognition sends a result.
     */
    private boolean _recognitionCanceled;
    /**
     * Quarter-turn code 0..3 set by onRotationTypeDetected and sent with a successful result.
     */
    private int mRotationType = 0;

    /**
     * Instantiates a new recognition service with the {@code "RecognitionService"} name.
     */
    public RecognitionService() {
        super("RecognitionService");
        // With redelivery on, an intent whose onHandleIntent did not finish before the process was
        // killed is delivered again, so a request is not silently lost.
        setIntentRedelivery(true);
    }

    /**
     * Starts the {@link RecognitionService} with the given image and pending result.
     *
     * @param context the context
     * @param imageUri image URI
     * @param pendingResult pending result
     */
    public static void start(Context context, Uri imageUri, PendingIntent pendingResult) {
        // The extra keys must match the ones read in initialize; a missing extra makes the request
        // fail with code 0 and no recognition.
        Intent intent = new Intent(context, RecognitionService.class)
            .putExtra("com.mitavik.mobile.bcr.IMAGE_URI", imageUri)
            .putExtra("com.mitavik.mobile.bcr.PENDING_RESULT", pendingResult);
        // IntentService queues these intents and handles them one at a time on its own worker
        // thread.
        context.startService(intent);
    }

    /**
     * Starts the service as {@link #start(Context, Uri, PendingIntent)} does. Front and back sides
     * are recognized alike; the side only names the image file (see {@link #getImagePath(boolean)}).
     */
    public static void start(Context context, Uri imageUri, PendingIntent pendingResult, boolean backImage) {
        start(context, imageUri, pendingResult);
    }

    /**
     * Stops the {@link RecognitionService}.
     *
     * @param context the context
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, RecognitionService.class);
        context.stopService(intent);
    }

    /**
     * The name the newer screens use for {@link #stop(Context)}.
     */
    public static void release(Context context) {
        stop(context);
    }

    @Override
    public void onCreate() {
        Logger.v("RecognitionService", "onCreate()");
        super.onCreate();
        // Created per service instance and kept for its lifetime; onDestroy unregisters it.
        _receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.v("RecognitionService", "onReceive(" + intent + ")");
                // The filter admits only this action, so the else branch only logs.
                if ("com.mitavik.mobile.bcr.action.STOP_RECOGNITION".equals(intent.getAction())) {
                    stopRecognition();
                } else {
                    Logger.w("RecognitionService", "Unknown intent");
                }
            }

        };
        registerReceiver(_receiver, new IntentFilter("com.mitavik.mobile.bcr.action.STOP_RECOGNITION"));
    }

    @Override
    public void onDestroy() {
        Logger.v("RecognitionService", "onDestroy()");
        super.onDestroy();

        if (_receiver != null) {
            unregisterReceiver(_receiver);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.v("RecognitionService", "onHandleIntent(" + intent + ")");

        // Both extras are required; without them the request ends at once with code 0 and no data
        // intent.
        if (!initialize(intent)) {
            Logger.w("RecognitionService", "Failed to initialize");
            ServiceHelper.sendResult(this, _pendingResult, 0, null);
            return;
        }

        // Blocks this worker thread until the recognizer thread has quit its looper.
        recognizeImage();
        // The recognition was the shared image's last reader (the editor loads its own), and the
        // next photo comes in one of the same file names, so the image is released here.
        ImageTransferContext.cleanup();
    }

    /**
     * Called by the recognizer during recognizeBusinessCard. Once a stop is requested it stops
     * broadcasting, leaves the last progress frozen and returns true from then on.
     */
    @Override
    public boolean onRecognitionProgress(int progress, int warningCode) {
        Logger.v("RecognitionService", "called(" + Integer.toString(progress) + ")");
        if (_needToStop.get()) {
            _recognitionCanceled = true;
        } else {
            // Throttles broadcasts: with last at 40, a report of 40 and no warning is skipped,
            // while 41, any warning or any value of 100 or more is sent. A drop in progress is not
            // sent, but still becomes the new baseline.
            if ((warningCode != 0) || (progress >= 100) || (progress >= _lastRecognitionCallbackProgress + 1)) {
                Intent intent = new Intent("com.mitavik.mobile.bcr.action.RECOGNITION_PROGRESS")
                .putExtra("com.mitavik.mobile.bcr.RECOGNITION_PROGRESS", progress)
                .setPackage(getPackageName());
                sendBroadcast(intent);
            }
            _lastRecognitionCallbackProgress = progress;
        }
        return _recognitionCanceled;
    }

    @Override
    public void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo layoutInfo) {
        //not used
    }

    @Override
    public void onRotationTypeDetected(RecognitionManager.RotationType rotationType) {
        // Maps the detected orientation to 0..3 in this order. An enum value not listed leaves the
        // previous code in place.
        switch (rotationType) {
            case NO_ROTATION:
                mRotationType = 0;
                break;
            case CLOCKWISE:
                mRotationType = 1;
                break;
            case UPSIDE_DOWN:
                mRotationType = 2;
                break;
            case COUNTERCLOCKWISE:
                mRotationType = 3;
                break;
        }
    }

    /**
     * Stores both values in fields so the recognizer thread and the send methods can use them
     * later; true only when both are present.
     */
    private boolean initialize(Intent intent) {
        _imageUri = intent.getParcelableExtra("com.mitavik.mobile.bcr.IMAGE_URI");
        _pendingResult = intent.getParcelableExtra("com.mitavik.mobile.bcr.PENDING_RESULT");
        return (_imageUri != null) && (_pendingResult != null);
    }

    private void recognizeImage() {
        // onLooperPrepared runs on the new thread before its loop starts, so recognition happens
        // there. The thread ends only when something quits its looper, which is what the send
        // methods and the cancel branch do.
        HandlerThread recognizerThread = new HandlerThread("Recognizer") {

            @Override
            protected void onLooperPrepared() {
                Logger.v(getName(), "onLooperPrepared()");
                super.onLooperPrepared();

                startRecognition();
            }

        };
        recognizerThread.start();
        // An interrupt does not abandon the wait: it requests a stop and joins again. The method
        // therefore returns only after the recognizer thread has ended.
        while (true) {
            try {
                recognizerThread.join();
                return;
            } catch (InterruptedException exception) {
                Logger.v("RecognitionService", "Waiting for recognizer interrupted", exception);
                stopRecognition();
            }
        }
    }

    /**
     * File URI of the front-side image path.
     */
    public static Uri getCropImageUri() {
        return Uri.fromFile(new File(CROP_IMAGE_PATH));
    }

    /**
     * The file the image of one card side is saved to for recognition: the front side is
     * {@link #CROP_IMAGE_PATH}, the back side a file beside it.
     */
    public static String getImagePath(boolean backImage) {
        return backImage ? PathUtils.getTempPhotosPath() + "/crop_back.jpg" : CROP_IMAGE_PATH;
    }

    /**
     * File URI form of getImagePath, for either card side.
     */
    public static Uri getImageUri(boolean backImage) {
        return Uri.fromFile(new File(getImagePath(backImage)));
    }

    private void startRecognition() {
        // The same service instance handles successive intents, so per-run state is reset before
        // each recognition.
        _needToStop.set(false);
        _recognitionCanceled = false;
        _lastRecognitionCallbackProgress = 0;
        // Languages are read from preferences on every run, so a change applies to the next
        // request.
        EnumSet<RecognitionLanguage> recognitionLanguages = PreferenceUtils.getRecognitionLanguages(this);

        RecognitionConfiguration recognitionConfiguration = new RecognitionConfiguration();
        recognitionConfiguration.setImageResolution(0);
        recognitionConfiguration.setRecognitionLanguages(recognitionLanguages);
        recognitionConfiguration.setImageProcessingOptions(2);

        RecognitionManager recognitionManager = Engine.getInstance().getRecognitionManager(recognitionConfiguration);
        // Catching Throwable routes any failure in loading the bitmap, recognizing it or building
        // bundles to sendFailResult, which also quits the looper, so the join always returns.
        try {
            Bitmap bmp = ImageTransferContext.getImage(_imageUri);
            MocrBusinessCard businessCard = recognitionManager.recognizeBusinessCard(bmp, this);
            Logger.d("RecognitionService", "image rotation = " + mRotationType);
            // On cancel nothing is sent through the PendingIntent; the caller gets no result for
            // this request.
            if (!_recognitionCanceled) {
                ArrayList<Bundle> businessCardBundles = buildContactBundle(businessCard);
                sendSuccessResult(businessCardBundles, mRotationType);
                // Reset after a successful send so the next run starts from no rotation if the
                // recognizer reports none.
                mRotationType = 0;
            } else {
                // Let the recognizer thread finish so that the service is not blocked forever
                Looper.myLooper().quit();
            }
        } catch (Throwable exception) {
            Logger.w("RecognitionService", "Failed to recognize image", exception);
            sendFailResult(exception);
        }
    }

    /**
     * Only raises the flag; the recognizer notices it at its next progress callback, so stopping
     * is not immediate.
     */
    void stopRecognition() {
        _needToStop.set(true);
    }

    /**
     * A null or empty list still counts as success (-1) but comes with no data intent. Must run on
     * the recognizer thread, since it quits that thread's looper.
     */
    private void sendSuccessResult(ArrayList<Bundle> businessCardBundles, int rotation) {
        Intent intent = null;
        if ((businessCardBundles != null) && !businessCardBundles.isEmpty()) {
            intent = new Intent().putExtra("com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES", businessCardBundles)
                    .putExtra("com.mitavik.mobile.bcr.EXTRA_BUSINESS_CARD_ROTATION", rotation);
        }
        ServiceHelper.sendResult(this, _pendingResult, -1, intent);
        // Quitting ends the recognizer thread's loop, which lets the join in recognizeImage
        // return.
        Looper.myLooper().quit();
    }

    /**
     * Failure is reported with code 0, the throwable carried as an extra when present.
     */
    private void sendFailResult(Throwable exception) {
        Intent intent = null;
        if (exception != null) {
            intent = new Intent().putExtra("com.mitavik.mobile.bcr.EXCEPTION", exception);
        }
        ServiceHelper.sendResult(this, _pendingResult, 0, intent);
        Looper.myLooper().quit();
    }

    /**
     * Returns null for a missing card or one with no fields. The list can still be empty if no
     * field maps to a row.
     */
    private ArrayList<Bundle> buildContactBundle(MocrBusinessCard businessCard) {
        ArrayList<Bundle> bundleList = null;
        if ((businessCard != null) && (businessCard.getBcrFields().size() != 0)) {
            int uncertainColor = getResources().getColor(R.color.ocred_uncertain_foreground_color);
            ContactBundleBuilder builder = new ContactBundleBuilder(uncertainColor);
            for (MocrBcrField field : businessCard.getBcrFields()) {
                builder.addField(field);
            }
            bundleList = builder.build();
        }
        return bundleList;
    }

    /**
     * Builds one Bundle per contact data row, keyed by ContactsContract column names, in the order
     * fields are added. The first row of each kind except names and notes is marked primary.
     * Names, addresses and new organization rows beyond the counts from ContactEntries become
     * notes.
     */
    public static final class ContactBundleBuilder {
        private final ArrayList<Bundle> _bundleList = new ArrayList<Bundle>();
        private final int _uncertainColor;
        /**
         * Organization row still waiting for its other half, company or job title; null when none
         * is pending.
         */
        private Bundle _organizationBundle;
        /**
         * Flags for the primary marking: each stays false until the first row of its kind is
         * added.
         */
        private boolean _hasPhone = false;
        private boolean _hasEmail = false;
        private boolean _hasOrganization = false;
        private boolean _hasPostalAddress = false;
        private boolean _hasWebsite = false;
        /**
         * Counters compared against the per-kind maximum from ContactEntries.
         */
        private int _namesCount = 0;
        private int _organizationsCount = 0;
        private int _postalAdressesCount = 0;

        public ContactBundleBuilder(int uncertainColor) {
            _uncertainColor = uncertainColor;
        }

        /**
         * Field types not handled in the switch add nothing. Returns this so calls can be chained.
         */
        public ContactBundleBuilder addField(MocrBcrField field) {
            switch (field.getType()) {
                case Phone:
                    addPhone(field, CommonDataKinds.Phone.TYPE_WORK);
                    break;
                case Fax:
                    addPhone(field, CommonDataKinds.Phone.TYPE_FAX_WORK);
                    break;
                case Mobile:
                    addPhone(field, CommonDataKinds.Phone.TYPE_MOBILE);
                    break;
                case Email:
                    addEmail(field);
                    break;
                case Web:
                    addWebsite(field);
                    break;
                case Address:
                    // Caps addresses: if the maximum were 1, a second address would become a note
                    // holding its raw lines.
                    if (_postalAdressesCount < ContactEntries.getKindForMimeType(StructuredPostal.CONTENT_ITEM_TYPE).getMaxItemsCount()) {
                        addPostalAddress(field);
                        ++_postalAdressesCount;
                    } else {
                        addNote(field.getTextLines());
                    }
                    break;
                case Name:
                    if (_namesCount < ContactEntries.getKindForMimeType(StructuredName.CONTENT_ITEM_TYPE).getMaxItemsCount()) {
                        addName(field);
                        ++_namesCount;
                    } else {
                        addNote(field.getTextLines());
                    }
                    break;
                case Company:
                case Job:
                    addOrganization(field);
                    break;
            }
            return this;
        }

        private void addPhone(MocrBcrField field, int type) {
            Bundle bundle = new Bundle();
            bundle.putString(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            // Only the first phone of any type is primary: for Phone, Mobile, Fax, only the work
            // number is.
            bundle.putBoolean(ContactsContract.Data.IS_PRIMARY, !_hasPhone);
            bundle.putCharSequence(CommonDataKinds.Phone.NUMBER, getFieldText(field));
            bundle.putInt(CommonDataKinds.Phone.TYPE, type);

            _bundleList.add(bundle);
            _hasPhone = true;
        }

        private void addEmail(MocrBcrField field) {
            Bundle bundle = new Bundle();
            bundle.putString(ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            bundle.putBoolean(ContactsContract.Data.IS_PRIMARY, !_hasEmail);
            bundle.putCharSequence(CommonDataKinds.Email.ADDRESS, getFieldText(field));
            bundle.putInt(CommonDataKinds.Email.TYPE, Email.TYPE_WORK);

            _bundleList.add(bundle);
            _hasEmail = true;
        }

        private void addWebsite(MocrBcrField field) {
            Bundle bundle = new Bundle();
            bundle.putString(ContactsContract.Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            bundle.putBoolean(ContactsContract.Data.IS_PRIMARY, !_hasWebsite);
            bundle.putCharSequence(CommonDataKinds.Website.URL, getFieldText(field));
            bundle.putInt(CommonDataKinds.Website.TYPE, Website.TYPE_WORK);

            _bundleList.add(bundle);
            _hasWebsite = true;
        }

        private void addPostalAddress(MocrBcrField field) {
            Bundle bundle = new Bundle();
            bundle.putString(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            bundle.putBoolean(ContactsContract.Data.IS_PRIMARY, !_hasPostalAddress);
            bundle.putInt(CommonDataKinds.StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);

            List<MocrBcrComponent> components = field.getComponents();
            // Without components the whole text goes into STREET. Otherwise each known component
            // fills its column, a repeated type overwrites the earlier one, and other types are
            // dropped.
            if (components.isEmpty()) {
                bundle.putCharSequence(CommonDataKinds.StructuredPostal.STREET, getFieldText(field));
            } else {
                for (MocrBcrComponent component : field.getComponents()) {
                    switch (component.getType()) {
                        case ZIP_CODE:
                            bundle.putCharSequence(CommonDataKinds.StructuredPostal.POSTCODE, getComponentText(component));
                            break;
                        case COUNTRY:
                            bundle.putCharSequence(CommonDataKinds.StructuredPostal.COUNTRY, getComponentText(component));
                            break;
                        case REGION:
                            bundle.putCharSequence(CommonDataKinds.StructuredPostal.REGION, getComponentText(component));
                            break;
                        case CITY:
                            bundle.putCharSequence(CommonDataKinds.StructuredPostal.CITY, getComponentText(component));
                            break;
                        case STREET_ADDRESS:
                            bundle.putCharSequence(CommonDataKinds.StructuredPostal.STREET, getComponentText(component));
                            break;
                    }
                }
            }

            _bundleList.add(bundle);
            _hasPostalAddress = true;
        }

        /**
         * Name rows carry no primary flag.
         */
        private void addName(MocrBcrField field) {
            Bundle bundle = new Bundle();
            bundle.putString(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

            List<MocrBcrComponent> components = field.getComponents();
            // Without components the whole recognized text is stored as the family name.
            if (components.isEmpty()) {
                bundle.putCharSequence(StructuredName.FAMILY_NAME, getFieldText(field));
            } else {
                int size = components.size();
                for (int i = 0; i < size; ++i) {
                    MocrBcrComponent component = components.get(i);
                    switch (component.getType()) {
                        case FIRST_NAME:
                            bundle.putCharSequence(StructuredName.GIVEN_NAME, getComponentText(component));
                            break;
                        case MIDDLE_NAME:
                            bundle.putCharSequence(StructuredName.MIDDLE_NAME, getComponentText(component));
                            break;
                        case LAST_NAME:
                            bundle.putCharSequence(StructuredName.FAMILY_NAME, getComponentText(component));
                            break;
                        case EXTRA_NAME:
                            // Position decides an extra name: [EXTRA, FIRST, LAST, EXTRA] gives
                            // prefix, given, family, suffix. A lone extra name is at index 0 and
                            // becomes a prefix; one in the middle becomes a separate note row.
                            if (i == 0) {
                                bundle.putCharSequence(StructuredName.PREFIX, getComponentText(component));
                            } else if (i == (size - 1)) {
                                bundle.putCharSequence(StructuredName.SUFFIX, getComponentText(component));
                            } else {
                                addNote(component.getTextLines());
                            }
                            break;
                    }
                }
            }

            _bundleList.add(bundle);
        }

        /**
         * Pairs company and job title into one row: Company, Job, Job yields {company, title} then
         * {title}. The merge mutates the Bundle already in the list, since the row is added when
         * it is created.
         */
        private void addOrganization(MocrBcrField field) {
            String key;
            if (field.getType() == MocrBcrFieldType.Company) {
                key = CommonDataKinds.Organization.COMPANY;
            } else {
                key = CommonDataKinds.Organization.TITLE;
            }
            CharSequence value = getFieldText(field);

            // A pending row lacking this key absorbs the value, then stops being pending, so a
            // third field always starts a new row.
            if ((_organizationBundle != null) && !_organizationBundle.containsKey(key)) {
                _organizationBundle.putCharSequence(key, value);
                _organizationBundle = null;
            } else {
                _organizationBundle = new Bundle();
                _organizationBundle.putString(ContactsContract.Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                _organizationBundle.putBoolean(ContactsContract.Data.IS_PRIMARY, !_hasOrganization);
                _organizationBundle.putInt(CommonDataKinds.Organization.TYPE, Organization.TYPE_WORK);
                _organizationBundle.putCharSequence(key, value);

                // Only new rows count toward the cap; past it the field becomes a note, and
                // nothing is left pending.
                if (_organizationsCount < ContactEntries.getKindForMimeType(Organization.CONTENT_ITEM_TYPE).getMaxItemsCount()) {
                    _bundleList.add(_organizationBundle);
                    ++_organizationsCount;
                } else {
                    addNote(field.getTextLines());
                    _organizationBundle = null;
                }
                _hasOrganization = true;
            }
        }

        /**
         * Each call adds its own Note row; notes are never merged.
         */
        private void addNote(List<MocrTextLine> textLine) {
            Bundle bundle = new Bundle();
            bundle.putString(ContactsContract.Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            bundle.putCharSequence(CommonDataKinds.Note.NOTE, getLinesText(textLine));

            _bundleList.add(bundle);
        }

        private CharSequence getFieldText(MocrBcrField field) {
            return getLinesText(field.getTextLines());
        }

        private CharSequence getComponentText(MocrBcrComponent component) {
            return getLinesText(component.getTextLines());
        }

        /**
         * Empty list gives an empty string. Otherwise lines are joined by '\n', and appending the
         * spanned line texts keeps their spans.
         */
        private CharSequence getLinesText(List<MocrTextLine> lines) {
            CharSequence text;
            if (lines.isEmpty()) {
                text = "";
            } else {
                final SpannableStringBuilder builder = new SpannableStringBuilder(getLineText(lines.get(0)));
                text = builder;
                int size = lines.size();
                for (int i = 1; i < size; ++i) {
                    builder.append('\n').append(getLineText(lines.get(i)));
                }
            }
            return text;
        }

        /**
         * Builds a line from its recognized characters. Each uncertain one gets a colour span from
         * j to j+1, where j counts the characters appended so far.
         */
        private CharSequence getLineText(MocrTextLine line) {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            Collection<MocrCharacter> characters = line.getCharacters();
            int j = 0;
            for (MocrCharacter character : characters) {
                builder.append(character.getUnicode());

                if (character.isUncertain()) {
                    ForegroundColorSpan span = new ForegroundColorSpan(_uncertainColor);
                    builder.setSpan(span, j, j + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                ++j;
            }

            Rect lineRect = line.getRect();
            if (lineRect != null) {
                // Annotation spanning the whole line, keyed by the Rect class name with the
                // flattened rectangle as value, so a reader can restore the line's position with
                // Rect.unflattenFromString.
                Annotation rectSpan = new Annotation(Rect.class.getName(), lineRect.flattenToString());
                builder.setSpan(rectSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return builder;
        }

        /**
         * Returns the builder's own list rather than a copy, so later addField calls would still
         * change it.
         */
        public ArrayList<Bundle> build() {
            return _bundleList;
        }
    }
}
