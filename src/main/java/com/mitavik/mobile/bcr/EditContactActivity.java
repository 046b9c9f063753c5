/*
 * Hosts a contact editor filled from card-data bundles passed in the launching Intent, with a
 * preview of the card image that zooms to the text line of the selected field, and saves the
 * result through SaveContactService. onCreate reads extras or saved state in initialize, builds
 * the action bar and views, then fills the editor. Saving runs doSave, then dispatchSaveToContacts
 * (which resolves an account, asking the user when needed), then one or two service starts; each
 * start shows progress dialog 4 and raises _waitingResultCount. onActivityResult counts results
 * back down and finishes at zero. Group changes go through LoadGroupsTask, a select dialog and,
 * for a new group, a progress activity whose result arrives with request code 3.
 */
package com.mitavik.mobile.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.support.v4.app.NavUtils;
import android.text.Annotation;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.Toast;

import com.mitavik.mobile.bcr.accounts.AccountAdapter;
import com.mitavik.mobile.bcr.accounts.AccountData;
import com.mitavik.mobile.bcr.contacts.DataConverter;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.contentprovider.GroupsWithCounterTable.GroupItem;
import com.mitavik.mobile.bcr.enums.SaveMode;
import com.mitavik.mobile.bcr.licensing.FeatureLimiter;
import com.mitavik.mobile.bcr.licensing.FreeSavesManager;
import com.mitavik.mobile.bcr.licensing.LicenseUtils;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.sync.SyncService;
import com.mitavik.mobile.bcr.tasks.CreateNewGroupTask;
import com.mitavik.mobile.bcr.tasks.GroupTaskProgressActivity;
import com.mitavik.mobile.bcr.tasks.GroupTaskResult;
import com.mitavik.mobile.bcr.ui.dialog.EditTextDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.InfoDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.SelectDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.SelectDialogFragment.SelectDialogFragmentListener;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnEditDialogListener;
import com.mitavik.mobile.bcr.ui.widget.ContactEditor;
import com.mitavik.mobile.bcr.ui.widget.ContactFieldEditor;
import com.mitavik.mobile.bcr.ui.widget.PartialImageView;
import com.mitavik.mobile.bcr.utils.DialogFragmentUtils;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.bcr.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the listener interfaces so that the save-mode and group dialogs, the new-group name
 * dialog and field-selection changes in the editor all report back to this activity.
 */
public class EditContactActivity extends BCRCheckInitializedActivity implements //
        FeatureLimiter.Limitable, //
        SelectDialogFragmentListener, //
        OnEditDialogListener, //
        ContactEditor.FieldSelectionListener {

    /**
     * Shows the card bitmap; onSelectionChange narrows it to the padded rectangle of the selected
     * text line.
     */
    private PartialImageView _preview;
    private ContactEditor _editor;

    /**
     * Preference keys read from string resources in loadKeys; dispatchSaveToContacts uses them to
     * look up the default account.
     */
    private String _useDefaultAccountKey;
    private String _defaultAccountKey;

    /**
     * True while account dialog 2 is open. It stops onActivityResult from finishing when the
     * pending count reaches zero. Every exit from that dialog clears it.
     */
    private boolean _isAccountDialogShowning = false;
    /**
     * Written to the saved state and restored by initialize, so it survives recreation.
     */
    private boolean _isLiteWarningShown = false;

    /**
     * Created on first use and then reused, so repeated "no data" messages show one toast rather
     * than stacking new ones.
     */
    private Toast _noDataToast;
    /**
     * Number of SaveContactService requests whose result has not yet come back. The save methods
     * raise it and onActivityResult lowers it for request codes 1 and 2. It is kept in the saved
     * state so a recreated activity still waits for requests already sent.
     */
    private int _waitingResultCount;

    /**
     * Starts editing a newly scanned card. There is no contact id, so the Save button is shown.
     * The group is the default group name, and the rotation is passed on so the image is turned
     * the same way.
     */
    public static void start(Context callingContext, //
            Uri imageUri, //
            ArrayList<Bundle> bundleList, int rotation) {

        // setPackage limits delivery of the custom action to this app's own components.
        Intent intent = new Intent("com.mitavik.mobile.bcr.EDIT_CONTACT") //
                .putExtra("com.mitavik.mobile.bcr.IMAGE_URI", imageUri) //
                .putExtra("com.mitavik.mobile.bcr.GROUP_NAME", callingContext.getString(R.string.default_group_name))//
                .putParcelableArrayListExtra("com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES", bundleList)//
                .putExtra("com.mitavik.mobile.bcr.KEY_BUSINESS_CARD_ROTATION", rotation)//
                .setPackage(callingContext.getPackageName());
        callingContext.startActivity(intent);
    }

    /**
     * Opens an existing contact for editing. No rotation extra is put, so initialize falls back to
     * rotation 0.
     */
    public static void start(Context callingContext, //
            Uri imageUri, //
            ArrayList<Bundle> bundleList, //
            String contactId, String groupName) {

        Intent intent = new Intent("com.mitavik.mobile.bcr.EDIT_CONTACT") //
                .putExtra("com.mitavik.mobile.bcr.IMAGE_URI", imageUri) //
                .putExtra("com.mitavik.mobile.bcr.CONTACT_ID", contactId) //
                .putExtra("com.mitavik.mobile.bcr.GROUP_NAME", groupName)//
                .putParcelableArrayListExtra("com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES", bundleList)//
                .setPackage(callingContext.getPackageName());
        callingContext.startActivity(intent);
    }

    /**
     * Same as the contact-editing start, but also asks the editor to add a note or focus the field
     * given by mimeType and itemType once the screen is built.
     */
    public static void start(Context callingContext, //
            Uri imageUri, //
            ArrayList<Bundle> bundleList, //
            String contactId, String groupName, //
            String mimeType, String itemType, boolean addNote) {

        Intent intent = new Intent("com.mitavik.mobile.bcr.EDIT_CONTACT") //
                .putExtra("com.mitavik.mobile.bcr.IMAGE_URI", imageUri)//
                .putExtra("com.mitavik.mobile.bcr.CONTACT_ID", contactId)//
                .putExtra("com.mitavik.mobile.bcr.GROUP_NAME", groupName)//
                .putExtra("com.mitavik.mobile.bcr.MIME_TYPE", mimeType)//
                .putExtra("com.mitavik.mobile.bcr.ITEM_TYPE", itemType)//
                .putExtra("com.mitavik.mobile.bcr.ADD_NOTE", addNote)//
                .putParcelableArrayListExtra("com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES", bundleList)//
                .setPackage(callingContext.getPackageName());
        callingContext.startActivity(intent);
    }

    // <editor-fold defaultstate="collapsed" desc=" Lifecycle ">
    private ArrayList<Bundle> _bundleList;
    /**
     * Rotated copy of the image at _imageUri. It stays null if loading failed, and onResume
     * reloads it if it has been recycled.
     */
    private Bitmap _bitmap;
    private Uri _imageUri;

    private int _rotation;

    /**
     * Null means a new card. In that case Save is shown instead of Done, leaving always asks for
     * confirmation, and removing all entries closes the screen.
     */
    private String _contactId;
    /**
     * Currently chosen group. groupHasChanged compares it with the launch value, and the
     * card-holder save sends it along.
     */
    private String _groupName;
    private String _mimeType;
    private String _itemType;
    private boolean _addNote;

    // ***********************************************************************************************
    // Activity
    // ***********************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.v("EditContactActivity", "onCreate()");
        super.onCreate(savedInstanceState);

        // initialize fails only on a first launch without card data. The activity finishes before
        // any layout is set, so the view fields stay null; finish and onDestroy check or tolerate
        // that.
        if (!initialize(savedInstanceState)) {
            finish();
            return;
        }
        LicenseUtils.limitObjectFeatures(this);
        // The preference keys must be loaded before any save path reads them.
        loadKeys();
        setContentView(R.layout.edit_contact_activity);
        setupActionbar();

        setupViews();
        // Fills the editor only on first creation; on recreation loadData does nothing.
        loadData(savedInstanceState);

        _editor.setFieldSelectionListener(this);
        _editor.requestFocus();
        // Adding a note wins over focusing a field. Focusing needs both the MIME type and the item
        // type to be non-empty.
        if (_addNote) {
            _editor.addNote();
        } else if (!TextUtils.isEmpty(_mimeType) && !TextUtils.isEmpty(_itemType)) {
            _editor.setFocus(_mimeType, _itemType);
        }
    }

    private void setupActionbar() {
        // Replaces the standard action bar with a custom view holding cancel, save and done
        // buttons, wired according to whether a contact is being edited.
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setCustomView(R.layout.actionbar_cancel_save_done);
        getActionBar().setDisplayShowCustomEnabled(true);
        View customView = getActionBar().getCustomView();
        View cancelActionButton = customView.findViewById(R.id.button_cancel);
        cancelActionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // dispatchDiscard returns true when it opened the confirmation dialog, so the
                // screen closes directly only when there is nothing to lose.
                if (!dispatchDiscard()) {
                    finish();
                }
            }
        });

        View saveActionButton = customView.findViewById(R.id.button_save);
        View doneActionButton = customView.findViewById(R.id.button_done);

        // An existing contact gets Done. Done closes without saving when neither the fields nor
        // the group changed; otherwise it saves.
        if (_contactId != null) {
            saveActionButton.setVisibility(View.GONE);
            doneActionButton.setVisibility(View.VISIBLE);
            doneActionButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!_editor._isDirty && !groupHasChanged()) {
                        finish();
                    } else {
                        dispatchSaveClick(false);
                    }
                }
            });
        } else {
            doneActionButton.setVisibility(View.GONE);
            saveActionButton.setVisibility(View.VISIBLE);
            // A new card always goes through a save when Save is tapped.
            saveActionButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dispatchSaveClick(true);
                }
            });
        }
    }

    /**
     * Takes the save mode from preferences; doSave either uses it directly or asks the user when
     * it is ALWAYS_ASK.
     */
    protected void dispatchSaveClick(boolean isCheckShowLiteWarningDialog) {
        doSave(PreferenceUtils.getSaveMode(EditContactActivity.this));
    }

    /**
     * Convenient method to identify whether user changed the group for businessCards.
     */
    private boolean groupHasChanged() {
        // getIntent keeps the launch Intent even after recreation, so this always compares against
        // the original group. For example, launched with group A and later set to B, it returns
        // true.
        return !getIntent().getStringExtra("com.mitavik.mobile.bcr.GROUP_NAME").equals(_groupName);
    }

    @Override
    public void finish() {
        // Hides the keyboard while the editor view is still attached, and clears the shared image
        // context before the activity goes away.
        ViewUtils.hideKeyboard(_editor);
        ImageTransferContext.cleanup();
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.v("EditContactActivity", "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.mitavik.mobile.bcr.IMAGE_URI", _imageUri);
        outState.putBoolean("com.mitavik.mobile.bcr.IS_LITE_WARNING_SHOWN", _isLiteWarningShown);
        outState.putString("com.mitavik.mobile.bcr.CONTACT_ID", _contactId);
        outState.putString("com.mitavik.mobile.bcr.GROUP_NAME", _groupName);
        outState.putString("com.mitavik.mobile.bcr.MIME_TYPE", _mimeType);
        outState.putString("com.mitavik.mobile.bcr.ITEM_TYPE", _itemType);
        outState.putBoolean("com.mitavik.mobile.bcr.ADD_NOTE", _addNote);
        outState.putInt("com.mitavik.mobile.bcr.KEY_WAITING_RESULT", _waitingResultCount);
        // Stores the editor's current data, not the launch data, so edits survive recreation and
        // come back into _bundleList.
        outState.putParcelableArrayList("com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES", _editor.getData());
        outState.putInt("com.mitavik.mobile.bcr.KEY_BUSINESS_CARD_ROTATION", _rotation);
        // May be null if no concrete save mode has been chosen yet.
        outState.putSerializable("com.mitavik.mobile.bcr.SAVE_MODE", saveMode);
    }

    /**
     * True only between onResume and onPause. LoadGroupsTask checks it so it never shows a
     * fragment dialog while the activity is paused.
     */
    private boolean _isAfterResume = false;

    @Override
    protected void onPause() {
        _isAfterResume = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        _isAfterResume = true;
        super.onResume();
        // The image context may recycle the bitmap while the activity is in the background. It is
        // reloaded from the same URI and rotation and set on the preview again.
        if (_bitmap != null && _bitmap.isRecycled() && _imageUri != null) {
            // Bitmap has been recycled meanwhile. Restore it.
            _bitmap = ImageTransferContext.getRotateImage(_imageUri, _rotation);
            _preview.setImageBitmap(_bitmap);
        }
    }

    private boolean initialize(Bundle savedInstanceState) {
        // A null savedInstanceState means a fresh launch, so values come from the Intent extras;
        // otherwise they come from the saved bundle, which also restores saveMode and the
        // pending-result count.
        final boolean firstTime = savedInstanceState == null;

        if (firstTime) {
            Intent intent = getIntent();
            _isLiteWarningShown = false;
            _imageUri = intent.getParcelableExtra("com.mitavik.mobile.bcr.IMAGE_URI");
            _bundleList = intent.getParcelableArrayListExtra("com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES");
            _rotation = intent.getIntExtra("com.mitavik.mobile.bcr.KEY_BUSINESS_CARD_ROTATION", 0);
            _contactId = intent.getStringExtra("com.mitavik.mobile.bcr.CONTACT_ID");
            _groupName = intent.getStringExtra("com.mitavik.mobile.bcr.GROUP_NAME");
            _mimeType = intent.getStringExtra("com.mitavik.mobile.bcr.MIME_TYPE");
            _itemType = intent.getStringExtra("com.mitavik.mobile.bcr.ITEM_TYPE");
            _addNote = intent.getBooleanExtra("com.mitavik.mobile.bcr.ADD_NOTE", false);
        } else {
            _isLiteWarningShown = savedInstanceState.getBoolean("com.mitavik.mobile.bcr.IS_LITE_WARNING_SHOWN");
            _imageUri = savedInstanceState.getParcelable("com.mitavik.mobile.bcr.IMAGE_URI");
            _bundleList = savedInstanceState.getParcelableArrayList("com.mitavik.mobile.bcr.BUSINESS_CARD_BUNDLES");
            _rotation = savedInstanceState.getInt("com.mitavik.mobile.bcr.KEY_BUSINESS_CARD_ROTATION", 0);
            _contactId = savedInstanceState.getString("com.mitavik.mobile.bcr.CONTACT_ID");
            _groupName = savedInstanceState.getString("com.mitavik.mobile.bcr.GROUP_NAME");
            _mimeType = savedInstanceState.getString("com.mitavik.mobile.bcr.MIME_TYPE");
            _itemType = savedInstanceState.getString("com.mitavik.mobile.bcr.ITEM_TYPE");
            _addNote = savedInstanceState.getBoolean("com.mitavik.mobile.bcr.ADD_NOTE", false);
            saveMode = (SaveMode) savedInstanceState.getSerializable("com.mitavik.mobile.bcr.SAVE_MODE");
            _waitingResultCount = savedInstanceState.getInt("com.mitavik.mobile.bcr.KEY_WAITING_RESULT");
        }

        // A failed image load is only logged; _bitmap stays null and setupViews hides the preview.
        try {
            if (_imageUri != null) {
                _bitmap = ImageTransferContext.getRotateImage(_imageUri, _rotation);
            }
        } catch (Throwable th) {
            Logger.w("EditContactActivity", "Failed to load image", th);
        }

        // After recreation this always succeeds. On a first launch it needs at least one bundle:
        // an empty or missing list returns false and onCreate finishes.
        return !firstTime || (_bundleList != null && !_bundleList.isEmpty());
    }

    private void loadKeys() {
        _useDefaultAccountKey = getString(R.string.pref_key_use_default_account);
        _defaultAccountKey = getString(R.string.pref_key_default_account);
    }

    private void setupViews() {
        _preview = (PartialImageView)findViewById(R.id.preview);
        // The preview is shown only if some bundle carries line rectangles and the bitmap loaded;
        // otherwise there is nothing to zoom to.
        if (!checkRectangles()) {
            _preview.setVisibility(View.GONE);
        } else {
            if (_bitmap == null) {
                _preview.setVisibility(View.GONE);
            } else {
                _preview.setImageBitmap(_bitmap);
                _preview.setImageRect(null);
                _preview.setVisibility(View.VISIBLE);
            }
        }

        _editor = (ContactEditor)findViewById(R.id.editor);
        _editor.setOnRemoveAllEntriesListener(new ContactEditor.OnRemoveAllEntriesListener() {

            @Override
            public void onRemoveAllEntries() {
                // For an existing contact, removing every entry keeps the screen open so the user
                // can still save or discard.
                if (_contactId == null) {
                    finish();
                }
            }
        });
        _editor.setOnSelectGroupButtonListener(new ContactEditor.OnSelectGroupButtonListener() {

            @Override
            public void onSelectGroupButtonClick() {
                // Groups are loaded only when external storage is available; otherwise the same
                // storage dialog as for saving is shown.
                if (FileUtils.isExternalStorageAvailable()) {
                    LoadGroupsTask loadGroupsTask = new LoadGroupsTask();
                    loadGroupsTask.execute();
                } else {
                    DialogFragment newFragment = InfoDialogFragment.newInstance(R.string.dialog_insufficient_external_storage, R.string.error_sd_card_not_available_for_saving);
                    newFragment.show(getFragmentManager(), "DIALOG_NO_SD_CARD");
                }
            }
        });
    }

    /**
     * Stops at the first bundle whose rectangle list is non-empty. An empty _bundleList gives
     * false.
     */
    private boolean checkRectangles() {
        boolean isRects = false;
        for (Bundle bundle : _bundleList) {
            List<Pair<String, String>> rectangleList = DataConverter.bundleToRectangleList(bundle);
            if (rectangleList.size() != 0) {
                isRects = true;
                break;
            }
        }
        return isRects;
    }

    private void loadData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            _editor.setData(_bundleList, _groupName, false);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.v("EditContactActivity", "onDestroy()");
        super.onDestroy();
        if (_editor != null) {
            _editor.setFieldSelectionListener(null);
        }
        if (_preview != null) {
            _preview.setImageBitmap(null);
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" Called when activity result received ">
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 carries a picked web address, 1 and 2 are save results from
        // SaveContactService, and 3 is the new-group task.
        switch (requestCode) {

            case 0:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = new Bundle();
                    // Builds a Website data row using the generic MIME-type and data1 column keys,
                    // with the returned data string as its value, and appends it to the editor.
                    bundle.putString(StructuredName.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                    bundle.putString(StructuredName.DATA1, data.getDataString());
                    _editor.addData(bundle);
                }
                break;

            case 1:
            case 2:
                processResultCode(resultCode);
                // Each returned save lowers the pending count. Only when every started save has
                // answered is the progress dialog closed and the screen finished.
                _waitingResultCount--;
                if (_waitingResultCount == 0) {
                    try {
                        // dismissDialog throws IllegalArgumentException when dialog 4 was never
                        // shown by this instance, for example after recreation; that case is
                        // logged and ignored.
                        dismissDialog(4);
                    } catch (IllegalArgumentException e) {
                        Logger.w("EditContactActivity", e);
                    }
                    // While the account dialog is still open the user may yet save to contacts, so
                    // the screen stays.
                    if (!_isAccountDialogShowning) {
                        finish();
                    }
                }
                break;

            case 3: //
                // A cancelled group task only logs the exception it carried and changes nothing.
                if (resultCode == RESULT_CANCELED) {
                    if (data.hasExtra("com.mitavik.mobile.bcr.EXTRA_EXCEPTION")) {
                        Throwable throwable = (Throwable)data.getSerializableExtra("com.mitavik.mobile.bcr.EXTRA_EXCEPTION");
                        Logger.w("EditContactActivity", "", throwable);
                    }
                    break;
                }

                String action = data.getStringExtra("com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_ACTION");
                GroupTaskResult groupTaskResult = (GroupTaskResult)data.getSerializableExtra("com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_RESULT");

                if (action.equals("com.mitavik.mobile.bcr.action.ACTION_CREATE_NEW_GROUP")) {
                    dispatchCreateNewGroupTaskFinished(groupTaskResult);
                } else {
                    Logger.w("EditContactActivity", new IllegalStateException("unknown action: " + action));
                }
                // Sync is started after every non-cancelled group task result, whether or not the
                // action was recognised.
                SyncService.start(this);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void dispatchCreateNewGroupTaskFinished(GroupTaskResult groupTaskResult) {
        // On failure the task's message resource is shown as a toast; on success the new group
        // becomes the current one in the field and in the editor.
        if (!groupTaskResult.taskCompleted) {
            Toast.makeText(this, groupTaskResult.messageResourceId, Toast.LENGTH_SHORT).show();
        } else {
            _groupName = groupTaskResult.groupName;
            _editor.setGroup(_groupName);
        }
    }

    private void processResultCode(int resultCode) {
        // Result code 2 reports an update and 1 reports a new save; any other code is logged as
        // unknown.
        if (resultCode == 2) {
            ServiceHelper.showToast(this, R.string.toast_contact_updated, Toast.LENGTH_SHORT);
        } else if (resultCode == 1) {
            ServiceHelper.showToast(this, R.string.toast_contact_saved, Toast.LENGTH_SHORT);
        } else {
            Logger.w("EditContactActivity", "", new IllegalArgumentException("Unknown result code: " + resultCode));
        }
    }

    @Override
    public void onBackPressed() {
        if (!dispatchDiscard()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelectionChange(ContactFieldEditor fieldView, int selectionStart, int selectionEnd) {
        CharSequence text = fieldView != null ? fieldView.getText() : null;
        if (text instanceof Spanned) {
            Spanned spannedText = (Spanned)text;
            final Object[] spans = spannedText.getSpans(selectionStart, selectionEnd, Annotation.class);
            for (Object o : spans) {
                Annotation annotation = (Annotation)o;
                if (annotation.getKey().equals(Rect.class.getName())) {
                    Rect lineRect = Rect.unflattenFromString(annotation.getValue());
                    if (lineRect != null) {
                        final int FIELD_PADDING_COMPENSATION = 20;
                        int hPadding = (lineRect.width() + FIELD_PADDING_COMPENSATION - 1) / FIELD_PADDING_COMPENSATION;
                        int vPadding = (lineRect.height() + FIELD_PADDING_COMPENSATION - 1) / FIELD_PADDING_COMPENSATION;
                        Rect paddedRect = new Rect( //
                                lineRect.left - hPadding, //
                                lineRect.top - vPadding, //
                                lineRect.right + hPadding, //
                                lineRect.bottom + vPadding);
                        _preview.setImageRect(paddedRect);
                        break;
                    } else {
                        Logger.w("EditContactActivity", "Wrong Rect format inside Annotation span");
                    }
                }
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Limitable ">
    protected boolean isLimited = false;

    @Override
    public void limitFeatures() {
        isLimited = true;
    }

    @Override
    public void unlimitFeatures() {
        isLimited = false;
    }

    // </editor-fold>

    protected SaveMode saveMode;

    // <editor-fold defaultstate="collapsed" desc=" Save to db & contacts ">
    protected void doSave(SaveMode saveMode) {
        // ALWAYS_ASK opens a dialog. The pick returns through onDialogItemSelected into this
        // method with a concrete mode. Any mode not listed here throws.
        switch (saveMode) {
        case ALWAYS_ASK:
            createSelectSaveModeDialog();
            break;
        case CARDHOLDER_AND_CONTACTS:
        case CARDHOLDER:
            // The field must be set before dispatching, because the account dialog path later
            // re-enters dispatchSaveToContacts and reads it again.
            this.saveMode = saveMode;
            dispatchSaveToContacts(saveMode, null);
            break;
        default:
            throw new IllegalStateException("Unknown saveMode: " + saveMode);
        }
    }

    private void createSelectSaveModeDialog() {
        SaveMode[] dialogModes = getDialogModes();
        DialogFragment dialog = SelectDialogFragment.newInstance(this, R.string.dialog_select_save_mode, dialogModes);
        dialog.show(getFragmentManager(), "DIALOG_SELECT_SAVE_MODE");
    }

    /**
     * @param account specified or null if default account should be used.
     */
    protected boolean dispatchSaveToContacts(SaveMode saveMode, AccountData account) {
        // Without an explicit account, the persisted default is used only when the
        // use-default-account preference is on; otherwise acc stays null.
        AccountData acc = account;
        if (acc == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (sharedPreferences.getBoolean(_useDefaultAccountKey, false)) {
                acc = PreferenceUtils.getPersistedAccount(this, _defaultAccountKey);
            }
        }

        // Card-holder-only saves need no account and proceed at once.
        if (this.saveMode == SaveMode.CARDHOLDER) {
            saveContactToCardHolder(saveMode);
            FreeSavesManager.processFreeSave();
        } else {
            if (acc != null) {
                saveContactToCardHolder(saveMode);
                // With both targets, two service requests are started and the pending count
                // reaches 2, so both results must arrive before the screen closes.
                if (this.saveMode == SaveMode.CARDHOLDER_AND_CONTACTS) {
                    saveContactToContacts(acc);
                }
                FreeSavesManager.processFreeSave();
            } else {
                // No account is known yet, so the user picks one. dispatchAccountDialogClick then
                // calls back here with the chosen account.
                showDialog(2);
                _isAccountDialogShowning = true;
            }
        }

        return acc != null;
    }

    boolean dispatchDiscard() {
        boolean result;
        // A new card always asks before leaving, even when nothing was edited, because leaving
        // would drop the scan unsaved.
        if (_editor._isDirty || groupHasChanged() || _contactId == null) {
            showDialog(3, new Bundle());
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Ids 4 and 2 are built by the single-argument form. Id 3 needs its arguments and is built
        // by the Bundle form below.
        switch (id) {
        case 4:
            dialog = createSavingDialog();
            break;
        case 2:
            dialog = createAccountsDialog();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
        case 3:
            dialog = createDiscardDialog(args);
            break;
        default:
            dialog = super.onCreateDialog(id, args);
            break;
        }
        return dialog;
    }

    private Dialog createSavingDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        String message = getString(R.string.dialog_saving_contacts);
        progressDialog.setMessage(message);
        // Cannot be cancelled by the user; it closes only when onActivityResult dismisses it after
        // the last result.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    private Dialog createAccountsDialog() {
        // The adapter registers itself as a listener while the dialog exists and unregisters on
        // dismiss.
        final AccountAdapter adapter = new AccountAdapter(this);
        AlertDialog dialog = new AlertDialog.Builder(this) //
                .setTitle(R.string.select_account_text) //
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the flag before saving, so a save result that arrives later can
                        // finish the screen.
                        _isAccountDialogShowning = false;
                        dispatchAccountDialogClick(dialog, adapter.getItem(which));
                    }
                }) //
                .setNegativeButton(2131099685, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _isAccountDialogShowning = false;
                    }
                }) //
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        _isAccountDialogShowning = false;
                    }
                }) //
                .setView(getLayoutInflater().inflate(R.layout.account_dialog, null, false)) //
                .create();
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter.unregisterSelfAsListener();
            }
        });
        adapter.registerSelfAsListener();
        return dialog;
    }

    private Dialog createDiscardDialog(Bundle args) {
        int titleResId;
        int messageResId;
        // The wording depends on whether a new scan would be lost or changes to an existing
        // contact would be discarded.
        if (_contactId == null) {
            titleResId = R.string.title_exit_without_saving;
            messageResId = R.string.message_exit_without_saving;
        } else {
            titleResId = R.string.title_discard_unsaved_changes;
            messageResId = R.string.message_discard_unsaved_changes;
        }

        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this) //
                .setTitle(titleResId) //
                .setMessage(messageResId) //
                .setNegativeButton(R.string.stay_here, null);
        // When opened from the home button, discarding navigates up to the parent activity;
        // otherwise it just finishes.
        if (args.getBoolean("com.mitavik.mobile.bcr.KEY_HOME_PRESSED", false)) {
            builder.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NavUtils.navigateUpFromSameTask(EditContactActivity.this);
                }
            });
        } else {
            builder.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }

        dialog = builder.create();
        return dialog;
    }

    protected void dispatchAccountDialogClick(DialogInterface dialog, AccountData account) {
        // The dialog is dismissed first. Its content view is still reachable, so the checkbox can
        // be read afterwards.
        dialog.dismiss();
        CheckBox check = (CheckBox)((Dialog)dialog).findViewById(R.id.check_save_account);
        // A checked box stores this account as the default, so later saves can skip the dialog
        // when the use-default preference is on.
        if (check.isChecked()) {
            PreferenceUtils.setDefaultAccount(this, account);
        }
        dispatchSaveToContacts(saveMode, account);
    }

    private void saveContactToContacts(AccountData account) {
        final ArrayList<Bundle> contactBundles = _editor.getData();
        if (contactBundles != null && !contactBundles.isEmpty()) {

            // Raised before the service starts, so the returned result always finds a matching
            // pending entry.
            _waitingResultCount++;
            showDialog(4);
            ArrayList<Bundle> filteredBundles = filter(contactBundles);
            SaveContactService.start(this, filteredBundles, account, null, 1, _rotation);
        } else {
            // Nothing to save, so the user is told and the screen closes.
            showNoDataToast();
            finish();
        }
    }

    private void saveContactToCardHolder(SaveMode saveMode) {
        // A card-holder save needs external storage. Without it an info dialog is shown and the
        // pending count stays unchanged.
        if (!FileUtils.isExternalStorageAvailable()) {
            DialogFragment newFragment = InfoDialogFragment.newInstance(R.string.dialog_insufficient_external_storage, R.string.error_sd_card_not_available_for_saving);
            newFragment.show(getFragmentManager(), "DIALOG_NO_SD_CARD");
        } else {
            final ArrayList<Bundle> contactBundles = _editor.getData();
            if (contactBundles != null && !contactBundles.isEmpty()) {
                _waitingResultCount++;
                showDialog(4);
                ArrayList<Bundle> filteredBundles = filter(contactBundles);
                // Passes the contact id (null for a new card), the current group, the image URI
                // from the shared image context, the save-mode ordinal plus one and the rotation.
                SaveContactService.start(this, filteredBundles, _contactId, _groupName, ImageTransferContext.getInstance().getSafeImageUri(), //
                        null, //
                        2, saveMode.ordinal() + 1, _rotation);
            } else {
                showNoDataToast();
                finish();
            }
        }
    }

    private ArrayList<Bundle> filter(ArrayList<Bundle> contactBundles) {
        return contactBundles;
    }

    private void showNoDataToast() {
        if (_noDataToast == null) {
            _noDataToast = Toast.makeText(this, R.string.toast_no_contact_information_found, Toast.LENGTH_SHORT);
        }
        _noDataToast.show();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" actionbar ">
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button always shows the discard dialog, flagged so that confirming navigates up
        // instead of finishing.
        boolean result = true;

        Logger.d("EditContactActivity", "onOptionsItemSelected");
        switch (item.getItemId()) {
        case android.R.id.home:
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.mitavik.mobile.bcr.KEY_HOME_PRESSED", true);
            showDialog(3, bundle);
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Dialogs ">
    private SaveMode[] getDialogModes() {
        // All save modes except ALWAYS_ASK, in enum order. Choosing from this list can never lead
        // back to the same dialog.
        SaveMode[] modes = SaveMode.values();
        List<SaveMode> list = new ArrayList<>(Arrays.asList(modes));
        list.remove(SaveMode.ALWAYS_ASK);
        SaveMode[] dialogModes = list.toArray(new SaveMode[list.size()]);
        return dialogModes;
    }

    @Override
    public void onDialogItemSelected(DialogFragment dialogFragment, //
            int selectedItemIndex, Object selectedItem) {

        String tag = dialogFragment.getTag();
        // The dialog tag decides how the selected item is handled; an unknown tag throws.
        if (tag.equals("DIALOG_SELECT_GROUP")) {
            GroupItem selectedGroup = (GroupItem)selectedItem;
            // A null id marks the "create new group" entry that LoadGroupsTask appends, so it
            // opens a name prompt instead of choosing a group.
            if (selectedGroup.id == null) {
                DialogFragment dialog = EditTextDialogFragment.newInstance(R.string.default_create_new_group_name, null);
                dialog.show(getFragmentManager(), "DIALOG_NEW_GROUP");
            } else {
                _groupName = selectedGroup.title;
                _editor.setGroup(_groupName);
            }
        } else if (tag.equals("DIALOG_SELECT_SAVE_MODE")) {
            doSave((SaveMode)selectedItem);
        } else {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
    }

    @Override
    public void onSingleChoiceDialogCancel(DialogFragment dialogFragment) {
        // Do nothing.
    }

    @Override
    public void onOkDialog(DialogFragment dialogFragment, String newValue) {
        String tag = dialogFragment.getTag();
        Logger.d("EditContactActivity", "onEditTextDialogOk from " + tag);

        // The name dialog is dismissed before the task starts. The trimmed name is sent to the
        // group task, whose result comes back as request code 3.
        DialogFragmentUtils.dismiss(this, tag, true);

        if (tag.equals("DIALOG_NEW_GROUP")) {
            Intent taskIntent = CreateNewGroupTask.createTaskIntent(newValue.trim());
            GroupTaskProgressActivity.startForResult(this, taskIntent, 3);
        } else {
            throw new IllegalStateException("Unknown tag: " + tag);
        }

    }

    @Override
    public void onCancelDialog(DialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();
        Logger.d("EditContactActivity", "onEditTextDialogCancel from " + tag);

        // Cancelling a known dialog needs no action; any other tag throws.
        if ( //
        (!tag.equals("DIALOG_NEW_GROUP")) && //
                (!tag.equals("DIALOG_NO_SD_CARD")) && //
                (!tag.equals("DIALOG_FEATURE_LITE_WARNING")) //
            ) {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
    }

    /**
     * Reads the group list off the main thread and appends a "create new group" entry with a null
     * id. A database failure is logged and returns null, and then no dialog appears. The selection
     * dialog is shown on the main thread only while the activity is resumed.
     */
    private class LoadGroupsTask extends AsyncTask<Void, Void, GroupItem[]> {

        @Override
        protected GroupItem[] doInBackground(Void... params) {
            GroupItem[] items = null;
            try {
                List<GroupItem> groupItems = DatabaseManager.getInstance().getGroupItems();

                groupItems.add( //
                        new GroupItem(null, getString(R.string.create_new_group_item)) //
                );

                items = groupItems.toArray(new GroupItem[groupItems.size()]);
            } catch (BcrDatabaseException e) {
                Logger.w("EditContactActivity", "Failed to load groups", e);
            }
            return items;
        }

        @Override
        protected void onPostExecute(GroupItem[] groups) {
            if (groups != null && _isAfterResume) {
                DialogFragment dialog = SelectDialogFragment.newInstance(EditContactActivity.this, R.string.dialog_select_group_title, groups);
                dialog.show(getFragmentManager(), "DIALOG_SELECT_GROUP");
            }
        }
    }

    // </editor-fold>
    // </editor-fold>

}
