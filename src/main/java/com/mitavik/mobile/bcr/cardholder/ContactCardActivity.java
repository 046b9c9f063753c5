/*
 * Shows one stored business-card contact and the actions on it. onCreate reads the contact id from
 * the launching intent and registers a content observer. It then builds six tabbed pages (phone,
 * email, website, address, note, social search) from an empty list and starts a
 * LoadContactDataTask. Static get/set helpers expose the fields to code outside the class. Menu
 * items edit, send, save to device contacts, move to a group or delete the contact, and only work
 * once `editable` is set. Saving checks permissions, picks an account, starts SaveContactService
 * and shows a progress dialog that onActivityResult dismisses for request code 1. Observed changes
 * are debounced into one refresh, and `needsRefresh` defers rebinding until onResume.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.accounts.AccountData;
import com.mitavik.mobile.bcr.cardholder.fragments.AddressFragment;
import com.mitavik.mobile.bcr.cardholder.fragments.EmailFragment;
import com.mitavik.mobile.bcr.cardholder.fragments.NoteFragment;
import com.mitavik.mobile.bcr.cardholder.fragments.PhoneFragment;
import com.mitavik.mobile.bcr.cardholder.fragments.SearchSocialFragment;
import com.mitavik.mobile.bcr.cardholder.fragments.WebsiteFragment;
import com.mitavik.mobile.bcr.contacts.DataConverter;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.contentprovider.GroupsWithCounterTable;
import com.mitavik.mobile.bcr.enums.SendMethod;
import com.mitavik.mobile.bcr.enums.SocialNetwork;
import com.mitavik.mobile.bcr.sevices.SaveContactService;
import com.mitavik.mobile.bcr.tasks.GroupTaskProgressActivity;
import com.mitavik.mobile.bcr.tasks.LoadContactDataTask;
import com.mitavik.mobile.bcr.tasks.PrepareEmailDataTask;
import com.mitavik.mobile.bcr.tasks.PrepareSmsDataTask;
import com.mitavik.mobile.bcr.ui.dialog.AccountChoiceDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.InfoDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.SelectDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelDialogListener;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnCancelProgressDialogListener;
import com.mitavik.mobile.bcr.ui.view.activity.salesforce.SalesforceExportActivity;
import com.mitavik.mobile.bcr.ui.widget.ScrollingTabsView;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.bcr.utils.SearchUriBuilder;
import com.mitavik.mobile.bcr.utils.UriUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import unnamed.AnalyticsTracker;
import unnamed.AuthorityProvider;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import unnamed.CardImagePagerAdapter;
import unnamed.CombinedHandler;
import unnamed.ContactChangeNotifier;
import unnamed.ContactLoadCallback;
import unnamed.ContactRefreshRunnable;
import unnamed.ContactRepository;
import unnamed.ContactsSettings;
import unnamed.ContactsUriProvider;
import unnamed.EditContactActivity;
import unnamed.ExitHelper;
import unnamed.GroupMoveTracker;
import unnamed.Injector;
import unnamed.LiteModeHelper;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.PermissionDialogFactory;
import unnamed.SchedulerProvider;
import unnamed.SendMethodFilter;
import unnamed.ToastHelper;
import unnamed.ViewPagerUtils;

public class ContactCardActivity extends BCRCheckInitializedActivity implements SelectDialogFragment.SelectDialogFragmentListener, CombinedHandler,
        OnCancelProgressDialogListener, PhoneFragment.PhoneFragmentClickListener, EmailFragment.EmailFragmentClickListener,
        WebsiteFragment.WebsiteFragmentClickListener, AddressFragment.AddressFragmentClickListener,
        NoteFragment.NoteFragmentClickListener, SearchSocialFragment.SearchSocialFragmentClickListener,
        AccountChoiceDialogFragment.AccountChoiceDialogFragmentListener, OnCancelDialogListener, LiteModeHelper.Listener, CardImagePagerAdapter.ImageClickListener {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "ContactCardActivity";

    /**
     * Dialog tags are the only way the shared dialog callbacks below (onDialogPositiveClick,
     * onDialogDismissed, onDialogItemSelected) tell which dialog is reporting.
     */
    private static final String DELETE_CONTACT_TAG = "DIALOG_DELETE_CONTACT";
    private static final String SMS_ERROR_TAG = "DIALOG_SMS_ERROR";

    /**
     * Tag of the dialog shown when contact permissions are refused; its positive button opens the
     * app's settings screen.
     */
    private static final String WRITE_CONTACT_PERMISSION_DENIED_TAG = "DIALOG_WRITE_CONTACT_PERMISSION_DENIED";
    /**
     * Tag of the save progress dialog shown by saveContactToAccount; onActivityResult finds it
     * under this tag to dismiss it.
     */
    private static final String SAVING_TAG = "DIALOG_SAVING";

    /**
     * Request code for ChoiceGroupActivity; its result carries the chosen group in the
     * "EXTRA_GROUP_ITEM" extra.
     */
    private static final int REQ_MOVE_TO_GROUP = 2;

    /**
     * Matched in onRequestPermissionsResult to resume saving after the contacts permission prompt.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_CONTACTS = 77;

    public static final int STATE_VIEW = 0;

    public SchedulerProvider schedulerProvider;

    public ContactsSettings deviceInfo;

    public ContactRepository contactRepository;

    public SendMethodFilter sendMethodFilter;

    public AnalyticsTracker analytics;

    /**
     * Set only through setContactUri; passed to the edit screen together with contactData,
     * photoUri and groupName.
     */
    public Uri contactUri;
    public String jobTitle;
    /**
     * Read from the intent in readContactId; after onCreate gets past that check it is non-null
     * and parses as a long.
     */
    public String contactId;

    public String companyName;
    public String contactName;
    /**
     * Until something sets this true, every menu item except Home is consumed by
     * onOptionsItemSelected without any action.
     */
    public boolean editable = false;

    public ViewPager pager;
    public ScrollingPagerAdapter pagerAdapter;

    public TextView nameView;
    public TextView companyNameView;
    public TextView jobTitleView;

    /**
     * True between onResume and onPause; outside code reads it through isResumed.
     */
    public boolean resumed = false;
    /**
     * Set by outside code when the data changed while paused; onResume then rebinds contactData
     * and reloads the images once and clears it.
     */
    public boolean needsRefresh = false;

    /**
     * Volatile because MoveToGroupTask writes it on a background thread while the UI thread reads
     * it when building edit intents.
     */
    public volatile String groupName;

    public ScrollingTabsView tabsView;

    public ViewPager imagePager;

    public CardImagePagerAdapter imageAdapter;
    /**
     * Set by onLiteModeEnabled and cleared by onLiteWarningDismissed; while true, Twitter and
     * LinkedIn searches show a warning instead of opening.
     */
    public boolean liteMode = false;

    public Uri photoUri;

    public ContactObserver contactObserver;

    /**
     * Rows last stored by setContactData, one Bundle per data item. onCreate's first bind passes a
     * separate empty list and does not fill this field.
     */
    public ArrayList<Bundle> contactData;

    /**
     * Deletes the contact off the UI thread, taking the contact id as its only parameter.
     */
    private class DeleteContactTask extends AsyncTask<String, Void, Void> {

        @Override
        public Void doInBackground(String... params) {
            try {
                String contactId = params[0];
                DatabaseManager.getInstance().deleteContact(contactId, true);
                // Listeners are notified only after a successful delete; a database error is just
                // logged.
                ContactChangeNotifier.notifyChanged();
            } catch (BcrDatabaseException e) {
                Logger.error(TAG, "delete task failed", e);
            }
            return null;
        }
    }

    /**
     * Moves the contact to a group off the UI thread; params[0] is the contact id and params[1]
     * the group id.
     */
    private class MoveToGroupTask extends AsyncTask<String, Void, Void> {

        @Override
        public Void doInBackground(String... params) {
            try {
                String contactId = params[0];
                String groupId = params[1];
                DatabaseManager.getInstance().setContactGroup(contactId, groupId);
                // Caches the new group's title so later edit intents carry it.
                groupName = DatabaseManager.getInstance().getGroupTitle(groupId);
            } catch (BcrDatabaseException e) {
                // On a database error, opens WaitingSdcardActivity with this activity's current
                // title.
                WaitingSdcardActivity.launchWithTitle(ContactCardActivity.this, (String) getTitle());
            }
            return null;
        }
    }

    /**
     * Always STATE_VIEW; the field is final and nothing else is ever assigned.
     */
    public final int state = STATE_VIEW;

    /**
     * Disposed in onDestroy.
     */
    public CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Builds a fresh ContactLoadCallback bound to this activity for each load.
     */
    public final LoadContactDataTask.LoadContactDataTaskListener createLoadCallback() {
        return new ContactLoadCallback(this);
    }

    /**
     * The static helpers from here down let outside code read and write this activity's fields;
     * each setter returns the value it stored.
     */
    public static boolean isResumed(ContactCardActivity activity) {
        return activity.resumed;
    }

    public static void setImagesFrom(ContactCardActivity activity, List<Uri> imageUris, boolean liteMode) {
        activity.setImages(imageUris, liteMode);
    }

    /**
     * Replaces the image adapter on every call and re-attaches the page indicator, so the dots
     * follow the new adapter's pages.
     */
    public final void setImages(List<Uri> imageUris, boolean liteMode) {
        boolean isSevenDevise = deviceInfo.isSevenInchDevice();
        imageAdapter = new CardImagePagerAdapter(this, imageUris, isSevenDevise, liteMode);
        imagePager.setAdapter(imageAdapter);
        ((CirclePageIndicator) findViewById(R.id.view_pager_indicator)).setViewPager(imagePager);
    }

    public static TextView getNameView(ContactCardActivity activity) {
        return activity.nameView;
    }

    public static TextView getJobTitleView(ContactCardActivity activity) {
        return activity.jobTitleView;
    }

    public static TextView getCompanyNameView(ContactCardActivity activity) {
        return activity.companyNameView;
    }

    public static String getContactName(ContactCardActivity activity) {
        return activity.contactName;
    }

    public static String getCompanyName(ContactCardActivity activity) {
        return activity.companyName;
    }

    public static String getJobTitle(ContactCardActivity activity) {
        return activity.jobTitle;
    }

    public static void triggerLoadContact(ContactCardActivity activity) {
        activity.loadContact();
    }

    public static ArrayList getContactData(ContactCardActivity activity) {
        return activity.contactData;
    }

    public static void rebindContactData(ContactCardActivity activity, ArrayList data) {
        activity.bindContactData(data);
    }

    public static ArrayList setContactData(ContactCardActivity activity, ArrayList data) {
        activity.contactData = data;
        return data;
    }

    public static String setGroupName(ContactCardActivity activity, String groupName) {
        activity.groupName = groupName;
        return groupName;
    }

    public static Uri getContactUri(ContactCardActivity activity) {
        return activity.contactUri;
    }

    public static Uri getPhotoUri(ContactCardActivity activity) {
        return activity.photoUri;
    }

    public static boolean setNeedsRefresh(ContactCardActivity activity, boolean needsRefresh) {
        activity.needsRefresh = needsRefresh;
        return needsRefresh;
    }

    public static String setContactName(ContactCardActivity activity, String contactName) {
        activity.contactName = contactName;
        return contactName;
    }

    public static String setCompanyName(ContactCardActivity activity, String companyName) {
        activity.companyName = companyName;
        return companyName;
    }

    public static boolean setEditable(ContactCardActivity activity, boolean editable) {
        activity.editable = editable;
        return editable;
    }

    public static String setJobTitle(ContactCardActivity activity, String jobTitle) {
        activity.jobTitle = jobTitle;
        return jobTitle;
    }

    public static Uri setContactUri(ContactCardActivity activity, Uri contactUri) {
        activity.contactUri = contactUri;
        return contactUri;
    }

    public static Uri setPhotoUri(ContactCardActivity activity, Uri photoUri) {
        activity.photoUri = photoUri;
        return photoUri;
    }

    /**
     * Returns true when the app is below API 23, where no runtime check applies, or when READ and
     * WRITE contacts are both granted. Otherwise it requests both and returns false, and saving
     * resumes in onRequestPermissionsResult.
     */
    public final boolean requestContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, PERMISSIONS_REQUEST_WRITE_CONTACTS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Index 0 is READ and 1 is WRITE, matching the request array; both must be granted. A
        // cancelled request delivers empty arrays and fails the length check, so nothing happens.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_CONTACTS && grantResults.length >= 2)
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                saveToContacts();
            else
                PermissionDialogFactory.createDialog(this,
                        R.string.write_contacts_permissions_denied_title,
                        getString(R.string.write_contacts_permissions_denied_message),
                        R.string.write_contacts_permissions_denied_positive,
                        R.string.write_contacts_permissions_denied_negative)
                        .show(getFragmentManager(), WRITE_CONTACT_PERMISSION_DENIED_TAG);
    }

    /**
     * Opens EditContactActivity on the current contact with its data, photo, id and group name;
     * shareContactItem builds the same intent plus a focus type.
     */
    public final void exportContact() {
        final EditContactActivity.EditContactIntentBuilder intentBuilder = new EditContactActivity.EditContactIntentBuilder(this, contactUri, contactData, true);
        intentBuilder.setBackImageUri(photoUri);
        intentBuilder.setContactId(contactId);
        intentBuilder.setGroupName(groupName);
        intentBuilder.start(this);
    }

    /**
     * Puts a one-pixel margin between pages.
     */
    public final void setupPager() {
        pager.setAdapter(pagerAdapter);
        pager.setPageMargin(1);
    }

    /**
     * Creates a new task for every load, because an AsyncTask instance can only be executed once.
     */
    public final void loadContact() {
        new LoadContactDataTask(this, createLoadCallback()).execute(contactId);
    }

    /**
     * SMS is offered only when ExitHelper.canSendSms allows it, every other SendMethod always is,
     * and sendMethodFilter then narrows the list. The dialog tag must match the one
     * onDialogItemSelected checks.
     */
    public final void showSendMethodDialog() {
        List<SendMethod> sendMethods = new ArrayList<>();
        for (SendMethod sendMethod : SendMethod.values()) {
            if (sendMethod.equals(SendMethod.SMS)) {
                if (ExitHelper.canSendSms(this)) {
                    sendMethods.add(sendMethod);
                }
            } else {
                sendMethods.add(sendMethod);
            }
        }

        sendMethods = sendMethodFilter.filter(sendMethods);

        SelectDialogFragment.newInstance(this,
                R.string.dialog_title_send_one,
                sendMethods.toArray(new SendMethod[sendMethods.size()])
        ).show(getFragmentManager(), "DIALOG_SELECT_SEND_METHOD");
    }

    @Override
    public void onDialogItemSelected(DialogFragment dialog, int which, Object item) {
        // Only the send-method dialog reports here; any other tag, or a SendMethod without a case,
        // throws IllegalStateException.
        String tag = dialog.getTag();
        if ("DIALOG_SELECT_SEND_METHOD".equals(tag)) {
            SendMethod sendMethod = (SendMethod) item;
            switch (sendMethod) {
                case SMS:
                    GroupTaskProgressActivity.start(this,
                            PrepareSmsDataTask.createTaskIntent(contactId), -1);
                    break;
                case EMAIL:
                    GroupTaskProgressActivity.start(this,
                            PrepareEmailDataTask.createTaskIntent(new String[]{contactId}), -1);
                    break;
                case SALESFORCE:
                    analytics.trackSalesforceExport("Card");
                    startActivity(SalesforceExportActivity.newIntent(this, contactId));
                    break;
                default:
                    throw new IllegalStateException("Unknown SendMethod: " + sendMethod);
            }
        } else {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
        // Each listed tag needs no action on dismissal; other tags are ignored.
        String tag = dialog.getTag();
        if (DELETE_CONTACT_TAG.equals(tag)) {

        } else if (SMS_ERROR_TAG.equals(tag)) {

        } else if ("DIALOG_LITE_WARNING".equals(tag)) {

        }
    }

    public void enableHomeUp() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The page adapter must be set on the pager before the tabs view binds to it.
     */
    public final void setupViews() {
        setupPager();
        tabsView.setViewPager(pager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent or missing extra means no group was chosen and nothing moves.
        if (requestCode == REQ_MOVE_TO_GROUP) {
            GroupsWithCounterTable.GroupItem choice = data == null ? null : (GroupsWithCounterTable.GroupItem) data
                    .getSerializableExtra("EXTRA_GROUP_ITEM");
            if (choice != null) {
                // The move runs asynchronously; the analytics event below does not wait for it or
                // depend on its success.
                new MoveToGroupTask().execute(contactId, choice.id);
                if (GroupMoveTracker.shouldTrack(this, choice.title)) {
                    analytics.trackMoveToGroup("Card");
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1) {
            if (resultCode == 2)
                ToastHelper.show(this, R.string.toast_contact_save_failed, Toast.LENGTH_SHORT);
            else if (resultCode == 1) {
                // Notifies listeners only on a successful save.
                ContactChangeNotifier.notifyChanged();
                ToastHelper.show(this, R.string.toast_contact_added, Toast.LENGTH_SHORT);
            } else {
                Logger.error(TAG, "", new IllegalArgumentException("Unknown result code: " + resultCode));
            }


            // The saving dialog is dismissed whatever the result code was.
            final DialogFragment callback = (DialogFragment) getFragmentManager().findFragmentByTag(SAVING_TAG);
            callback.dismiss();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Injection comes first so the injected fields exist before any step below uses them.
        Injector.inject(this, Injector.openScope(Injector.ROOT_SCOPE));

        // Without a contact id there is nothing to show, so the activity ends before any view or
        // observer is set up.
        if (!readContactId(savedInstanceState)) {
            finish();
            return;
        }

        setContentView(R.layout.contact_card_view);
        enableHomeUp();

        // Long.parseLong throws NumberFormatException if the id is not numeric.
        Uri uri = ContentUris.withAppendedId(ContactsUriProvider.getContentUri(this), Long.parseLong(contactId));
        contactObserver = new ContactObserver(new Handler());
        // notifyForDescendants is false, so only changes reported on exactly these two URIs reach
        // the observer.
        getContentResolver().registerContentObserver(uri, false, contactObserver);
        getContentResolver().registerContentObserver(AuthorityProvider.getContentUri(this), false, contactObserver);

        findViews();
        // An empty list makes all six tabs exist with no rows, so the pager and tabs can be wired
        // before the load finishes.
        bindContactData(new ArrayList<Bundle>());
        setupViews();
        loadContact();
        try {
            // Marks the contact as opened; onDestroy clears the flag and releases the contact.
            contactRepository.setContactOpened(contactId, true);
        } catch (BcrDatabaseException e) {
            Logger.warn(TAG, "onCreate failed", e);
        }
        // A null saved state means a first creation, which onStart uses to decide whether to track
        // the open.
        freshStart = savedInstanceState == null;
        Injector.inject(this, Injector.openScope(Injector.ROOT_SCOPE));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Removes items added by super before inflating, so the card menu appears exactly once.
        menu.clear();
        getMenuInflater().inflate(R.menu.card, menu);
        return true;
    }

    /**
     * Turns change notifications for the contact into one delayed refresh through its Handler.
     */
    public class ContactObserver extends ContentObserver {

        /**
         * One refresh runnable per observer, so the handler can drop the earlier post and repost
         * the same object.
         */
        public final Runnable refreshRunnable = new ContactRefreshRunnable(ContactCardActivity.this);

        public Handler handler;

        public ContactObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Coalesce bursts of change notifications into one reload
            handler.removeCallbacksAndMessages(null);
            // Each change cancels the pending refresh. For example, changes at 0, 400 and 900 ms
            // give a single refresh at 1900 ms.
            handler.postDelayed(refreshRunnable, 1000L);

        }


    }

    public final void findViews() {

        imagePager = (ViewPager) findViewById(R.id.vp_image_pager);


        View tabsLayout = findViewById(R.id.ScrollingTabsLayout);
        // The cast requires background_tab_host to be a bitmap resource. Tiling in both axes and
        // the alpha from resources make it a repeating, semi-transparent tab background.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.background_tab_host);
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        int alpha = getResources().getInteger(R.integer.tab_host_background_opacity);
        bitmapDrawable.setAlpha(alpha);
        tabsLayout.setBackgroundDrawable(bitmapDrawable);

        tabsView = (ScrollingTabsView) findViewById(R.id.scrollingTabHost);
        pager = (ViewPager) findViewById(R.id.pager);
        nameView = (TextView) findViewById(R.id.contact_name);
        companyNameView = (TextView) findViewById(R.id.contact_organization_company_name);
        jobTitleView = (TextView) findViewById(R.id.contact_organization_job_title);
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy()");
        super.onDestroy();
        // Runs even when onCreate returned early, so subscriptions are always released.
        subscriptions.dispose();

        // A null id means onCreate finished before registering the observer or marking the contact
        // opened, so neither is undone.
        if (contactId == null)
            return;
        // One unregister call removes the observer from both URIs it was registered on.
        getContentResolver().unregisterContentObserver(contactObserver);

        try {
            // Clears the opened flag, then releases the contact, undoing what onCreate set.
            contactRepository.setContactOpened(contactId, false);
            contactRepository.releaseContact(contactId);
        } catch (BcrDatabaseException e) {
            Logger.warn(TAG, "onCreate failed", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(TAG, "onOptionsItemSelected");
        final int id = item.getItemId();
        // Home always goes back; every other item depends on `editable`.
        if (android.R.id.home == id) {
            onBackPressed();
            return true;
        }
        if (!editable) {
            return true;
        }
        if (id == R.id.menu_edit || id == R.id.menu_edit_in_menu) {
            exportContact();
            return true;
        } else if (id == R.id.menu_send || id == R.id.menu_send_in_menu) {
            // Send shows its dialog and then falls through to super's result rather than returning
            // true.
            showSendMethodDialog();
        } else if (id == R.id.menu_save_to_contacts) {
            // saveToContacts always returns true, including when it is only waiting for a
            // permission answer.
            return this.saveToContacts();
        } else if (id == R.id.menu_move_to_group) {
            try {
                // Groups are read synchronously on the UI thread; on a database error it is only
                // logged and no chooser opens.
                List<GroupsWithCounterTable.GroupItem> groups =
                        DatabaseManager.getInstance().getGroupItems();
                ChoiceGroupActivity.start(this, REQ_MOVE_TO_GROUP,
                        groups.toArray(new GroupsWithCounterTable.GroupItem[groups.size()]));
            } catch (BcrDatabaseException e) {
                Logger.warn(TAG, "onOptionsItemSelected failed", e);
            }
            return true;
        } else if (id == R.id.menu_delete) {
            // The deletion itself happens in onDialogPositiveClick once this confirmation is
            // accepted.
            DialogFragment ad = PermissionDialogFactory.createConfirmDialog(
                    this, R.string.dialog_delete, R.string.dialog_delete_contact_message);
            ad.show(getFragmentManager(), DELETE_CONTACT_TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCancelProgressDialog(DialogFragment dialog) {
        // Only the saving dialog is expected here; any other tag throws. For it, a cancel is
        // logged as an error and the save is not stopped.
        String tag = dialog.getTag();
        if (!SAVING_TAG.equals(tag)) {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
        Logger.error(TAG, "onProgressDialogCancel", new IllegalStateException("onProgressDialogCancel called for uncancelable DIALOG_SAVING fragment"));
    }

    @Override
    public void onPause() {
        Logger.info(TAG, "onPause");
        super.onPause();
        // Tells outside code that the UI is not visible, so updates must wait for onResume through
        // needsRefresh.
        resumed = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (needsRefresh) {
            // Cleared before rebinding so the deferred refresh happens once. imageAdapter must
            // already exist whenever needsRefresh is set.
            needsRefresh = false;
            bindContactData(contactData);
            imageAdapter.reload();
        }
        ViewPagerUtils.refresh(pager);
    }

    /**
     * The flow is: permission check, then the default account if the "use default" preference is
     * on and a persisted account exists, then the account-choice dialog. For example, with the
     * preference on but no stored account, the dialog is shown.
     */
    public final boolean saveToContacts() {

        final String keyUseDefaultAccount = getString(R.string.key_use_default_account);
        final String keyDefaultAccount = getString(R.string.key_default_account);

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        boolean permissionsGranted = requestContactsPermission();
        // When permission is missing, the request is pending and nothing more happens here;
        // onRequestPermissionsResult calls this method again after both are granted.
        if (permissionsGranted) {
            boolean useDefaultAccount = sp.getBoolean(keyUseDefaultAccount, false);
            if (useDefaultAccount) {
                final AccountData defaultAccount = PreferenceUtils.getPersistedAccount(this, keyDefaultAccount);
                if (defaultAccount != null) {
                    saveContactToAccount(defaultAccount);
                    return true;
                }
            }

            AccountChoiceDialogFragment.newInstance()
                    .show(getFragmentManager(), "DIALOG_SELECT_ACCOUNT");
        }
        return true;
    }

    /**
     * A failed group lookup is only logged; the save goes on with a null group name.
     */
    public final void saveContactToAccount(AccountData account) {
        String contactGroupName = null;
        try {
            contactGroupName = DatabaseManager.getInstance().getContactGroupName(contactId);
        } catch (BcrDatabaseException e) {
            Logger.warn(TAG, "getContactGroupName failed", e);
        }
        SaveContactService.start(this, this.contactData, account, contactGroupName, 1, 0, 0);
        // Shown after the service starts; onActivityResult for request 1 finds it by SAVING_TAG
        // and dismisses it.
        ProgressDialogFragment.newInstance(this, R.string.dialog_saving, false)
                .show(getFragmentManager(), SAVING_TAG);
    }

    @Override
    public void onAccountDialogItemSelected(String tag, int accountIndex, AccountData account, boolean rememberAccount) {
        // Only the account dialog opened by saveToContacts reports here; any other tag throws.
        if (!"DIALOG_SELECT_ACCOUNT".equals(tag)) {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
        // Remembering stores the account through PreferenceUtils.setDefaultAccount before the save
        // starts.
        if (rememberAccount)
            PreferenceUtils.setDefaultAccount(this, account);
        saveContactToAccount(account);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        String tag = dialog.getTag();
        if (DELETE_CONTACT_TAG.equals(tag)) {
            // finish() only schedules the activity's end; the delete task still runs on its
            // background thread.
            finish();
            new DeleteContactTask().execute(contactId);
        } else if (WRITE_CONTACT_PERMISSION_DENIED_TAG.equals(tag)){
            ExitHelper.openAppSettings(getApplicationContext());
        } else {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracks every onStart except the first one after the activity is recreated from saved
        // state: that one only resets the flag, so later starts are tracked again.
        if (freshStart)
            analytics.trackCardOpened();
        else
            freshStart = true;
    }

    /**
     * Reads only the intent extra and never consults the saved state, so a recreated activity
     * reads the same id from its original intent again.
     */
    private boolean readContactId(Bundle savedState) {
        Intent intent = getIntent();
        contactId = intent.getStringExtra("com.mitavik.mobile.bcr.CONTACT_ID");
        return contactId != null;
    }

    public static void startViewContact(Context context, String contactId) {
        context.startActivity(createViewContactIntent(context, contactId));
    }

    public static Intent createViewContactIntent(Context context, String contactId) {
        // The id is placed both in the data Uri's authority and in the extra that readContactId
        // reads back.
        Uri data = new Uri.Builder().scheme("package").encodedAuthority(contactId).build();
        return new Intent("com.mitavik.mobile.bcr.VIEW_CONTACT")
                .setData(data)
                .putExtra("com.mitavik.mobile.bcr.CONTACT_ID", contactId)
                .setPackage(context.getPackageName());
    }

    public boolean freshStart = true;

    /**
     * Splits the rows by MIME type into one Bundle per tab under "KEY_DATA". For example, two
     * phone rows and one email row give the phone tab two entries, the email tab one, and the
     * other tabs none.
     */
    public final void bindContactData(ArrayList<Bundle> contactData) {
        // A new adapter is built on every bind, so tabs are never added twice.
        pagerAdapter = new ScrollingPagerAdapter(this, pager);
        Bundle phoneData = new Bundle();
        {
            ArrayList<Bundle> filtered = DataConverter.filterBundles(contactData,
                    Phone.CONTENT_ITEM_TYPE);
            phoneData.putParcelableArrayList("KEY_DATA", filtered);
        }

        Bundle emailData = new Bundle();
        {
            ArrayList<Bundle> filtered = DataConverter.filterBundles(contactData,
                    Email.CONTENT_ITEM_TYPE);
            emailData.putParcelableArrayList("KEY_DATA", filtered);
        }

        Bundle websiteData = new Bundle();
        {
            ArrayList<Bundle> filtered = DataConverter.filterBundles(contactData,
                    Website.CONTENT_ITEM_TYPE);
            websiteData.putParcelableArrayList("KEY_DATA", filtered);
        }

        Bundle addressData = new Bundle();
        {
            ArrayList<Bundle> filtered = DataConverter.filterBundles(contactData,
                    StructuredPostal.CONTENT_ITEM_TYPE);
            addressData.putParcelableArrayList("KEY_DATA", filtered);
        }

        Bundle nameData = new Bundle();
        {
            ArrayList<Bundle> filtered = DataConverter.filterBundles(contactData,
                    StructuredName.CONTENT_ITEM_TYPE);
            nameData.putParcelableArrayList("KEY_DATA", filtered);
        }

        Bundle noteData = new Bundle();
        {
            ArrayList<Bundle> filtered = DataConverter.filterBundles(contactData,
                    Note.CONTENT_ITEM_TYPE);
            noteData.putParcelableArrayList("KEY_DATA", filtered);
        }

        // Tab order is fixed: phone, email, website, address, note, then social search, which
        // receives the structured-name rows.
        pagerAdapter.addTab(PhoneFragment.class,
                phoneData, R.drawable.icon_phone);
        pagerAdapter.addTab(EmailFragment.class,
                emailData, R.drawable.icon_email);
        pagerAdapter.addTab(WebsiteFragment.class,
                websiteData, R.drawable.icon_website);
        pagerAdapter.addTab(AddressFragment.class,
                addressData, R.drawable.icon_address);
        pagerAdapter.addTab(NoteFragment.class,
                noteData, R.drawable.icon_notes);
        pagerAdapter.addTab(SearchSocialFragment.class,
                nameData, R.drawable.icon_social);

        // Keeps the tab selected in the tabs view across rebinds.
        pager.setCurrentItem(tabsView.getPosition());
    }

    ///////////////////////////////////////
    // PhoneFragment.PhoneFragmentClickListener
    @Override
    public void OnSmsClick(String name, String phone) {
        if (ExitHelper.canSendSms(this)) {
            // The number is Uri-encoded for the smsto: scheme.
            Uri uri = Uri.parse("smsto:" + Uri.encode(phone));
            // Below KitKat, an ACTION_VIEW intent with the mms-sms type and an "address" extra is
            // used; from KitKat on, ACTION_SENDTO with the smsto: Uri.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.putExtra("address", phone);
                it.setType("vnd.android-dir/mms-sms");
                startActivity(it);
            } else {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(uri);
                startActivity(intent);
            }
        } else {
            // When SMS is unavailable, an error dialog is shown instead; its dismissal needs no
            // action.
            InfoDialogFragment.newInstance(R.string.dialog_title_error, R.string.dialog_message_sms_not_available)
                    .show(getFragmentManager(), SMS_ERROR_TAG);
        }
    }

    @Override
    public void OnNoteClick() {
        // Opens the editor on the note type with an empty item type and the add-note flag set.
        shareContactItem(Note.CONTENT_ITEM_TYPE, "", true);
    }

    @Override
    public void OnEmailClick(String name, String address) {
        Intent send = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to email-capable apps; the address goes in as
        // a one-element EXTRA_EMAIL array.
        send.setType("message/rfc822");
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        startActivity(Intent.createChooser(send, getString(R.string.mail_support_chooser_title)));
    }

    @Override
    public void OnLongClick(String mimeType, String name) {
        // A long press opens the editor focused on the pressed item's MIME type and name, with no
        // add-note flag.
        shareContactItem(mimeType, name, false);
    }

    @Override
    public void OnAddressClick(String title, Uri uri) {
        UriUtils.openUri(this, uri);
    }

    /**
     * Same intent as exportContact, plus the MIME and item type to focus and whether a note should
     * be added.
     */
    public final void shareContactItem(String mimeType, String type, boolean openNotes) {
        final EditContactActivity.EditContactIntentBuilder intentBuilder = new EditContactActivity.EditContactIntentBuilder(this, contactUri, contactData, true);
        intentBuilder.setBackImageUri(photoUri);
        intentBuilder.setContactId(contactId);
        intentBuilder.setGroupName(groupName);
        intentBuilder.setMimeAndItemType(mimeType, type);
        intentBuilder.setAddNote(openNotes);
        intentBuilder.start(this);
    }

    ///////////////////////////////////////
    // PhoneFragment.PhoneFragmentClickListener
    @Override
    public void OnPhoneClick(String name, String phone) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Unlike OnSmsClick, the number is not Uri-encoded before it is parsed.
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    ///////////////////////////////////////
    // SearchSocialFragment.SearchSocialFragmentClickListener
    @Override
    public void OnSearchSocialButtonClick(String name, Pair<String, String> contactValues, SocialNetwork platform) {
        // In lite mode only Twitter and LinkedIn are blocked; other networks still open their
        // search Uri.
        if (liteMode && (platform.equals(SocialNetwork.TWITTER) || platform.equals(SocialNetwork.LINKED_IN))) {
            InfoDialogFragment.newInstance(R.string.dialog_title_limited_feature,
                    R.string.dialog_message_limited_feature)
                    .show(getFragmentManager(), "DIALOG_LITE_WARNING");
            analytics.trackLimitedFeature();
        } else
            UriUtils.openUri(this, SearchUriBuilder.buildSocialUri(this, platform, contactValues));
    }

    @Override
    public void onCancelDialog(DialogFragment dialog) {

    }

    @Override
    public void onSingleChoiceDialogCancel(DialogFragment dialog) {

    }

    @Override
    public void OnWebsiteClick(String name, String value) {
        if (!value.startsWith("http://") && !value.startsWith("https://")) {
            value = "http://" + value;
        }
        Uri uri = Uri.parse(value);
        UriUtils.openUri(this, uri);
    }

    @Override
    public void onImageClicked(Uri uri) {
        // Any failure to open the full-screen image is logged rather than allowed to crash the
        // card.
        try {
            CardImageDemoActivity.start(this, uri);
        } catch (Exception e) {
            Logger.error(TAG, "Failed to demonstrate image in fullscreen", e);
        }
    }

    @Override
    public void onLiteModeEnabled() {
        liteMode = true;
    }

    @Override
    public void onLiteWarningDismissed() {
        // Reloads only if lite mode was on, then clears the flag, so a second dismissal does not
        // reload again.
        if (liteMode)
            loadContact();
        liteMode = false;
    }
}
