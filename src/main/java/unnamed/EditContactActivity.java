/*
 * Lets the user review and edit a contact, either recognized from a business card or already
 * stored, and then save it. restoreState fills the fields from the launch intent or from the saved
 * bundle. initViews and setupActionBar then build the editor, the front preview, the back-image
 * controls and the action-bar buttons. A fresh start whose recognition quality is below 0.75 first
 * goes through PoorQualityActivity. A back image goes from camera or gallery to
 * TAKE_PHOTO_BACK_IMAGE, then through RecognitionActivity to REQUEST_RECOGNITION_SERVICE_BACK, and
 * its text is merged into the note. Saving runs saveContact, dispatchSaveMode, saveWithMode and
 * saveContactWithAccount, which may ask for permissions or an account before SaveContactService
 * starts; its results return through onActivityResult, where a shared counter closes the progress
 * dialog.
 */
package unnamed;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.log.Logger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import android.support.v4.content.PermissionChecker;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.accounts.AccountAdapter;
import com.mitavik.mobile.bcr.accounts.AccountData;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.contentprovider.GroupsWithCounterTable;
import com.mitavik.mobile.bcr.enums.SaveMode;
import com.mitavik.mobile.bcr.sevices.SaveContactService;
import com.mitavik.mobile.bcr.tasks.CreateNewGroupTask;
import com.mitavik.mobile.bcr.tasks.GroupTaskProgressActivity;
import com.mitavik.mobile.bcr.tasks.GroupTaskResult;
import com.mitavik.mobile.bcr.ui.activity.CameraActivity;
import com.mitavik.mobile.bcr.ui.activity.OpenSystemCameraActivity;
import com.mitavik.mobile.bcr.ui.activity.RecognitionActivity;
import com.mitavik.mobile.bcr.ui.view.activity.gallery.BcrGalleryActivity;
import com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity;
import com.mitavik.mobile.bcr.ui.view.activity.salesforce.SalesforceExportActivity;
import com.mitavik.mobile.bcr.ui.dialog.EditTextDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.InfoDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnEditDialogListener;
import com.mitavik.mobile.bcr.ui.widget.ContactEditor;
import com.mitavik.mobile.bcr.ui.widget.ContactFieldEditor;
import com.mitavik.mobile.bcr.ui.widget.PartialImageView;
import com.mitavik.mobile.bcr.utils.DialogFragmentUtils;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The activity is itself the listener for editor field selection, the edit-text and list dialogs,
 * dialog state and the back-image buttons. Each callback below therefore tells its dialogs apart
 * by fragment tag, and most throw IllegalStateException for a tag they do not know.
 */
@SuppressLint("StaticFieldLeak")
public class EditContactActivity extends BCRCheckInitializedActivity implements ContactEditor.FieldSelectionListener, OnEditDialogListener, SendMethodDialog.SendMethodListener, DialogStateListener, View.OnClickListener, CombinedHandler {
    /**
     * The two camera codes and REQUEST_WRITE_CONTACT go to requestPermissions and come back in
     * onRequestPermissionsResult. The back and front codes tell which capture to resume once
     * permission is granted.
     */
    private static final int REQUEST_RECOGNITION_SERVICE_BACK = 5;
    private static final int REQ_PERMISSION_CAMERA_BACK = 13;
    private static final int REQ_PERMISSION_CAMERA_FRONT = 14;
    private static final int REQUEST_CODE_POOR_QUALITY_ACTIVITY = 15;
    private static final int REQUEST_WRITE_CONTACT = 77;
    /**
     * GROUP_TASK is the request code for GroupTaskProgressActivity. Its result carries an action
     * name and a GroupTaskResult, and onActivityResult reads both.
     */
    private static final int GROUP_TASK = 3;
    private static final int TAKE_PHOTO_BACK_IMAGE = 4;
    /**
     * These are ids for the managed dialogs of showDialog and onCreateDialog, a separate number
     * space from request codes. That is why DIALOG_DISCARD and GROUP_TASK can both be 3.
     */
    private static final int PHONE_CHOICE_MODE_FOR_BUTTON_CLICK = 2;
    private static final int DIALOG_DISCARD = 3;
    private static final int DIALOG_WAITING = 4;
    /**
     * The result for this code is added to the editor as a website entry holding the returned data
     * string.
     */
    private static final int REQUEST_CODE_IMAGE = 0;
    /**
     * These codes travel with SaveContactService requests and come back in onActivityResult.
     * SAVE_CONTACT and SAVE_CONTACT_FOR_QR_CODE both end in handleResultCode.
     * SAVE_CONTACT_FOR_QR_CODE_SF does the same and, on success, also opens the export screen.
     * SAVE_TO_ACCOUNT_SF results are received and dropped.
     */
    private static final int SAVE_CONTACT_FOR_QR_CODE = 1;
    private static final int SAVE_CONTACT = 2;
    private static final int SAVE_CONTACT_FOR_QR_CODE_SF = 11;
    private static final int SAVE_TO_ACCOUNT_SF = 12;
    // Result codes delivered by the save service
    private static final int RESULT_SAVED = 1;
    private static final int RESULT_SAVE_FAILED = 2;
    /**
     * These are scope names for Injector.openScope. The root scope injects this activity in
     * onCreate, and the premium scope supplies the PremiumState observed in onResume and
     * observePremiumState.
     */
    private static final String ROOT_SCOPE = "ROOT_SCOPE";
    private static final String PREMIUM_SCOPE = "PREMIUM_SCOPE";
    /**
     * Each key is used both as an intent extra and as a saved-state key. restoreState and
     * onRestoreInstanceState read the same names that EditContactIntentBuilder and
     * onSaveInstanceState write.
     */
    public static final String ACTION_EDIT_CONTACT = "com.mitavik.mobile.bcr.EDIT_CONTACT";
    public static final String EXTRA_IMAGE_URI = "com.mitavik.mobile.bcr.IMAGE_URI";
    private static final String EXTRA_BUSINESS_CARD_BUNDLES = "com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES";
    private static final String EXTRA_CONTACT_ID = "com.mitavik.mobile.bcr.CONTACT_ID";
    private static final String EXTRA_GROUP_NAME = "com.mitavik.mobile.bcr.GROUP_NAME";
    private static final String EXTRA_MIME_TYPE = "com.mitavik.mobile.bcr.MIME_TYPE";
    private static final String EXTRA_ITEM_TYPE = "com.mitavik.mobile.bcr.ITEM_TYPE";
    private static final String EXTRA_ADD_NOTE = "com.mitavik.mobile.bcr.ADD_NOTE";
    private static final String EXTRA_BUSINESS_CARD_FRONT_IMAGE_ROTATION = "com.mitavik.mobile.bcr.KEY_BUSINESS_CARD_FRONT_IMAGE_ROTATION";
    private static final String EXTRA_BUSINESS_CARD_BACK_IMAGE_ROTATION = "com.mitavik.mobile.bcr.KEY_BUSINESS_CARD_BACK_IMAGE_ROTATION";
    private static final String EXTRA_BACK_IMAGE_URI = "com.mitavik.mobile.bcr.BACK_IMAGE_URI";
    private static final String EXTRA_STARTED_FROM = "com.mitavik.mobile.bcr.KEY_STARTED_FROM";
    private static final String EXTRA_LAST_RECOGNITION_QUALITY = "com.mitavik.mobile.bcr.KEY_QUALITY";
    private static final String EXTRA_WAITING_RESULT = "com.mitavik.mobile.bcr.KEY_WAITING_RESULT";
    private static final String EXTRA_SAVE_MODE = "com.mitavik.mobile.bcr.SAVE_MODE";
    private static final String EXTRA_IS_BACK_IMAGE_CHANGE = "com.mitavik.mobile.bcr.KEY_IS_BACK_CHANGE";
    private static final String EXTRA_QR_CODE_DATA = "com.mitavik.mobile.bcr.KEY_QR_CODE_DATA";
    public static final String EXTRA_EDIT_EXISTING = "com.mitavik.mobile.bcr.KEY_EDIT_EXISTING";
    private static final String EXTRA_IS_LITE_WARNING_SHOWN = "com.mitavik.mobile.bcr.IS_LITE_WARNING_SHOWN";
    public static final String EXTRA_HOME_PRESSED = "com.mitavik.mobile.bcr.KEY_HOME_PRESSED";
    /**
     * These tags must match the tags the dialogs are shown with. Some dialogs are shown with equal
     * string literals instead, so renaming one side breaks the tag checks in the dialog callbacks.
     */
    private static final String TAG_DIALOG_FEATURE_LITE_WARNING = "DIALOG_FEATURE_LITE_WARNING";
    private static final String TAG_WRITE_CONTACT_PERMISSION_DENIED = "DIALOG_WRITE_CONTACT_PERMISSION_DENIED";
    private static final String TAG_CAMERA_PERMISSION_DENIED = "DIALOG_CAMERA_PERMISSION_DENIED";
    private static final String TAG_DELETE_BACK_IMAGE = "DIALOG_DELETE_BACK_IMAGE";
    private static final String TAG_DIALOG_NEW_GROUP = "DIALOG_NEW_GROUP";
    private static final String TAG_DIALOG_NO_SD_CARD = "DIALOG_NO_SD_CARD";
    private static final String EDIT_CONTACT_ACTIVITY = "EditContactActivity";
    /**
     * mEditor is assigned in initViews. setupActionBar, loadCardsIfNew and every save path read
     * it, so those must run after initViews.
     */
    public ContactEditor mEditor;
    public PartialImageView mPreviewView;
    public Uri mImageUri;
    public Uri mBackImageUri;
    public Button mAddBackImageButton;
    public View mBackImageGroup;
    /**
     * mQuality is the recognition quality, compared as a fraction against 0.75 in onCreate. When
     * the launch intent lacks it, it defaults to 0, which counts as poor.
     */
    public float mQuality;
    public String mContactId;
    public String mGroupName;
    public String mMimeType;
    public String mItemType;
    public boolean mAddNote;
    public boolean mTextDialogOpen = false;
    /**
     * mSelectAccountDialog is true while the account-choice dialog is pending. Its only effect
     * here is to stop finishOnResult from closing the activity under that dialog.
     */
    public boolean mSelectAccountDialog = false;
    public Bitmap mFrontBitmap;
    public Bitmap mBackBitmap;
    /**
     * Both rotations are counted in quarter turns; rotateBackImage keeps the back rotation in
     * 0..3. They are passed to SessionHelper.loadBitmap and to both SaveContactService entry
     * points.
     */
    public int mFrontRotation;
    public int mBackRotation;
    /**
     * These hold preference key names read from string resources by loadDefaultAccountKeys.
     * saveContactWithAccount uses them to look up whether to reuse a stored account and which one.
     */
    public String mDefaultAccountKey;
    public String mUseDefaultAccountKey;
    /**
     * mStartedFrom tells where the front image came from. It falls back to STANDALONE when absent,
     * and it decides the analytics source and the recapture path after a poor-quality result.
     */
    public ImageSource mStartedFrom;
    /**
     * mSaveMode is set only by saveWithMode and restored from saved state. The permission
     * callback, the account dialog and saveToAccount read this field rather than a parameter, so
     * it must be set before any of them runs.
     */
    public SaveMode mSaveMode;
    public String mQrCodeData;
    public boolean mIsLiteWarningShown = false;
    /**
     * mBusinessCardBundles holds the recognized field bundles that the editor is loaded from on a
     * fresh start. On recreation it holds whatever mEditor.getData() returned when the state was
     * saved.
     */
    public ArrayList<Bundle> mBusinessCardBundles;
    /**
     * setupActionBar sets mRefreshAction. For a new contact it shows or hides the Save button from
     * the editor data; for an existing contact it does nothing. The back-image and recognition
     * paths run it after they change the data.
     */
    public Runnable mRefreshAction;
    public boolean mEditExisting;
    /**
     * mIsFirstLaunch is false only after a recreation. It lets onStart skip the start event once
     * for a recreated activity.
     */
    public boolean mIsFirstLaunch = true;
    /**
     * mWaitingResultCount counts save requests still awaiting a result. showSavingDialog raises
     * it, decrementWaitingResult lowers it, and the saving dialog is dismissed when it reaches 0.
     */
    public int mWaitingResultCount;
    /**
     * mIsResumed is set in onResume and cleared in onPause. LoadGroupsTask checks it so it does
     * not show its dialog while the activity is in the background.
     */
    public boolean mIsResumed = false;
    /**
     * mIsBackImageChange records that the back image was added, rotated or removed. Only then does
     * saveContacts send a back-image uri; otherwise it passes null.
     */
    public boolean mIsBackImageChange = false;

    public AnalyticsTracker mAnalytics;
    public boolean mIsPremiumUser = false;
    /**
     * mDisposables holds the premium-state subscriptions from onResume and is cleared in
     * onDestroy.
     */
    public final CompositeDisposable mDisposables = new CompositeDisposable();

    public Toast mToast;
    public SubscriptionManager resultNotifier;
    public SaveModeFilter saveModeFilter;
    public ImageView mBackImageView;
    /**
     * isNewContact is decided in setupActionBar from mContactId. handleSaveResult uses it to
     * choose between the source-added and edited analytics events.
     */
    public boolean isNewContact;

    public SchedulerProvider mSchedulerProvider;


    /**
     * Replaces the action bar with a custom view holding Cancel, Save and Done. The choice depends
     * on whether mContactId names an existing contact. It must run after initViews, because both
     * branches use mEditor.
     */
    public final void setupActionBar() {
        if (getActionBar() == null) {
            return;
        }

        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setCustomView(R.layout.editor_action_bar_custom_view);
        getActionBar().setDisplayShowCustomEnabled(true);
        View actionBarView = getActionBar().getCustomView();
        // Cancel finishes at once only when showDiscardDialogIfChanged returns false. Otherwise
        // the discard dialog decides.
        actionBarView.findViewById(R.id.button_action_cancel).setOnClickListener(v -> {
            if (!showDiscardDialogIfChanged()) {
                finish();
            }
        });

        final View saveButton = actionBarView.findViewById(R.id.button_action_save);
        final View doneButton = actionBarView.findViewById(R.id.button_action_done);

        if (mContactId != null) { // view contact case
            isNewContact = false;
            saveButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(v -> {
                // An existing contact that is neither edited nor moved to another group just
                // closes; any change goes through the full save flow.
                if (!mEditor.mIsDirty && !isGroupChanged()) {
                    finish();
                } else {
                    saveContact(false);
                }
            });
            mRefreshAction = () -> {
            };
        } else { // addNewContact case
            isNewContact = true;
            doneButton.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the button's space in the custom bar. The button
            // stays hidden until the editor holds at least one field bundle.
            saveButton.setVisibility(View.INVISIBLE);
            saveButton.setOnClickListener(v -> saveContact(true));
            mRefreshAction = () -> saveButton.setVisibility(mEditor.getData().isEmpty() ? View.INVISIBLE : View.VISIBLE);
            // Every data change in the editor re-runs the refresh, so the Save button follows the
            // editor content as it is typed or removed.
            mEditor.setOnDataChangeListener(contactData -> mRefreshAction.run());
        }
    }

    /**
     * Binds the back-image controls and shows either the add button or the image group, depending
     * on whether a back bitmap was loaded by restoreState.
     */
    public final void initBackImageViews() {
        mAddBackImageButton = findViewById(R.id.btn_add_back_image);
        mBackImageView = findViewById(R.id.iv_card_back);
        mBackImageGroup = findViewById(R.id.back_image_group);
        View rotateRight = findViewById(R.id.btn_rotate_right_back_image);
        rotateRight.setOnClickListener(this);
        View delete = findViewById(R.id.btn_delete_back_image);
        delete.setOnClickListener(this);
        mAddBackImageButton.setOnClickListener(this);
        if (mBackBitmap != null) {
            mAddBackImageButton.setVisibility(View.GONE);
            mBackImageGroup.setVisibility(View.VISIBLE);
            mBackImageView.setImageBitmap(mBackBitmap);
        } else {
            mAddBackImageButton.setVisibility(View.VISIBLE);
            mBackImageGroup.setVisibility(View.GONE);
            mBackImageView.setImageDrawable(null);
        }
    }

    /**
     * Builds the front preview and the editor. This method reads mBusinessCardBundles and
     * mFrontBitmap, so restoreState must have filled them first.
     */
    public final void initViews() {
        mPreviewView = findViewById(R.id.image_preview);

        // The preview is shown only when some card bundle has fields and the front image loaded.
        // setImageRect(null) starts it with no highlighted region.
        if (!hasBusinessCards()) {
            mPreviewView.setVisibility(View.GONE);
        } else if (mFrontBitmap == null) {
            mPreviewView.setVisibility(View.GONE);
        } else {
            mPreviewView.setImageBitmap(mFrontBitmap);
            mPreviewView.setImageRect(null);
            mPreviewView.setVisibility(View.VISIBLE);
        }

        mEditor = findViewById(R.id.editor);
        // Group selection needs external storage. Without it an info dialog is shown instead of
        // loading groups.
        mEditor.setOnSelectGroupButtonListener(() -> {
            if (FileUtils.isExternalStorageAvailable()) {
                new LoadGroupsTask().execute();
            } else {
                InfoDialogFragment.newInstance(R.string.dialog_no_sd_card_title, R.string.dialog_no_sd_card_message)
                        .show(getFragmentManager(), "DIALOG_NO_SD_CARD");
            }
        });

        initBackImageViews();
    }

    /**
     * Each call adds one pending result to the count. Every call must be matched by exactly one
     * handleResultCode, or the dialog stays up or closes early.
     */
    public final void showSavingDialog() {
        mWaitingResultCount++;
        showDialog(DIALOG_WAITING);
    }

    /**
     * A single Toast is kept and shown again, so repeated empty saves do not queue several toasts.
     */
    public final void showNoDataToast() {
        if (mToast == null) {
            mToast = Toast.makeText(this, R.string.toast_no_data, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Returns true as soon as any bundle wraps to a contact with at least one field. An empty
     * list, or bundles with no fields, give false.
     */
    public final boolean hasBusinessCards() {
        for (Bundle bcrContactsBundle : mBusinessCardBundles) {
            if (BcrContact.wrap(bcrContactsBundle).getFields().size() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a successful save closes the editor, and not while the account dialog is still waiting
     * for a choice.
     */
    public final void finishOnResult(int resultCode) {
        if (resultCode == RESULT_SAVED && !mSelectAccountDialog) {
            finish();
        }
    }

    /**
     * Below Android M, contacts permissions are granted at install time, so this returns true. On
     * M and later, a missing read or write permission triggers a request for both, and the method
     * returns false. The save then resumes in onRequestPermissionsResult under
     * REQUEST_WRITE_CONTACT.
     */
    public final boolean checkContactsPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkRead = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            int checkWrite = checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
            if (checkRead != PackageManager.PERMISSION_GRANTED || checkWrite != PackageManager.PERMISSION_GRANTED) {
                // Android M Permission check
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        REQUEST_WRITE_CONTACT);
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a SaveContactService result code to user feedback and analytics. Failure shows a toast,
     * success records events and a toast, and any other code is only logged.
     */
    public final void handleSaveResult(int resultCode) {
        if (resultCode == RESULT_SAVE_FAILED) {
            showSaveFailedToast();
        } else if (resultCode == RESULT_SAVED) {
            if (ShortcutHelper.isShortcut(this, mGroupName)) {
                mAnalytics.trackAdded("Editor");
            }

            if (isNewContact) {
                // GALLERY and SHARED sources count as "Gallery". CAMERA and STANDALONE both count
                // as "Photo".
                String trackSource = mStartedFrom == ImageSource.GALLERY || mStartedFrom == ImageSource.SHARED
                        ? "Gallery" : "Photo";
                mAnalytics.trackSourceAdded(trackSource);
            } else {
                mAnalytics.trackEditedContact();
            }

            ProgressHelper.hide();
            ToastHelper.show(this, R.string.toast_contact_added, Toast.LENGTH_SHORT);

            // Marks the save result as handled on the injected notifier once the success path has
            // finished its feedback.
            resultNotifier.setResultHandled(true);
        } else {
            Logger.error(EDIT_CONTACT_ACTIVITY, "", new IllegalArgumentException("Unknown result code: " + resultCode));
        }
    }

    /**
     * The order matters. Feedback comes first, then the pending count is lowered so the saving
     * dialog can close, and finishing comes last so the toast is already queued.
     */
    public final void handleResultCode(int resultCode) {
        handleSaveResult(resultCode);
        decrementWaitingResult();
        finishOnResult(resultCode);
    }

    /**
     * Switches from the add button to the back-image group and clears the shown image.
     * applyBackImage calls it before putting in the new bitmap.
     */
    public final void hideBackImage() {
        mAddBackImageButton.setVisibility(View.GONE);
        mBackImageGroup.setVisibility(View.VISIBLE);
        mBackImageView.setImageDrawable(null);
    }

    /**
     * The dialog's positive click reaches onDialogPositiveClick under TAG_DELETE_BACK_IMAGE, which
     * calls resetBackImage.
     */
    public final void showDeleteBackImageDialog() {
        DialogFragment deleteBackImageDialog =
                PermissionDialogFactory.createConfirmDialog(this, R.string.back_image_caption, R.string.delete_back_image);

        deleteBackImageDialog.show(getFragmentManager(), "DIALOG_DELETE_BACK_IMAGE");
    }

    public final void rotateBackImage() {
        // The rotation advances one quarter turn and wraps. For example, 3 becomes 4, and 4 % 4
        // gives 0.
        mBackRotation++;
        mBackRotation = mBackRotation % 4;

        // RotateBackImageTask works from the updated mBackRotation. Marking the editor dirty and
        // the image changed makes Done save, and makes the save include the rotation.
        new RotateBackImageTask(this).execute();

        mEditor.mIsDirty = true;
        mIsBackImageChange = true;
    }

    /**
     * Removes the back image and shows the add button again. The null uri with mIsBackImageChange
     * set makes saveContacts send Uri.EMPTY for the back image.
     */
    public final void resetBackImage() {
        mBackRotation = 0;
        mBackImageUri = null;
        mBackBitmap = null;
        mAddBackImageButton.setVisibility(View.VISIBLE);
        mBackImageGroup.setVisibility(View.GONE);
        mBackImageView.setImageBitmap(null);
        mEditor.mIsDirty = true;
        mIsBackImageChange = true;
        mRefreshAction.run();
        // The session is cleared only when its bitmap is not the front image. This keeps a session
        // that still backs the front preview.
        if (SessionHelper.getSessionBitmap(this) != mFrontBitmap) {
            SessionHelper.clearSession(this);
        }
    }

    /**
     * Builds the account-choice dialog shown for PHONE_CHOICE_MODE_FOR_BUTTON_CLICK. Every way out
     * clears mSelectAccountDialog. The inflated view supplies the check_save_choice box that
     * onAccountChosen reads to store the choice as default.
     */
    public final Dialog createSelectAccountDialog() {
        final AccountAdapter choiceAdapter = new AccountAdapter(this);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_select_account)
                .setAdapter(choiceAdapter, (dialog, which) -> {
                    mSelectAccountDialog = false;
                    EditContactActivity.this.onAccountChosen(dialog, choiceAdapter.getItem(which));
                })
                .setNegativeButton(R.string.button_cancel, (dialog, which) -> mSelectAccountDialog = false)
                .setOnCancelListener(dialog -> {
                    mSelectAccountDialog = false;
                    if (mSaveMode == SaveMode.CARDHOLDER_CONTACTS_AND_SALES_FORCE) {
                        saveContacts(mSaveMode);
                        observePremiumState();
                    }
                })
                .setView(getLayoutInflater().inflate(R.layout.dialog_save_choice_view, null, false))
                .create();
        // The adapter registers as a listener when the dialog is built and unregisters when the
        // dialog is dismissed, so the two calls stay paired.
        alertDialog.setOnDismissListener(dialog -> choiceAdapter.unregisterSelfAsListener());
        choiceAdapter.registerSelfAsListener();
        return alertDialog;
    }

    /**
     * The progress dialog cannot be cancelled by the user. It closes only through
     * decrementWaitingResult once every pending save result has arrived.
     */
    public final Dialog createSavingDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_saving));
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    @Override
    public void finish() {
        // finish can run before initViews has set mEditor, so the view is looked up directly; before
        // the layout is set (a denied permission finishes onCreate) there is none to hide the
        // keyboard from. The session is cleared on every finish.
        View editor = mEditor == null ? findViewById(R.id.editor) : mEditor;
        if (editor != null) {
            ViewUtils.hideKeyboard(editor);
        }
        SessionHelper.clearSession(this);
        super.finish();
    }

    /**
     * The options are the PhotoSourceOption values. The chosen one comes back to
     * onDialogItemSelected under the tag "DIALOG_SELECT_IMAGE_SOURCE".
     */
    public final void showBackImageSourceDialog() {
        SendMethodDialog sendMethodDialog = SendMethodDialog.newInstance(this, R.string.back_image_caption, (Object[]) PhotoSourceOption.values());
        sendMethodDialog.show(getFragmentManager(), "DIALOG_SELECT_IMAGE_SOURCE");
    }

    /**
     * The choice comes back to onDialogItemSelected under "DIALOG_SELECT_SAVE_MODE" and goes to
     * dispatchSaveMode.
     */
    public final void showSaveModeDialog() {
        SaveMode[] saveModes = getSaveModes();
        SendMethodDialog sendMethodDialog = SendMethodDialog.newInstance(this, R.string.label_choice_save_mode, (Object[]) saveModes);
        sendMethodDialog.show(getFragmentManager(), "DIALOG_SELECT_SAVE_MODE");
    }

    /**
     * The texts differ for a new and an existing contact. The args from showDialog decide whether
     * Yes goes home or only finishes. No just closes the dialog.
     */
    public final Dialog createDiscardDialog(Bundle args) {
        int title;
        int message;
        if (mContactId == null) {
            title = R.string.dialog_discard_new_title;
            message = R.string.dialog_discard_new_message;
        } else {
            title = R.string.dialog_discard_old_title;
            message = R.string.dialog_discard_old_message;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.button_no, null);
        if (args.getBoolean(EXTRA_HOME_PRESSED, false)) {
            builder.setPositiveButton(R.string.button_yes,
                    (dialog, id) -> NavigationHelper.openHome(EditContactActivity.this));
        } else {
            builder.setPositiveButton(R.string.button_yes,
                    (dialog, id) -> EditContactActivity.this.finish());
        }
        return builder.create();
    }

    public final boolean restoreState(Bundle savedInstanceState) {
        // A fresh start reads the launch intent. Missing extras fall back to defaults: an empty
        // card list, rotation 0, no note, STANDALONE as source and quality 0. The back rotation
        // and the save mode are not read from the intent, so they start at 0 and null.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mIsLiteWarningShown = false;
            mImageUri = intent.getParcelableExtra(EXTRA_IMAGE_URI);
            mBackImageUri = intent.getParcelableExtra(EXTRA_BACK_IMAGE_URI);
            mBusinessCardBundles = intent.getParcelableArrayListExtra(EXTRA_BUSINESS_CARD_BUNDLES);
            if (mBusinessCardBundles == null) {
                mBusinessCardBundles = new ArrayList<>();
            }
            mFrontRotation = intent.getIntExtra(EXTRA_BUSINESS_CARD_FRONT_IMAGE_ROTATION, 0);
            mContactId = intent.getStringExtra(EXTRA_CONTACT_ID);
            mGroupName = intent.getStringExtra(EXTRA_GROUP_NAME);
            mMimeType = intent.getStringExtra(EXTRA_MIME_TYPE);
            mItemType = intent.getStringExtra(EXTRA_ITEM_TYPE);
            mAddNote = intent.getBooleanExtra(EXTRA_ADD_NOTE, false);
            mStartedFrom = intent.hasExtra(EXTRA_STARTED_FROM)
                    ? (ImageSource) intent.getSerializableExtra(EXTRA_STARTED_FROM) : ImageSource.STANDALONE;
            mQrCodeData = intent.getStringExtra(EXTRA_QR_CODE_DATA);
            mQuality = intent.getFloatExtra(EXTRA_LAST_RECOGNITION_QUALITY, 0f);
        } else {
            mIsLiteWarningShown = savedInstanceState.getBoolean(EXTRA_IS_LITE_WARNING_SHOWN);
            mImageUri = savedInstanceState.getParcelable(EXTRA_IMAGE_URI);
            mBackImageUri = savedInstanceState.getParcelable(EXTRA_BACK_IMAGE_URI);
            mBusinessCardBundles = savedInstanceState.getParcelableArrayList(EXTRA_BUSINESS_CARD_BUNDLES);
            mFrontRotation = savedInstanceState.getInt(EXTRA_BUSINESS_CARD_FRONT_IMAGE_ROTATION, 0);
            mBackRotation = savedInstanceState.getInt(EXTRA_BUSINESS_CARD_BACK_IMAGE_ROTATION, 0);
            mContactId = savedInstanceState.getString(EXTRA_CONTACT_ID);
            mGroupName = savedInstanceState.getString(EXTRA_GROUP_NAME);
            mMimeType = savedInstanceState.getString(EXTRA_MIME_TYPE);
            mItemType = savedInstanceState.getString(EXTRA_ITEM_TYPE);
            mAddNote = savedInstanceState.getBoolean(EXTRA_ADD_NOTE, false);
            mStartedFrom = savedInstanceState.containsKey(EXTRA_STARTED_FROM)
                    ? (ImageSource) savedInstanceState.getSerializable(EXTRA_STARTED_FROM) : ImageSource.STANDALONE;
            mIsBackImageChange = savedInstanceState.getBoolean(EXTRA_IS_BACK_IMAGE_CHANGE, false);
            mSaveMode = (SaveMode) savedInstanceState.getSerializable(EXTRA_SAVE_MODE);
            mWaitingResultCount = savedInstanceState.getInt(EXTRA_WAITING_RESULT);
            mQrCodeData = savedInstanceState.getString(EXTRA_QR_CODE_DATA);
            mQuality = savedInstanceState.getFloat(EXTRA_LAST_RECOGNITION_QUALITY);
        }

        // Bitmaps are decoded only for uris that are present. Any Throwable, OutOfMemoryError
        // included, is logged, and the bitmap stays null, so initViews hides the preview or shows
        // the add-back button.
        try {
            if (mImageUri != null) {
                mFrontBitmap = SessionHelper.loadBitmap(this, mImageUri, mFrontRotation);
            }

            if (mBackImageUri != null) {
                mBackBitmap = SessionHelper.loadBitmap(this, mBackImageUri, mBackRotation);
            }

        } catch (Throwable ex) {
            Logger.error(EDIT_CONTACT_ACTIVITY, "Failed to load image", ex);
        }

        return true;
    }

    /**
     * Converts the activity's image source to the recognition request's source. STANDALONE has no
     * counterpart and throws, so callers must not re-recognize a standalone image.
     */
    public final RecognitionRequest.StartedFrom getPhotoSource(ImageSource source) {
        switch (source) {
            case CAMERA:
                return RecognitionRequest.StartedFrom.CAMERA;
            case GALLERY:
                return RecognitionRequest.StartedFrom.GALLERY;
            case SHARED:
                return RecognitionRequest.StartedFrom.SHARED;
            case STANDALONE:
                throw new IllegalStateException("Not supported value = " + source);
            default:
                throw new IllegalArgumentException("Unknown enum value = " + source);
        }
    }

    /**
     * Adds a block to the note: begin, a blank line, the text, end, then a blank line. Null parts
     * become "". With begin "[B]", text "abc" and end "[E]", the block is "[B]\n\nabc[E]\n\n".
     */
    public final void appendNote(String begin, CharSequence text, String end) {
        SpannableStringBuilder mimeSpannableStringBuilder =
                new SpannableStringBuilder()
                        .append(begin == null ? "" : begin)
                        .append("\n\n")
                        .append(text == null ? "" : text)
                        .append(end == null ? "" : end)
                        .append("\n\n");

        Bundle newNoteBundle = new Bundle();
        newNoteBundle.putString(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
        for (Bundle data : mEditor.getData()) {
            String mimeType = data.getString(ContactsContract.Data.MIMETYPE);
            // Only the first note bundle found is merged. The new block goes first, then a newline
            // and the old note, and the editor's note field is replaced instead of a second note
            // being added.
            if (mimeType != null && mimeType.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                CharSequence noteData = data.getCharSequence(ContactsContract.CommonDataKinds.Note.NOTE);
                SpannableStringBuilder setText = new SpannableStringBuilder(mimeSpannableStringBuilder)
                        .append('\n').append(noteData);
                newNoteBundle.putCharSequence(ContactsContract.CommonDataKinds.Note.NOTE, setText);
                mEditor.removeNoteField();
                mEditor.addEntry(newNoteBundle);
                return;
            }
        }
        // Without an existing note, the block alone becomes a new note entry.
        newNoteBundle.putCharSequence(ContactsContract.CommonDataKinds.Note.NOTE, mimeSpannableStringBuilder);
        mEditor.addEntry(newNoteBundle);
    }

    public final void appendTextWithLabels(int resIdBegin, CharSequence text, int resIdEnd) {
        appendNote(getString(resIdBegin), text, getString(resIdEnd));
    }

    /**
     * Resolves the preference key names once. It must run before any save, because
     * saveContactWithAccount reads both fields.
     */
    public final void loadDefaultAccountKeys() {
        mUseDefaultAccountKey = getString(R.string.key_use_default_account);
        mDefaultAccountKey = getString(R.string.key_default_account);
    }

    /**
     * With the system camera, the camera permission is checked first. The in-app camera is opened
     * for TAKE_PHOTO_BACK_IMAGE, and the same handler takes the gallery result.
     */
    public final void startBackCapture() {
        if (CameraUtils.shouldUseSystemCamera(this)) {
            ensureCameraPermissionBack();
        } else {
            CameraRequest request = new CameraRequest(CameraFacing.BACK);
            startActivityForResult(CameraActivity.createIntent(this, request), TAKE_PHOTO_BACK_IMAGE);
        }
    }

    /**
     * Front capture starts a new capture flow and closes this editor, so no result comes back
     * here. The system-camera path also finishes, but only after the permission is granted.
     */
    public final void startFrontCapture() {
        if (CameraUtils.shouldUseSystemCamera(this)) {
            ensureCameraPermissionFront();
        } else {
            CameraRequest data = new CameraRequest(CameraFacing.FRONT);
            startActivity(CameraActivity.createIntent(this, data));
            finish();
        }
    }

    /**
     * Shows the recognized back image and marks both the image and the editor as changed. A null
     * bitmap restores the add button after hideBackImage switched to the image group.
     */
    public final void applyBackImage(Uri imageUri, Bitmap backBitmap, int backRotation) {
        hideBackImage();

        if (backBitmap == null) {
            mAddBackImageButton.setVisibility(View.VISIBLE);
            mBackImageGroup.setVisibility(View.GONE);
        }
        mBackImageUri = imageUri;
        mBackBitmap = backBitmap;
        mBackRotation = backRotation;
        mBackImageView.setImageBitmap(mBackBitmap);
        mIsBackImageChange = true;
        mEditor.mIsDirty = true;
        mRefreshAction.run();
        final ScrollView scrollView = findViewById(R.id.scrollView);
        // The scroll is posted so it runs after layout has measured the newly visible back-image
        // group.
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
        ToastHelper.show(this, R.string.toast_contact_back_image_added, Toast.LENGTH_SHORT);
    }

    /**
     * Handles the poor-quality screen's choice. A non-OK result finishes. Recognize again restarts
     * recognition on the same front image. Recapture depends on where the image came from.
     * Continue keeps editing, and any other action finishes.
     */
    public final void handlePoorQualityResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            // finish if activity canceled
            finish();
        } else {
            String action = data.getAction();
            if ("com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity.ACTION_RECOGNIZE_AGAIN"
                    .equals(action)) {
                RecognitionActivity.startWithAutoCrop(EditContactActivity.this, mImageUri, getPhotoSource(mStartedFrom));
                finish();
            } else if ("com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity.ACTION_RECAPTURE"
                    .equals(action)) {
                // A gallery image reopens the gallery for a new front image, and a camera image
                // re-enters front capture. A shared image just closes. STANDALONE matches no
                // branch and stays in the editor.
                if (mStartedFrom == ImageSource.GALLERY) {
                    CameraRequest request = new CameraRequest(CameraFacing.FRONT, CameraRequest.Origin.EDITOR);
                    Intent intent = BcrGalleryActivity.createIntent(this, request);
                    startActivity(intent);
                    finish();
                } else if (mStartedFrom == ImageSource.CAMERA) {
                    startFrontCapture();
                } else if (mStartedFrom == ImageSource.SHARED) {
                    finish();
                }
            } else if (!"com.mitavik.mobile.bcr.ui.view.activity.recognition.PoorQualityActivity.ACTION_CONTINUE"
                    .equals(action)) {
                finish();
            }
        }
    }

    /**
     * When the task fails, its message resource is shown. On success, the new group becomes the
     * contact's group, both in mGroupName and in the editor.
     */
    public final void handleGroupTaskResult(GroupTaskResult groupTaskResult) {
        if (!groupTaskResult.taskCompleted) {
            Toast.makeText(this, getString(groupTaskResult.messageResourceId), Toast.LENGTH_SHORT).show();
        } else {
            mAnalytics.trackGroupCreated();
            mGroupName = groupTaskResult.groupName;
            mEditor.setGroup(mGroupName);
        }
    }

    public final void showSaveFailedToast() {
        ToastHelper.show(this, R.string.toast_contact_save_failed, Toast.LENGTH_SHORT);
    }

    /**
     * Cards are loaded only on a fresh start; a null state means first creation. After recreation
     * the editor is not reloaded from mBusinessCardBundles here.
     */
    public final void loadCardsIfNew(Bundle instanceState) {
        if (instanceState == null) {
            mEditor.loadCards(mBusinessCardBundles, mGroupName, false);
        }
    }

    /**
     * Null or empty back text is skipped, so no empty labelled block is added to the note.
     */
    public final void appendBackImageText(CharSequence backText) {
        if (backText != null && !backText.equals("")) {
            appendTextWithLabels(R.string.back_image_begin_separator, backText, R.string.back_image_end_separator);
        }
    }

    public final void appendQrCodeData(CharSequence qrCodeData) {
        if (qrCodeData == null) {
            return;
        }
        appendTextWithLabels(R.string.qr_code_begin_separator, qrCodeData, R.string.qr_code_end_separator);
    }

    /**
     * Subscribes once to the premium state on the io scheduler. Non-premium status may show the
     * offer, and errors are only logged. This subscription is not added to mDisposables.
     */
    @SuppressLint("CheckResult")
    public final void observePremiumState() {
        Injector.openScope(PREMIUM_SCOPE)
                .getInstance(PremiumState.class)
                .observe()
                .subscribeOn(mSchedulerProvider.io())
                .subscribe(this::onPremiumStatus, this::onPremiumError);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Each case returns, so only unmatched request codes reach the superclass.
            case REQUEST_CODE_IMAGE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = new Bundle();
                    bundle.putString(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                    // The returned data string is added to the editor as a website URL entry.
                    bundle.putString(ContactsContract.CommonDataKinds.Website.URL, data.getDataString());
                    mEditor.addEntry(bundle);
                }
                return;
            case REQUEST_CODE_POOR_QUALITY_ACTIVITY:
                handlePoorQualityResult(resultCode, data);
                return;
            case SAVE_CONTACT_FOR_QR_CODE:
            case SAVE_CONTACT:
                handleResultCode(resultCode);
                return;
            case SAVE_CONTACT_FOR_QR_CODE_SF:
                // The common result handling runs first. On success the saved contact id from the
                // result is then sent to the export screen.
                handleResultCode(resultCode);

                if (resultCode == RESULT_SAVED) {
                    String contactId = data.getStringExtra("com.mitavik.mobile.bcr.KEY_RESULT_CONTACT_ID");
                    Logger.debug(EDIT_CONTACT_ACTIVITY, "contactId=" + contactId);
                    mAnalytics.trackExport("Editor");
                    Intent intent = SalesforceExportActivity.createIntent(this, contactId);
                    startActivity(intent);
                }
                return;
            // Results for the account save in the combined mode are consumed without handling; the
            // parallel saveContacts request carries the feedback.
            case SAVE_TO_ACCOUNT_SF:
                return;
            case REQUEST_RECOGNITION_SERVICE_BACK:
                if (resultCode == RESULT_OK) {
                    // The recognition service sends the back side's cards and rotation; the image
                    // uri comes back in the pending result's own extras. Back-side text and QR text
                    // are added to the note before the result is applied, and the refresh lets the
                    // Save button appear.
                    RecognitionData.Result result = new RecognitionData.Result(data.<Uri>getParcelableExtra(Intent.EXTRA_STREAM),
                            data.<Bundle>getParcelableArrayListExtra("com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES"),
                            data.getIntExtra("com.mitavik.mobile.bcr.EXTRA_BUSINESS_CARD_ROTATION", 0));

                    CharSequence backImageText = result.getBackText();
                    appendBackImageText(backImageText);

                    CharSequence qrCodeData = result.getQrText();
                    appendQrCodeData(qrCodeData);
                    mRefreshAction.run();

                    new ApplyRecognitionTask(this, result).execute();
                }
                return;
            case TAKE_PHOTO_BACK_IMAGE:
                // Any result other than RESULT_CANCELED carries the photo uri. The presence of the
                // "crop_fsquad" extra chooses recognition with the given crop edges over the plain
                // back-image recognition.
                if (resultCode != RESULT_CANCELED) {
                    Uri uri = data.getParcelableExtra("photo_file_name");

                    if (data.hasExtra("crop_fsquad")) {
                        RecognitionActivity.startForBackImageWithCrop(
                                this, REQUEST_RECOGNITION_SERVICE_BACK, uri, (CropEdges) data.getParcelableExtra("crop_fsquad"));
                    } else {
                        RecognitionActivity.startForBackImage(
                                this, REQUEST_RECOGNITION_SERVICE_BACK, uri, CameraUtils.shouldUseSystemCamera(this));
                    }
                }
                return;
            case GROUP_TASK:
                // A cancelled group task only logs the exception when the extra carries one. A
                // finished task is dispatched by its action name, and the progress indicator is
                // hidden afterward.
                if (resultCode == RESULT_CANCELED) {
                    if (data.hasExtra("com.mitavik.mobile.bcr.EXTRA_EXCEPTION")) {
                        Throwable e = (Throwable) data.getSerializableExtra("com.mitavik.mobile.bcr.EXTRA_EXCEPTION");
                        Logger.error(EDIT_CONTACT_ACTIVITY, "", e);
                    }
                } else {
                    String actionName = data.getStringExtra("com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_ACTION");
                    GroupTaskResult groupTaskResult = (GroupTaskResult) data.getSerializableExtra("com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_RESULT");

                    if (actionName.equals("com.mitavik.mobile.bcr.action.ACTION_CREATE_NEW_GROUP")) {
                        handleGroupTaskResult(groupTaskResult);
                    } else {
                        Logger.error(EDIT_CONTACT_ACTIVITY, "", new IllegalStateException("unknown action: " + actionName));
                    }
                    ProgressHelper.hide();
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back leaves at once only when showDiscardDialogIfChanged returns false, that is, for an
     * unchanged existing contact.
     */
    @Override
    public void onBackPressed() {
        if (!showDiscardDialogIfChanged()) {
            super.onBackPressed();
        }
    }

    /**
     * Asks for the camera permission under the back-image code when it is missing.
     * onRequestPermissionsResult then opens the system camera or shows the denial dialog.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void ensureCameraPermissionBack() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Android M Permission check
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    REQ_PERMISSION_CAMERA_BACK);
        } else {
            openSystemCamera();
        }
    }

    /**
     * The system camera's photo comes back as TAKE_PHOTO_BACK_IMAGE, the same path as the in-app
     * camera.
     */
    public final void openSystemCamera() {
        OpenSystemCameraActivity.startCameraForResult(this, TAKE_PHOTO_BACK_IMAGE);
    }

    /**
     * Same check as for the back image, under the front code. Once permission is granted, the
     * front capture leaves this activity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void ensureCameraPermissionFront() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Android M Permission check
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    REQ_PERMISSION_CAMERA_FRONT);
        } else {
            launchSystemCameraAndFinish();
        }
    }

    public final void launchSystemCameraAndFinish() {
        OpenSystemCameraActivity.startCamera(this);
        finish();
    }

    @Override
    public void onClick(View v) {
        // R ids are not constants in this build, so the views are told apart with if/else.
        int id = v.getId();
        if (id == R.id.btn_add_back_image) {
            showBackImageSourceDialog();
        } else if (id == R.id.btn_rotate_right_back_image) {
            rotateBackImage();
        } else if (id == R.id.btn_delete_back_image) {
            showDeleteBackImageDialog();
        }
    }

    /**
     * The setup order matters. Injection comes first, then state, theme, layout, views, action bar
     * and cards. Note or field requests and QR text are applied to the built editor last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.verbose(EDIT_CONTACT_ACTIVITY, "onCreate()");
        Logger.debug("CAMERA_", "edit screen started");
        super.onCreate(savedInstanceState);

        // No line in this class assigns mAnalytics, mSchedulerProvider, resultNotifier or
        // saveModeFilter. Injection runs before any step that reads them.
        Injector.inject(this, Injector.openScope(ROOT_SCOPE));

        if (!restoreState(savedInstanceState)) {
            finish();
        }
        // The theme is applied before setContentView, so the inflated layout uses it.
        ThemeHelper.apply(this);
        loadDefaultAccountKeys();
        setContentView(R.layout.edit_contact_view);
        initViews();
        setupActionBar();
        loadCardsIfNew(savedInstanceState);
        mEditor.setFieldSelectionListener(this);
        mEditor.requestFocus();
        if (mAddNote) {
            mEditor.addNote();
        } else if (!TextUtils.isEmpty(mMimeType) && !TextUtils.isEmpty(mItemType)) {
            mEditor.addFieldWithMime(mMimeType, mItemType);
        }
        // The QR text is appended once and then cleared. onSaveInstanceState then saves null, and
        // a recreated activity does not append it again.
        if (mQrCodeData != null) {
            appendQrCodeData(mQrCodeData);
            mQrCodeData = null;
        }

        // mIsFirstLaunch stays false after a recreation, so the next onStart skips the start
        // event.
        mIsFirstLaunch = savedInstanceState == null;

        mEditExisting = getIntent().getBooleanExtra(EXTRA_EDIT_EXISTING, false);

        Logger.debug(EDIT_CONTACT_ACTIVITY, "mEditExisting = " + mEditExisting);

        // show Low Quality Activity if image exists and mQuality < 75%
        if (!mEditExisting && mImageUri != null && mQuality < 0.75f && savedInstanceState == null) {
            // Here the flag only checks that the list is not empty. This differs from
            // hasBusinessCards(), which also requires fields.
            boolean hasBusinessCards = mBusinessCardBundles != null && !mBusinessCardBundles.isEmpty();
            startActivityForResult(PoorQualityActivity.createIntent(
                    this, new PoorQualityRequest(mImageUri, mFrontRotation, hasBusinessCards)), REQUEST_CODE_POOR_QUALITY_ACTIVITY);
        }
    }

    /**
     * These are managed dialogs created by showDialog. The saving dialog and the account dialog go
     * through this overload; the discard dialog needs its args and uses the other one.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_WAITING:
                return createSavingDialog();
            case PHONE_CHOICE_MODE_FOR_BUTTON_CLICK:
                return createSelectAccountDialog();
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Detaching the editor listeners stops callbacks into a destroyed activity, and the preview
     * drops its bitmap.
     */
    @Override
    public void onDestroy() {
        Logger.verbose(EDIT_CONTACT_ACTIVITY, "onDestroy()");
        mEditor.setFieldSelectionListener(null);
        mEditor.setOnDataChangeListener(null);
        mPreviewView.setImageBitmap(null);
        // clear before super.onDestroy
        mDisposables.clear();
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case DIALOG_DISCARD:
                return createDiscardDialog(args);
            default:
                return super.onCreateDialog(id, args);
        }
    }

    /**
     * The Up button always asks through the discard dialog, with the home flag set. Unlike Back,
     * it does not check whether anything changed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(EDIT_CONTACT_ACTIVITY, "onOptionsItemSelected");
        if (item.getItemId() == android.R.id.home) {
            Bundle extras = new Bundle();
            extras.putBoolean(EXTRA_HOME_PRESSED, true);
            showDialog(DIALOG_DISCARD, extras);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        mIsResumed = false;
        super.onPause();
    }

    /**
     * The dialog is dismissed by its tag before acting. Deleting resets the back image, and both
     * permission-denied dialogs exit the app on their positive button. Any other tag throws.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        String tag = dialog.getTag();
        Logger.debug(EDIT_CONTACT_ACTIVITY, "onConfirmOkDialog from " + tag);
        DialogFragmentUtils.dismiss(this, tag, true);
        if (TAG_DELETE_BACK_IMAGE.equals(tag)) {
            resetBackImage();
        } else if (TAG_CAMERA_PERMISSION_DENIED.equals(tag)) {
            ExitHelper.exitApp(getApplicationContext());
        } else if (TAG_WRITE_CONTACT_PERMISSION_DENIED.equals(tag)) {
            ExitHelper.exitApp(getApplicationContext());
        } else {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
    }

    /**
     * The camera codes resume the pending capture when granted, or show a denial dialog whose
     * positive button exits through onDialogPositiveClick.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == REQ_PERMISSION_CAMERA_FRONT) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchSystemCameraAndFinish();
            } else {
                DialogFragment cameraPermissionDialog =
                        PermissionDialogFactory.createPermissionDeniedDialog(this, R.string.camera_permissions_denied_title,
                                getString(R.string.camera_permissions_denied_message),
                                R.string.camera_permissions_denied_positive, R.string.camera_permissions_denied_negative);
                cameraPermissionDialog.show(getFragmentManager(), TAG_CAMERA_PERMISSION_DENIED);
            }
        } else if (requestCode == REQ_PERMISSION_CAMERA_BACK) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openSystemCamera();
            } else {
                DialogFragment cameraPermissionDialog =
                        PermissionDialogFactory.createPermissionDeniedDialog(this, R.string.camera_permissions_denied_title,
                                getString(R.string.camera_permissions_denied_message),
                                R.string.camera_permissions_denied_positive, R.string.camera_permissions_denied_negative);
                cameraPermissionDialog.show(getFragmentManager(), TAG_CAMERA_PERMISSION_DENIED);
            }
        } else if (requestCode == REQUEST_WRITE_CONTACT) {
            // The results follow the order of the request, READ_CONTACTS then WRITE_CONTACTS, and
            // both must be granted. The save is retried with no account, so the stored default or
            // the account dialog decides.
            if (grantResults.length >= 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                saveContactWithAccount(mSaveMode, null);
            } else {
                DialogFragment writeContactPermissionDialog =
                        PermissionDialogFactory.createPermissionDeniedDialog(this, R.string.write_contacts_permissions_denied_title,
                                getString(R.string.write_contacts_permissions_denied_message),
                                R.string.write_contacts_permissions_denied_positive, R.string.write_contacts_permissions_denied_negative);
                writeContactPermissionDialog.show(getFragmentManager(), TAG_WRITE_CONTACT_PERMISSION_DENIED);
            }
        }
    }

    /**
     * Reads the same keys as restoreState's recreation branch. Here the source is cast without a
     * STANDALONE fallback. Bitmaps are not reloaded in this method; onResume reloads any that were
     * recycled.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mImageUri = savedInstanceState.getParcelable(EXTRA_IMAGE_URI);
        mBackImageUri = savedInstanceState.getParcelable(EXTRA_BACK_IMAGE_URI);
        mIsLiteWarningShown = savedInstanceState.getBoolean(EXTRA_IS_LITE_WARNING_SHOWN);
        mContactId = savedInstanceState.getString(EXTRA_CONTACT_ID);
        mGroupName = savedInstanceState.getString(EXTRA_GROUP_NAME);
        mMimeType = savedInstanceState.getString(EXTRA_MIME_TYPE);
        mItemType = savedInstanceState.getString(EXTRA_ITEM_TYPE);
        mAddNote = savedInstanceState.getBoolean(EXTRA_ADD_NOTE);
        mStartedFrom = (ImageSource) savedInstanceState.getSerializable(EXTRA_STARTED_FROM);
        mIsBackImageChange = savedInstanceState.getBoolean(EXTRA_IS_BACK_IMAGE_CHANGE);
        mWaitingResultCount = savedInstanceState.getInt(EXTRA_WAITING_RESULT);
        mBusinessCardBundles = savedInstanceState.getParcelableArrayList(EXTRA_BUSINESS_CARD_BUNDLES);
        mQuality = savedInstanceState.getFloat(EXTRA_LAST_RECOGNITION_QUALITY);
        mFrontRotation = savedInstanceState.getInt(EXTRA_BUSINESS_CARD_FRONT_IMAGE_ROTATION);
        mBackRotation = savedInstanceState.getInt(EXTRA_BUSINESS_CARD_BACK_IMAGE_ROTATION);
        mSaveMode = (SaveMode) savedInstanceState.getSerializable(EXTRA_SAVE_MODE);
        mQrCodeData = savedInstanceState.getString(EXTRA_QR_CODE_DATA);

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Recycled bitmaps are decoded again from their uris and rotations and put back into their
     * views. Then a premium-state subscription keeps mIsPremiumUser current until onDestroy clears
     * it.
     */
    @Override
    public void onResume() {
        mIsResumed = true;
        super.onResume();

        if (mFrontBitmap != null && mFrontBitmap.isRecycled() && mImageUri != null) {
            mFrontBitmap = SessionHelper.loadBitmap(this, mImageUri, mFrontRotation);
            mPreviewView.setImageBitmap(mFrontBitmap);
        }
        if (mBackBitmap != null && mBackBitmap.isRecycled() && mBackImageUri != null) {
            mBackBitmap = SessionHelper.loadBitmap(this, mBackImageUri, mBackRotation);
            mBackImageView.setImageBitmap(mBackBitmap);
        }

        Disposable premiumDisposable = Injector.openScope(PREMIUM_SCOPE)
                .getInstance(PremiumState.class)
                .observe()
                .subscribeOn(mSchedulerProvider.io())
                .subscribe(status -> mIsPremiumUser = status instanceof PremiumState.Status.Premium);

        mDisposables.add(premiumDisposable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.verbose(EDIT_CONTACT_ACTIVITY, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_IMAGE_URI, mImageUri);
        outState.putParcelable(EXTRA_BACK_IMAGE_URI, mBackImageUri);
        outState.putBoolean(EXTRA_IS_LITE_WARNING_SHOWN, mIsLiteWarningShown);
        outState.putString(EXTRA_CONTACT_ID, mContactId);
        outState.putString(EXTRA_GROUP_NAME, mGroupName);
        outState.putString(EXTRA_MIME_TYPE, mMimeType);
        outState.putString(EXTRA_ITEM_TYPE, mItemType);
        outState.putBoolean(EXTRA_ADD_NOTE, mAddNote);
        outState.putSerializable(EXTRA_STARTED_FROM, mStartedFrom);
        outState.putBoolean(EXTRA_IS_BACK_IMAGE_CHANGE, mIsBackImageChange);
        outState.putInt(EXTRA_WAITING_RESULT, mWaitingResultCount);
        // The editor's current data is saved under the card-bundle key. On recreation restoreState
        // therefore gets the user's edits, not the first recognition result.
        outState.putParcelableArrayList(EXTRA_BUSINESS_CARD_BUNDLES, mEditor.getData());
        outState.putFloat(EXTRA_LAST_RECOGNITION_QUALITY, mQuality);
        outState.putInt(EXTRA_BUSINESS_CARD_FRONT_IMAGE_ROTATION, mFrontRotation);
        outState.putInt(EXTRA_BUSINESS_CARD_BACK_IMAGE_ROTATION, mBackRotation);
        outState.putSerializable(EXTRA_SAVE_MODE, mSaveMode);
        outState.putString(EXTRA_QR_CODE_DATA, mQrCodeData);
    }

    /**
     * Each onStart records a start event, except the first onStart after a recreation, which only
     * resets mIsFirstLaunch to true for later starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mIsFirstLaunch) {
            mAnalytics.trackStart();
        } else {
            mIsFirstLaunch = true;
        }
    }

    /**
     * Finds an Annotation span on the selected text whose key is the Rect class name. Its value is
     * parsed as a flattened Rect marking where the field sits on the card, and the preview
     * highlights that area.
     */
    @Override
    public void onFieldSelected(ContactFieldEditor editor, int start, int end) {
        CharSequence text = editor != null ? editor.getText() : null;
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            Annotation[] spans = spanned.getSpans(start, end, Annotation.class);
            for (Annotation annotation : spans) {
                if (annotation.getKey().equals(Rect.class.getName())) {
                    Rect region = Rect.unflattenFromString(annotation.getValue());
                    if (region != null) {
                        // Make the region a little bit bigger
                        final int dx = (region.width() + 20 - 1) / 20;
                        final int dy = (region.height() + 20 - 1) / 20;
                        region = new Rect(region.left - dx, region.top - dy,
                                region.right + dx,
                                region.bottom + dy);

                        mPreviewView.setImageRect(region);
                        // The first region that parses wins. Spans that fail to parse are logged
                        // and the search moves on.
                        return;
                    } else {
                        Logger.warning(EDIT_CONTACT_ACTIVITY, "Wrong Rect format inside Annotation span");
                    }
                }
            }
        }
    }

    /**
     * Only the new-group dialog is expected. Its trimmed text becomes the name for a create-group
     * task, whose result comes back as GROUP_TASK.
     */
    @Override
    public void onOkDialog(DialogFragment dialogFragment, String text) {
        String tag = dialogFragment.getTag();
        Logger.debug(EDIT_CONTACT_ACTIVITY, "onEditTextDialogOk from " + tag);
        DialogFragmentUtils.dismiss(this, tag, true);
        if (tag.equals(TAG_DIALOG_NEW_GROUP)) {
            GroupTaskProgressActivity.start(this, CreateNewGroupTask.createTaskIntent(text.trim()), GROUP_TASK);
        } else {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
    }

    @Override
    public void onCancelDialog(DialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();
        Logger.debug(EDIT_CONTACT_ACTIVITY, "onEditTextDialogCancel from " + tag);
        // Every known tag is ignored on cancel. Only an unknown tag throws, so any new dialog that
        // reports here needs its tag added to this chain.
        if (TAG_DIALOG_NEW_GROUP.equals(tag)) {
            // ignore
        } else if (TAG_DIALOG_NO_SD_CARD.equals(tag)) {
            // ignore
        } else if (TAG_DIALOG_FEATURE_LITE_WARNING.equals(tag)) {
            // ignore
        } else if (TAG_DELETE_BACK_IMAGE.equals(tag)) {
            // ignore
        } else if (TAG_CAMERA_PERMISSION_DENIED.equals(tag)) {
            // ignore
        } else if (TAG_WRITE_CONTACT_PERMISSION_DENIED.equals(tag)) {
            // ignore
        } else {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
        // ignore
    }

    /**
     * Dispatches list choices by dialog tag: group choice, back-image source and save mode. Any
     * other tag throws.
     */
    @Override
    public void onDialogItemSelected(final DialogFragment dialog, int which, Object data) {
        String tag = dialog.getTag();
        if (tag.equals("DIALOG_SELECT_GROUP")) {
            final GroupsWithCounterTable.GroupItem item = (GroupsWithCounterTable.GroupItem) data;
            // A null id marks the "create new" entry that LoadGroupsTask appends. Choosing it asks
            // for a name; any other group is applied at once.
            if (item.id == null) {
                int title = R.string.dialog_create_new_group;
                EditTextDialogFragment newGroupDialog = EditTextDialogFragment.newInstance(title, null);
                newGroupDialog.show(getFragmentManager(), "DIALOG_NEW_GROUP");

            } else {
                mGroupName = item.title;
                mEditor.setGroup(mGroupName);
            }
        } else if (tag.equals("DIALOG_SELECT_IMAGE_SOURCE")) {
            PhotoSourceOption method = (PhotoSourceOption) data;
            switch (method) {
                case CAMERA:
                    startBackCapture();
                    break;
                case GALLERY:
                    CameraRequest request = new CameraRequest(CameraFacing.BACK, CameraRequest.Origin.EDITOR);
                    Intent intent = BcrGalleryActivity.createIntent(this, request);
                    // A back image from the gallery uses the same request code as the camera, so
                    // both feed the same TAKE_PHOTO_BACK_IMAGE recognition path.
                    startActivityForResult(intent, TAKE_PHOTO_BACK_IMAGE);
                    break;
                default:
                    throw new IllegalStateException("Unknown method: " + method);
            }
        } else if (tag.equals("DIALOG_SELECT_SAVE_MODE")) {
            dispatchSaveMode((SaveMode) data);
        } else {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
    }

    @Override
    public void onTextDialogClosed() {
        mTextDialogOpen = false;
    }

    @Override
    public void onTextDialogOpened() {
        mTextDialogOpen = true;
    }

    /**
     * The mode comes from the stored default in CameraUtils.getDefaultSaveMode. ALWAYS_ASK turns
     * it into the save-mode dialog.
     */
    public void saveContact(boolean newContact) {
        SaveMode saveMode = CameraUtils.getDefaultSaveMode(this);
        dispatchSaveMode(saveMode);
    }

    /**
     * Compares the group from the launch intent with the current one. getStringExtra gives null
     * when the extra is missing, so the intent must carry EXTRA_GROUP_NAME;
     * EditContactIntentBuilder always puts one.
     */
    public final boolean isGroupChanged() {
        return !getIntent().getStringExtra(EXTRA_GROUP_NAME).equals(mGroupName);
    }

    /**
     * Returns false, letting the caller leave, only for an existing contact with no edits and no
     * group change. A new contact always gets the discard dialog, even when empty.
     */
    public boolean showDiscardDialogIfChanged() {
        if (!mEditor.mIsDirty && !isGroupChanged() && mContactId != null) {
            return false;
        }
        Bundle extras = new Bundle();
        showDialog(DIALOG_DISCARD, extras);
        return true;
    }

    /**
     * Builds the launch intent with the required extras and defaults. Each setter overwrites one
     * extra and returns the builder, so calls can be chained before start.
     */
    public static class EditContactIntentBuilder {
        public Intent intent = new Intent(ACTION_EDIT_CONTACT);

        public EditContactIntentBuilder(Context context, Uri imageUri, ArrayList<Bundle> bcrContacts, boolean editExisting) {
            intent.putExtra(EXTRA_IMAGE_URI, imageUri);
            intent.putParcelableArrayListExtra(EXTRA_BUSINESS_CARD_BUNDLES, bcrContacts);
            // Setting the package limits the ACTION_EDIT_CONTACT intent to this app's own
            // components.
            intent.setPackage(context.getPackageName());
            // The group defaults to the "unsorted" string. This also makes sure isGroupChanged
            // finds an EXTRA_GROUP_NAME.
            intent.putExtra(EXTRA_GROUP_NAME, context.getString(R.string.unsorted));
            intent.putExtra(EXTRA_EDIT_EXISTING, editExisting);
            intent.putExtra(EXTRA_STARTED_FROM, ImageSource.STANDALONE);
        }

        public EditContactIntentBuilder setFrontImageRotation(int frontImageRotation) {
            intent.putExtra(EXTRA_BUSINESS_CARD_FRONT_IMAGE_ROTATION, frontImageRotation);
            return this;
        }

        public EditContactIntentBuilder setGroupName(String groupName) {
            intent.putExtra(EXTRA_GROUP_NAME, groupName);
            return this;
        }

        public EditContactIntentBuilder setBackImageUri(Uri backImageUri) {
            intent.putExtra(EXTRA_BACK_IMAGE_URI, backImageUri);
            return this;
        }

        public EditContactIntentBuilder setQrCodeData(String qrCodeData) {
            intent.putExtra(EXTRA_QR_CODE_DATA, qrCodeData);
            return this;
        }

        public EditContactIntentBuilder setStartedFrom(ImageSource startedFrom) {
            intent.putExtra(EXTRA_STARTED_FROM, startedFrom);
            return this;
        }

        public void start(Context context) {
            context.startActivity(intent);
        }

        public EditContactIntentBuilder setQuality(float quality) {
            intent.putExtra(EXTRA_LAST_RECOGNITION_QUALITY, quality);
            return this;
        }

        public EditContactIntentBuilder setMimeAndItemType(String mimeType, String itemType) {
            intent.putExtra(EXTRA_MIME_TYPE, mimeType).putExtra(EXTRA_ITEM_TYPE, itemType);
            return this;
        }

        public EditContactIntentBuilder setContactId(String contactId) {
            intent.putExtra(EXTRA_CONTACT_ID, contactId);
            return this;
        }

        public EditContactIntentBuilder setAddNote(boolean addNote) {
            intent.putExtra(EXTRA_ADD_NOTE, addNote);
            return this;
        }
    }

    /**
     * Loads the groups off the main thread and shows them as a choice list under
     * "DIALOG_SELECT_GROUP". The inner class reads the activity's resources and state.
     */
    private class LoadGroupsTask extends AsyncTask<Void, Void, GroupsWithCounterTable.GroupItem[]> {

        public LoadGroupsTask() {
        }

        @Override
        public GroupsWithCounterTable.GroupItem[] doInBackground(Void... params) {
            try {
                List<GroupsWithCounterTable.GroupItem> groups = DatabaseManager.getInstance().getGroupItems();
                // An extra item with a null id is appended last. It labels the create-new choice
                // that onDialogItemSelected recognizes.
                groups.add(new GroupsWithCounterTable.GroupItem(null, getString(R.string.create_new)));
                return groups.toArray(new GroupsWithCounterTable.GroupItem[groups.size()]);
            } catch (BcrDatabaseException e) {
                Logger.error(EDIT_CONTACT_ACTIVITY, "Failed to load groups", e);
                // A database failure is logged and yields null, and onPostExecute then shows
                // nothing.
                return null;
            }
        }

        @Override
        public void onPostExecute(GroupsWithCounterTable.GroupItem[] result) {
            // The dialog is shown only while the activity is resumed. A list that arrives while
            // paused is dropped, and the user must tap again.
            if (result != null && EditContactActivity.this.mIsResumed) {
                SendMethodDialog.newInstance(EditContactActivity.this, R.string.dialog_move_contact_to, (Object[]) result)
                        .show(EditContactActivity.this.getFragmentManager(), "DIALOG_SELECT_GROUP");
            }
        }

    }

    public final void onPremiumError(Throwable throwable) {
        Logger.error(EDIT_CONTACT_ACTIVITY, throwable.toString());
    }

    /**
     * The premium offer appears only for a non-premium status while creating a contact, not while
     * editing an existing one.
     */
    public final void onPremiumStatus(PremiumState.Status status) {
        if (!(status instanceof PremiumState.Status.Premium) && !mEditExisting) {
            PremiumHelper.showPremiumOffer();
        }
    }

    /**
     * The dialog is dismissed before its checkbox is read, which still works because the view is
     * found on the same Dialog object. A checked box stores the account as default through
     * CameraUtils before the save.
     */
    public void onAccountChosen(DialogInterface dialogInterface, AccountData account) {
        dialogInterface.dismiss();
        // save default account
        Dialog dialog = (Dialog) dialogInterface;
        final CheckBox checkBox = dialog.findViewById(R.id.check_save_choice);
        if (checkBox.isChecked()) {
            CameraUtils.saveDefaultAccount(this, account);
        }
        saveContactWithAccount(mSaveMode, account);
    }

    /**
     * Resolves an account and runs the save for mSaveMode. With no account given, the stored
     * default is used only when the use-default preference is on. Modes that write to the
     * phonebook first need the contacts permissions. The method returns whether an account ended
     * up resolved.
     */
    public boolean saveContactWithAccount(SaveMode saveMode, AccountData account) {
        boolean shouldSaveWithStoredAccount = false;

        if (account == null) {
            shouldSaveWithStoredAccount =
                    PreferenceManager.getDefaultSharedPreferences(this).getBoolean(mUseDefaultAccountKey, false);
            if (shouldSaveWithStoredAccount) {
                account = CameraUtils.getDefaultAccount(this, mDefaultAccountKey);
            }
        }

        // Only these two modes write to the phonebook. When permissions are missing, this call
        // only starts the request, and the save is retried from onRequestPermissionsResult.
        boolean isPhonebookModeEnabled = mSaveMode == SaveMode.CARDHOLDER_AND_CONTACTS || mSaveMode == SaveMode.CARDHOLDER_CONTACTS_AND_SALES_FORCE;
        if (!isPhonebookModeEnabled || checkContactsPermissions()) {
            // check if we want to save contact to phone book
            if (mSaveMode == SaveMode.CARDHOLDER || mSaveMode == SaveMode.CARDHOLDER_AND_SALES_FORCE
                    || mSaveMode == SaveMode.CARDHOLDER_CONTACTS_AND_SALES_FORCE) {
                // The combined mode needs an account. It saves to that account and then to the
                // app's store, or it asks for an account first. CARDHOLDER and
                // CARDHOLDER_AND_SALES_FORCE save at once without an account.
                if (mSaveMode == SaveMode.CARDHOLDER_CONTACTS_AND_SALES_FORCE) {
                    if (account == null) {
                        showDialog(PHONE_CHOICE_MODE_FOR_BUTTON_CLICK);
                        mSelectAccountDialog = true;
                    } else {
                        saveToAccount(account);
                        saveContacts(saveMode);
                        observePremiumState();
                    }
                } else {
                    saveContacts(saveMode);
                    observePremiumState();
                }
            } else {
                // Any other mode needs an account. CARDHOLDER_AND_CONTACTS sends two save
                // requests, so the pending count reaches 2 and the saving dialog closes after both
                // results.
                if (account != null) {
                    saveContacts(saveMode);
                    if (mSaveMode == SaveMode.CARDHOLDER_AND_CONTACTS) {
                        saveToAccount(account);
                    }
                    observePremiumState();
                } else {
                    showDialog(PHONE_CHOICE_MODE_FOR_BUTTON_CLICK);
                    mSelectAccountDialog = true;
                }
            }
        }
        return account != null;
    }

    /**
     * ALWAYS_ASK opens the choice dialog. The four concrete modes go to saveWithMode, and any
     * other value throws.
     */
    public void dispatchSaveMode(SaveMode saveMode) {
        switch (saveMode) {
            case ALWAYS_ASK:
                showSaveModeDialog();
                break;
            case CARDHOLDER_AND_SALES_FORCE:
            case CARDHOLDER:
                saveWithMode(saveMode);
                break;
            case CARDHOLDER_CONTACTS_AND_SALES_FORCE:
            case CARDHOLDER_AND_CONTACTS:
                saveWithMode(saveMode);
                break;
            default:
                throw new IllegalStateException("Unknown mSaveMode: " + saveMode);
        }
    }

    /**
     * The list is copied because the Arrays.asList view has a fixed size and its remove would
     * throw. ALWAYS_ASK is removed so choosing from the dialog cannot loop back to it, and the
     * injected filter decides the rest.
     */
    public final SaveMode[] getSaveModes() {
        List<SaveMode> saveModes = new ArrayList<>(Arrays.asList(SaveMode.values()));
        saveModes.remove(SaveMode.ALWAYS_ASK);
        return saveModeFilter.filterSaveModes(saveModes).toArray(new SaveMode[0]);
    }

    /**
     * The dialog is dismissed only when the count falls to 0. dismissDialog throws
     * IllegalArgumentException for a dialog id never shown through showDialog, and that case is
     * logged.
     */
    public final void decrementWaitingResult() {
        mWaitingResultCount--;

        if (mWaitingResultCount == 0) {
            try {
                dismissDialog(DIALOG_WAITING);
            } catch (IllegalArgumentException e) {
                Logger.error(EDIT_CONTACT_ACTIVITY, "", e);
            }
        }
    }

    /**
     * Storage is checked first. Without storage, an info dialog is shown and the editor stays
     * open. With no field data, a toast is shown and the editor closes.
     */
    public final void saveContacts(SaveMode saveMode) {
        if (!FileUtils.isExternalStorageAvailable()) {
            InfoDialogFragment.newInstance(R.string.dialog_no_sd_card_title, R.string.dialog_no_sd_card_message)
                    .show(getFragmentManager(), "DIALOG_NO_SD_CARD");
            return;
        }
        ArrayList<Bundle> data = mEditor.getData();
        if (data == null || data.isEmpty()) {
            showNoDataToast();
            finish();
            return;
        }
        // show progress dialog
        showSavingDialog();

        Uri backImageUri = null;
        // The back uri stays null when the back image did not change. A removal sends Uri.EMPTY,
        // and a new or rotated image sends its uri.
        if (mIsBackImageChange) {
            backImageUri = mBackImageUri != null ? mBackImageUri : Uri.EMPTY;
        }
        // Modes that include SALES_FORCE get the request code that opens the export screen on
        // success. All others get SAVE_CONTACT.
        int requestCode = saveMode == SaveMode.CARDHOLDER_AND_SALES_FORCE ||
                saveMode == SaveMode.CARDHOLDER_CONTACTS_AND_SALES_FORCE
                ? SAVE_CONTACT_FOR_QR_CODE_SF : SAVE_CONTACT;
        SaveContactService.start(this, data, mContactId,
                mGroupName, mImageUri, backImageUri, null, requestCode, saveMode.getCode(), mFrontRotation,
                mBackRotation);
    }

    /**
     * Sends the field data to SaveContactService for the chosen account. The request code depends
     * on mSaveMode, not on a parameter: the combined mode's result is dropped, while
     * CARDHOLDER_AND_CONTACTS's result goes through handleResultCode.
     */
    public final void saveToAccount(AccountData account) {
        ArrayList<Bundle> data = mEditor.getData();
        if (data == null || data.isEmpty()) {
            showNoDataToast();
            finish();
            return;
        }

        int requestCode = mSaveMode == SaveMode.CARDHOLDER_CONTACTS_AND_SALES_FORCE ?
                SAVE_TO_ACCOUNT_SF : SAVE_CONTACT_FOR_QR_CODE;
        showSavingDialog();
        SaveContactService.startWithAccount(this, data, account, null, requestCode, mFrontRotation,
                mBackRotation);
    }

    public final void saveWithMode(SaveMode saveMode) {
        // The mode is stored first, because saveContactWithAccount and the permission and dialog
        // callbacks it may trigger read mSaveMode.
        mSaveMode = saveMode;
        saveContactWithAccount(saveMode, null);
    }

}
