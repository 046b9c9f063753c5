/*
 * Shows the user's stored contact cards as a multi-select list, filtered by a navigation group, a
 * sort mode and the search text, with sync status and camera entry points above it. Startup reads
 * the group and sort mode from preferences in restoreState and builds the views in initViews.
 * ReloadTask then builds the group list on a worker thread and restarts loader 0. onLoadFinished
 * swaps the cursor and re-checks rows saved before recreation. Checked rows drive a
 * SelectionCallback action mode for export, move, delete, send, edit and save-to-contacts. Dialog
 * callbacks are routed by fragment tag and activity results by request code. Subclasses supply the
 * ActionHandler for sync, the empty-state rendering, the swipe-refresh reaction and
 * reloadContacts.
 */
package unnamed;
import com.mitavik.mobile.bcr.log.Logger;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.accounts.AccountData;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.ContactsTable;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.contentprovider.GroupsTable;
import com.mitavik.mobile.bcr.contentprovider.GroupsWithCounterTable;
import com.mitavik.mobile.bcr.enums.SendMethod;
import com.mitavik.mobile.bcr.enums.SortMode;
import com.mitavik.mobile.bcr.rate.RateUsDialogWrapper;
import com.mitavik.mobile.bcr.rate.RateUsManager;
import com.mitavik.mobile.bcr.sync.AuthData;
import com.mitavik.mobile.bcr.ui.ListViewHelper;
import com.mitavik.mobile.bcr.ui.dialog.AccountChoiceDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.InfoDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.SelectDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.SingleChoiceDialogFragment;
import com.mitavik.mobile.bcr.utils.DialogFragmentUtils;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.bcr.cardholder.ChoiceGroupActivity;
import com.mitavik.mobile.bcr.cardholder.ContactCardActivity;
import com.mitavik.mobile.bcr.cardholder.CustomContactsActivity;
import com.mitavik.mobile.bcr.cardholder.EditGroupsActivity;
import com.mitavik.mobile.bcr.cardholder.WaitingSdcardActivity;
import com.mitavik.mobile.bcr.tasks.DeleteContactsTask;
import com.mitavik.mobile.bcr.tasks.GroupTaskProgressActivity;
import com.mitavik.mobile.bcr.tasks.LoadContactDataTask;
import com.mitavik.mobile.bcr.tasks.MoveContactsTask;
import com.mitavik.mobile.bcr.tasks.PrepareEmailDataTask;
import com.mitavik.mobile.bcr.tasks.PrepareSmsDataTask;
import com.mitavik.mobile.bcr.ui.activity.GdprDialogWrapperActivity;
import com.mitavik.mobile.bcr.ui.activity.OpenSystemCameraActivity;
import com.mitavik.mobile.bcr.ui.activity.SaveContactsProgressActivity;
import com.mitavik.mobile.bcr.ui.activity.CameraActivity;
import com.mitavik.mobile.bcr.ui.view.activity.gallery.BcrGalleryActivity;
import com.mitavik.mobile.bcr.ui.view.activity.salesforce.SalesforceExportActivity;
import com.mitavik.mobile.bcr.vcard.VCardExportActivity;
import com.mitavik.mobile.bcr.vcard.VCardImportActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Abstract, so a concrete subclass must implement updateEmptyState, onRefreshRequested,
 * getActionHandler and reloadContacts. The many listener interfaces all call back into the shared
 * fields below.
 */
public abstract class BaseContactsActivity extends BaseActivity2 implements
    ContactsAdapter.ContactsAdapterListener, ActionBar.OnNavigationListener,
    LoaderManager.LoaderCallbacks<Cursor>, CombinedHandler,
    AccountChoiceDialogFragment.AccountChoiceDialogFragmentListener, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, SyncListener {

  private static final String TAG = "ContactsActivity";
  /**
   * Bundle key for an int array of checked list positions. onSaveInstanceState writes it, and both
   * onRestoreInstanceState and the first onLoadFinished (through savedState) read it back.
   */
  private static final String STATE_CHECKED_ITEMS = "com.mitavik.mobile.bcr.CHECKED_ITEMS";

  /**
   * The three keys of the loader argument bundle built by ReloadTask, onNavigationItemSelected,
   * the sort dialog and reloadWithSearch, and read in onCreateLoader.
   */
  private static final String KEY_SELECTED_GROUP_ID = "com.mitavik.mobile.bcr.KEY_GROUP_ID";
  private static final String KEY_SORT_MODE = "com.mitavik.mobile.bcr.KEY_SORT_MODE";
  private static final String KEY_SEARCH_PATTERN = "com.mitavik.mobile.bcr.KEY_SEARCH_PATTERN";

  /**
   * When a REQUEST_GROUP_TASK result carries this extra with a Throwable, onActivityResult logs it
   * and skips reloadContacts.
   */
  private static final String EXTRA_EXCEPTION = "com.mitavik.mobile.bcr.EXTRA_EXCEPTION";
  /**
   * Serializable GroupItem returned under REQUEST_MOVE_TO_GROUP; its absence means the move was
   * cancelled.
   */
  private static final String EXTRA_GROUP_ITEM = "EXTRA_GROUP_ITEM";

  /**
   * Custom actions consumed by handleIntentActions; startWithAction is one way to send them.
   */
  private static final String OPEN_CAMERA_ACTION = "com.mitavik.mobile.bcr.intent.action.OPEN_CAMERA";
  private static final String EDIT_GROUPS_ACTION = "com.mitavik.mobile.bcr.intent.action.EDIT_GROUPS";

  /**
   * Id of the synthetic "All contacts" entry that setupActionBar puts at position 0. It is the
   * default for selectedGroupId, and the loader receives it as a null group id.
   */
  private static final String ALL_GROUPS_ID = "-1";

  /**
   * Fragment tags; the dialog callbacks below tell dialogs apart only by these strings.
   */
  private static final String DIALOG_SELECT_SEND_METHOD = "DIALOG_SELECT_SEND_METHOD";
  private static final String DIALOG_SELECT_SORT_METHOD = "DIALOG_SELECT_SORT_METHOD";
  private static final String DIALOG_SELECT_ACCOUNT = "DIALOG_SELECT_ACCOUNT";
  private static final String DIALOG_DELETE_CONTACTS = "DIALOG_DELETE_CONTACTS";
  private static final String DIALOG_CONFIRM_STOP_SYNC = "DIALOG_CONFIRM_STOP_SYNC";
  private static final String DIALOG_CAMERA_PERMISSION_DENIED = "DIALOG_CAMERA_PERMISSION_DENIED";
  private static final String DIALOG_WRITE_CONTACT_PERMISSION_DENIED = "DIALOG_WRITE_CONTACT_PERMISSION_DENIED";
  private static final String DIALOG_UNAUTHORIZED = "DIALOG_UNAUTHORIZED";
  private static final String DIALOG_INFO = "DIALOG_INFO";
  private static final String RATE_US_DIALOG_TAG = "RateUsDialog";

  /**
   * Values that subscriptionManager.getReminder can return and that checkReminder matches by
   * string equality.
   */
  private static final String REMINDER_RATE_US = "RATE_US_DIALOG";
  private static final String REMINDER_GDPR_PERMIT_ANALYTICS = "gdpr_dialog_permit_analytics";

  /**
   * Activity request codes, each handled by one case of onActivityResult.
   */
  private static final int REQUEST_CONFIRM_LICENSE = 0;
  private static final int REQUEST_GROUP_TASK = 1;
  private static final int REQUEST_EXPORT_VCARD = 2;
  private static final int REQUEST_SAVE_TO_CONTACTS = 3;
  private static final int REQUEST_MOVE_TO_GROUP = 4;
  /**
   * Permission codes arrive in onRequestPermissionsResult rather than onActivityResult, so value 2
   * here does not collide with REQUEST_EXPORT_VCARD there.
   */
  private static final int REQUEST_PERMISSION_CAMERA = 2;
  private static final int REQUEST_PERMISSION_CONTACTS = 77;

  /**
   * Registered in onStart and unregistered in onStop, so it only listens while the activity is
   * visible.
   */
  public BroadcastReceiver connectivityReceiver =
      new ConnectivityReceiver(this);

  /**
   * The live selection action mode, or null when no row is checked; updateActionMode sets it, and
   * finishActionMode and onDestroyActionMode clear it.
   */
  public ActionMode actionMode;
  public ContactsSettings contactsSettings;
  public LicenseChecker licenseChecker;

  public boolean readyFlag;

  public GroupsNavigationAdapter groupsAdapter;
  /**
   * Restored from preferences in restoreState, written back when the user changes them, and copied
   * into every loader argument bundle.
   */
  public SortMode sortMode;
  public String selectedGroupId;
  /**
   * Set in onCreate to true only for a fresh start. onStart skips the start tracking once after
   * recreation from saved state, then sets it back to true so later onStart calls track.
   */
  public boolean firstStart = true;
  /**
   * Updated by installKeyboardListener and passed to updateEmptyState so the empty view can take
   * the keyboard into account.
   */
  public boolean keyboardVisible;

  public ContactsAdapter contactsAdapter;

  /**
   * Remembers the card opened through onContactCardOpened; onContactCardRequested opens a card
   * without setting it.
   */
  public String pendingCardId;

  public ListView contactsList;
  public SwipeRefreshLayout refreshLayout;

  public View syncProgressLayout;
  public ProgressBar syncProgressBar;
  public TextView syncStatusView;
  public EditText searchField;
  /**
   * Created in initViews and registered there and in registerObserverAndRefresh. It is detached
   * while sync runs and unregistered in onDestroy.
   */
  public ContentObserver groupsObserver;

  public boolean initialized;
  /**
   * The onCreate bundle, kept until the first onLoadFinished re-applies its checked positions and
   * then set to null so this happens once.
   */
  public Bundle savedState;
  public View syncPanel;

  public SchedulerProvider schedulerProvider;

  public SubscriptionManager subscriptionManager;

  public RefreshPolicy refreshPolicy;

  public AnalyticsTracker analytics;

  /**
   * Holds the import and export subscriptions; disposed in onDestroy so their callbacks cannot
   * reach a destroyed activity.
   */
  public CompositeDisposable subscriptions = new CompositeDisposable();
  public SendMethodFilter sendMethodFilter;

  public GdprReminder gdprReminder;

  public DensityConverter densityConverter;

  public DeepLinkHandler deepLinkHandler;

  /**
   * Called after each load and after a group task, with whether the list has zero rows and whether
   * the soft keyboard is up.
   */
  public abstract void updateEmptyState(boolean isEmpty, boolean keyboardVisible);

  public abstract void onRefreshRequested();

  @Override
  public void onRefresh() {
    onRefreshRequested();
  }

  /**
   * Supplies stopSync, retrySync and syncIfNeeded used by the sync dialogs and by
   * handleLicenseState.
   */
  public abstract ActionHandler getActionHandler();

  /**
   * Receives the last path segment of a promo link, or "" when the link has none.
   */
  public void onPromoCode(String promoCode) {
    // do nothing by default
  }

  /**
   * Closes any selection mode before opening the card so checked rows are cleared, then records
   * the opened id.
   */
  @Override
  public void onContactCardOpened(String cardId) {
    finishActionMode();
    ContactCardActivity.startViewContact(this, cardId);
    pendingCardId = cardId;
  }

  @Override
  public void onContactCardRequested(String cardId) {
    finishActionMode();
    ContactCardActivity.startViewContact(this, cardId);
  }

  /**
   * Parses cardId with Integer.valueOf, so a non-numeric id throws NumberFormatException.
   * updateActionMode then starts, refreshes or ends selection mode for the new checked count.
   */
  @Override
  public void onContactToggled(String cardId) {
    int listPosition = contactsAdapter.getPositionForId(Integer.valueOf(cardId));
    contactsList.setItemChecked(listPosition, !contactsList.isItemChecked(listPosition));
    updateActionMode();
    scrollToSelectedPosition();
  }

  public void clearReadyFlag() {
    readyFlag = false;
  }

  public void setReadyFlag() {
    readyFlag = true;
  }

  /**
   * initViews is skipped when super has already finished the activity, so no loader or observer is
   * set up in that case.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger.debug(TAG, "onCreate");
    super.onCreate(savedInstanceState);
    if (!isFinishing()) {
      initViews(savedInstanceState);
    }

    firstStart = savedInstanceState == null;

    // Intents are handled only on a fresh start, so a recreated activity does not reopen the
    // camera or redo a search.
    if (savedInstanceState == null) {
      Intent intent = getIntent();
      // Camera, edit-groups and search actions take precedence, and VIEW handling runs only when
      // none matched.
      boolean intentHandled = handleIntentActions(intent);
      if (!intentHandled) {
        handleViewIntent(intent);
      }
    }

    // Fills the injected fields such as analytics, gdprReminder, subscriptionManager and
    // deepLinkHandler from the root scope.
    Injector.inject(this, Injector.openScope("ROOT_SCOPE"));

    showGdprReminder();

    // Crashes on purpose only when the GDPR reminder is enabled and its test-crash switch is on.
    if (gdprReminder.isEnabled() && gdprReminder.isTestCrashEnabled()) {
      throw new RuntimeException("Throw crash for test!");
    }
  }

  /**
   * Returns true when the intent's action was consumed here; a null intent gives a null action and
   * returns false.
   */
  public final boolean handleIntentActions(Intent intent) {
    String action = intent != null ? intent.getAction() : null;
    if (OPEN_CAMERA_ACTION.equals(action)) {
      launchCamera();
      return true;
    } else if (EDIT_GROUPS_ACTION.equals(action)) {
      EditGroupsActivity.start(this);
      return true;
    } else if (Intent.ACTION_SEARCH.equals(action) && !isFinishing()) {
      // A query submitted from Android's search is searched as if typed into the search field.
      searchField.setText(intent.getStringExtra(SearchManager.QUERY));
      return true;
    } else {
      return false;
    }
  }

  public View getSyncStatusView() {
    return syncStatusView;
  }

  /**
   * setIntent makes later getIntent calls return this newer intent rather than the one that
   * created the activity.
   */
  @Override
  public void onNewIntent(Intent intent) {
    Logger.debug(TAG, "onNewIntent");
    super.onNewIntent(intent);
    setIntent(intent);

    if (!handleIntentActions(intent)) {
      handleViewIntent(intent);
    }
  }

  /**
   * Acts only on ACTION_VIEW and expects such an intent to carry a data Uri. Hosts are checked in
   * order: change_password is ignored, promo goes to onPromoCode, the app scheme goes to
   * deepLinkHandler, and anything else is treated as a card link.
   */
  public final void handleViewIntent(Intent intent) {
    if (intent == null || intent.getAction() == null || !intent.getAction()
        .equals(Intent.ACTION_VIEW)) {
      return;
    }

    Uri data = intent.getData();

    if (TextUtils.equals(data.getHost(), "change_password")) {
      return;
    }

    if (TextUtils.equals(data.getHost(), "promo")) {
      String promoCode = data.getLastPathSegment();
      onPromoCode(promoCode == null ? "" : promoCode);
      return;
    }

    // The handler's result reaches handleLicenseState on the main scheduler; errors go to the
    // default error handler.
    if (TextUtils.equals(data.getScheme(), "mitavik.bcrfree")) {
      deepLinkHandler.handle(intent)
          .observeOn(schedulerProvider.main())
          .subscribe(
              this::handleLicenseState,
              ErrorHandlers.createDefaultErrorHandler()::handle);
      return;
    }

    // The last path segment is taken as the card id, for example a path ending in /42 opens card
    // "42". This activity then finishes so back returns past it.
    ContactCardActivity.startViewContact(this, intent.getData().getLastPathSegment());
    finish();
  }

  /**
   * Re-attaching the groups observer triggers a reload. Passing Success to handleLicenseState runs
   * syncIfNeeded and the subscription-ended check on every resume.
   */
  @Override
  public void onResume() {
    Logger.debug(TAG, "onResume");
    super.onResume();
    registerObserverAndRefresh();
    handleLicenseState(LicenseState.Result.Success.INSTANCE);

    checkReminder();
    // Back from the camera, which counts its starts: the rate-us prompt once the manager allows
    // it, not over one already shown.
    if (RateUsManager.getInstance().canShowDialog()
        && getFragmentManager().findFragmentByTag(RATE_US_DIALOG_TAG) == null) {
      new RateUsDialogWrapper().start(this);
    }
  }

  /**
   * Unknown reminder values, including none, are only logged.
   */
  public final void checkReminder() {
    String reminderTag = subscriptionManager.getReminder();
    switch (reminderTag) {
      case REMINDER_GDPR_PERMIT_ANALYTICS:
        showGdprDialog(GdprDialogWrapperActivity.DialogType.ANALYTICS_DIALOG);
        break;
      case REMINDER_RATE_US:
        checkLicense();
        break;
      default:
        Logger.warn(TAG, "check reminder can't open " + reminderTag);
    }
  }

  /**
   * Calling onChange directly starts a ReloadTask at once instead of waiting for a change
   * notification. setRefreshing(false) clears any leftover swipe spinner.
   */
  public void registerObserverAndRefresh() {
    getContentResolver().registerContentObserver(
        GroupsTable.getContentUri(this),
        true,
        groupsObserver);
    groupsObserver.onChange(true); // reload groups count
    refreshLayout.setRefreshing(false);
  }

  /**
   * analytics.trackStart runs before super.onStart; the receiver is registered after it and paired
   * with the unregister in onStop.
   */
  @Override
  public void onStart() {
    Logger.debug(TAG, "onStart");
    if (firstStart) {
      analytics.trackStart();
    } else {
      firstStart = true;
    }
    super.onStart();
    registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    updateEmptyView();
  }

  @Override
  public void onStop() {
    Logger.debug(TAG, "onStop");
    super.onStop();
    unregisterReceiver(connectivityReceiver);
  }

  /**
   * groupsObserver is null when onCreate skipped initViews, which the null check covers.
   */
  @Override
  public void onDestroy() {
    Logger.debug(TAG, "onDestroy");
    if (groupsObserver != null) {
      getContentResolver().unregisterContentObserver(groupsObserver);
    }
    if (!subscriptions.isDisposed()) {
      subscriptions.dispose();
    }
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.cards, menu);
    return true;
  }

  /**
   * Each handled item still falls through to super's result. The sort dialog opens with the
   * current mode preselected by its ordinal.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Logger.debug(TAG, "onOptionsItemSelected");
    switch (item.getItemId()) {
      case R.id.menu_sort:
        SortMode[] sortModes = SortMode.values();
        SingleChoiceDialogFragment.newInstance(this, R.string.menu_sort, sortModes, sortMode.ordinal())
            .show(getFragmentManager(), DIALOG_SELECT_SORT_METHOD);
        break;
      case R.id.menu_edit_groups:
        EditGroupsActivity.start(this);
        break;
      case R.id.menu_move_to:
        showMoveToDialog();
        break;

      // Import is blocked while a backup sync runs: the sync state is read once and handled on the
      // main scheduler, which shows the info dialog or opens the vCard import.
      case R.id.menu_import:
        subscriptions.add(BackupSyncMonitor.observe()
            .map(SyncState::isRunning)
            .observeOn(schedulerProvider.main())
            .subscribe(isBackupRunning -> {
              if (isBackupRunning) {
                showBackupSyncDialog();
              } else {
                VCardImportActivity.launch(this);
              }
            }, e -> Logger.logError("ContactsActivity", e.getMessage(), e)));
        break;

      case R.id.menu_export:
        exportContacts();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * export needs at least one row, edit groups needs no running backup sync, and move needs both.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    boolean contains = contactsAdapter != null && !contactsAdapter.isEmpty();
    menu.findItem(R.id.menu_export).setEnabled(contains);

    // blockingGet waits on the calling thread for the current sync state before the menu is shown.
    Boolean isBackupSyncInProgress = (Boolean) BackupSyncMonitor.observe()
        .map(SyncState::isRunning)
        .blockingGet();
    menu.findItem(R.id.menu_edit_groups)
        .setEnabled(!isBackupSyncInProgress);
    menu.findItem(R.id.menu_move_to)
        .setEnabled(contains && !isBackupSyncInProgress);

    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // An empty grantResults array means the request was cancelled, so it counts as not granted.
    boolean allGranted = grantResults.length > 0;
    for (int grantResult : grantResults) {
      if (grantResult == PackageManager.PERMISSION_DENIED) {
        allGranted = false;
        break;
      }
    }
    // Camera grant opens the system camera; contacts grant resumes the save flow through
    // selectDefaultAccount; denial shows a dialog whose positive button exits the app.
    if (requestCode == REQUEST_PERMISSION_CAMERA) {
      if (allGranted) {
        openSystemCamera();
      } else {
        showCameraDeniedDialog();
      }
    } else if (requestCode == REQUEST_PERMISSION_CONTACTS) {
      if (allGranted) {
        selectDefaultAccount();
      } else {
        showWriteContactsDeniedDialog();
      }
    }
  }

  /**
   * Stores null when the list was never created; onRestoreInstanceState and onLoadFinished both
   * check for that.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    Logger.debug(TAG, "onSaveInstanceState()");
    int[] checkedItems = contactsList != null ? ListViewHelper.getCheckedPositions(contactsList) : null;
    outState.putIntArray(STATE_CHECKED_ITEMS, checkedItems);
    super.onSaveInstanceState(outState);
  }

  /**
   * Re-checks rows on the current adapter, then ReloadTask rebuilds the groups and restarts the
   * loader. onLoadFinished applies the same saved positions again once new data arrives.
   */
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    Logger.debug(TAG, "onSaveInstanceState()");
    super.onRestoreInstanceState(savedInstanceState);
    int[] checkedItems = savedInstanceState.getIntArray(STATE_CHECKED_ITEMS);
    if (checkedItems != null && contactsList != null) {
      ListViewHelper.checkItems(contactsList, checkedItems);
    }
    new ReloadTask().execute();
  }


  /**
   * The null-args call from initViews yields an empty loader until ReloadTask restarts loader 0
   * with real arguments. SortMode.valueOf throws if the stored name is not a constant, and an
   * empty search pattern becomes null.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Logger.debug(TAG, "onCreateLoader");
    if (args != null) {
      String searchPattern;
      SortMode sortMode = SortMode.valueOf(args.getString(KEY_SORT_MODE));
      searchPattern = args.getString(KEY_SEARCH_PATTERN);
      searchPattern = TextUtils.isEmpty(searchPattern) ? null : searchPattern.trim();
      String groupId = args.getString(KEY_SELECTED_GROUP_ID);
      return DatabaseManager.getInstance().getContactsCursorLoader(groupId, searchPattern, sortMode);
    } else {
      return DatabaseManager.getInstance().getEmptyContactsCursorLoader(this);
    }
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    Logger.debug(TAG, "onLoadFinished");
    // Ties the cursor to the contacts table URI so change notifications on that table reach the
    // loaded cursor.
    cursor.setNotificationUri(getContentResolver(), ContactsTable.getContentUri(this));
    contactsAdapter.setSortMode(sortMode);
    contactsAdapter.changeCursor(cursor);

    // After recreation, clears any checks made before the data arrived and re-applies the saved
    // positions, then reopens selection mode and scrolls to the first checked row.
    if (savedState != null) {
      ListViewHelper.uncheckAll(contactsList);
      int[] selectedItems = savedState.getIntArray(STATE_CHECKED_ITEMS);
      ListViewHelper.checkItems(contactsList, selectedItems);
      updateActionMode();
      scrollToSelectedPosition();
      savedState = null;
    }
    updateEmptyState(contactsList.getCount() == 0, keyboardVisible);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    Logger.debug(TAG, "onLoaderReset");
    contactsAdapter.changeCursor(null);
  }

  /**
   * Scrolls to the top only when the group actually changes, but always saves the group id and
   * reloads. For example, choosing "All contacts" stores "-1" and loads with a null group id.
   */
  @Override
  public boolean onNavigationItemSelected(int itemPosition, long itemId) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    GroupsWithCounterTable.GroupItem item = groupsAdapter.getItem(itemPosition);
    if (!TextUtils.equals(selectedGroupId, item.id)) {
      selectedGroupId = item.id;
      contactsList.setSelectionAfterHeaderView();
    }

    prefs.edit()
        .putString(getString(R.string.key_selected_group_id), selectedGroupId)
        .apply();
    String searchPattern = searchField.getText().toString();
    searchPattern = TextUtils.isEmpty(searchPattern) ? null : searchPattern.trim();

    Bundle args = new Bundle();
    args.putString(KEY_SELECTED_GROUP_ID, TextUtils.equals(selectedGroupId,
        ALL_GROUPS_ID) ? null : selectedGroupId);
    args.putString(KEY_SORT_MODE, sortMode.name());
    args.putString(KEY_SEARCH_PATTERN, searchPattern);
    getLoaderManager().restartLoader(0, args, this);
    return true;
  }

  /**
   * The listed tags are handled entirely here; any other dialog is passed to the base class.
   */
  @Override
  public void onDialogDismissed(DialogFragment dialog) {
    String tag = dialog.getTag();
    if (!DIALOG_DELETE_CONTACTS.equals(tag)
        && !DIALOG_CONFIRM_STOP_SYNC.equals(tag)
        && !DIALOG_UNAUTHORIZED.equals(tag)
        && !DIALOG_INFO.equals(tag)
        && !DIALOG_CAMERA_PERMISSION_DENIED.equals(tag)
        && !DIALOG_WRITE_CONTACT_PERMISSION_DENIED.equals(tag)) {
      super.onDialogDismissed(dialog);
    }
  }

  /**
   * Delete acts on getSelectedContacts and reports back under REQUEST_GROUP_TASK. Stop sync also
   * clears the swipe spinner. Both permission-denied dialogs exit the app on their positive
   * button.
   */
  @Override
  public void onDialogPositiveClick(DialogFragment dialog) {
    String tag = dialog.getTag();
    if (DIALOG_DELETE_CONTACTS.equals(tag)) {
      GroupTaskProgressActivity.startForResult(this,
          DeleteContactsTask.createTaskIntent(getSelectedContacts()), REQUEST_GROUP_TASK);
    } else if (DIALOG_CONFIRM_STOP_SYNC.equals(tag)) {
      getActionHandler().stopSync();
      refreshLayout.setRefreshing(false);
    } else if (DIALOG_CAMERA_PERMISSION_DENIED.equals(tag)) {
      ExitHelper.exitApp(getApplicationContext());
    } else if (DIALOG_WRITE_CONTACT_PERMISSION_DENIED.equals(tag)) {
      ExitHelper.exitApp(getApplicationContext());
    } else {
      super.onDialogPositiveClick(dialog);
    }
  }

  /**
   * Deliberately a no-op, so cancelling delete or stop-sync leaves the current state as it is.
   */
  @Override
  public void onDialogNegativeClick(DialogFragment dialog) {
  }

  /**
   * The dialog is dismissed before acting. EMAIL sends every selected id, while SMS and SALESFORCE
   * use only the first, since showSendMethodDialog offers them only when exactly one card is
   * selected. Any unknown tag throws.
   */
  @Override
  public void onDialogItemSelected(DialogFragment dialog, int which, Object item) {
    String tag = dialog.getTag();
    DialogFragmentUtils.dismiss(this, tag, true);
    if (tag.equals(DIALOG_SELECT_SEND_METHOD)) {
      SendMethod method = (SendMethod) item;
      ArrayList<String> selectedCards = getSelectedContacts();
      switch (method) {
        case EMAIL:
          GroupTaskProgressActivity.startForResult(this,
              PrepareEmailDataTask.createTaskIntent(selectedCards.toArray(new String[selectedCards.size()])),
              REQUEST_GROUP_TASK);
          break;
        case SMS:
          GroupTaskProgressActivity.startForResult(this,
              PrepareSmsDataTask.createTaskIntent(selectedCards.get(0)), REQUEST_GROUP_TASK);
          break;
        case SALESFORCE:
          analytics.trackSalesforceExport("Card Holder");
          startActivity(SalesforceExportActivity.createIntent(this, selectedCards.get(0)));
          actionMode.finish();
          break;
        default:
          throw new IllegalStateException("Unknown SendMethod: " + method);
      }
    } else if (tag.equals(DIALOG_SELECT_SORT_METHOD)) {
      // commit writes the sort mode synchronously, unlike the apply used for the group id.
      sortMode = (SortMode) item;
      PreferenceManager.getDefaultSharedPreferences(this)
          .edit()
          .putString(getString(R.string.key_selected_sort_mode), sortMode.name())
          .commit();
      String pattern = searchField.getText().toString();
      pattern = TextUtils.isEmpty(pattern) ? null : pattern.trim();

      Bundle args = new Bundle();
      args.putString(KEY_SELECTED_GROUP_ID, TextUtils.equals(selectedGroupId, ALL_GROUPS_ID) ? null : selectedGroupId);
      args.putString(KEY_SORT_MODE, sortMode.name());
      args.putString(KEY_SEARCH_PATTERN, pattern);
      getLoaderManager().restartLoader(0, args, this);
    } else {
      throw new IllegalStateException("Unknown tag: " + tag);
    }
  }

  /**
   * Same steps as onContactToggled, but the adapter passes an explicit position and state instead
   * of a card id.
   */
  @Override
  public void setContactChecked(int listPosition, boolean isChecked) {
    contactsList.setItemChecked(listPosition, isChecked);
    updateActionMode();
    scrollToSelectedPosition();
  }

  /**
   * Any result other than RESULT_OK from the license check finishes the activity.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.debug(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
    switch (requestCode) {
      case REQUEST_CONFIRM_LICENSE:
        if (resultCode != RESULT_OK) {
          Logger.debug(TAG, "License check failed. Finishing...");
          finish();
        }
        break;
      case REQUEST_GROUP_TASK:
        // A group task ends selection mode and refreshes the empty views whether or not it failed;
        // only success triggers reloadContacts.
        if (data != null && data.hasExtra(EXTRA_EXCEPTION)) {
          Throwable exception = (Throwable) data.getSerializableExtra(EXTRA_EXCEPTION);
          Logger.logWarning(TAG, "", exception);
        } else {
          reloadContacts();
        }
        finishActionMode();
        updateEmptyView();
        updateEmptyState(contactsList.getCount() == 0, keyboardVisible);
        break;
      case REQUEST_EXPORT_VCARD:
        if (resultCode == RESULT_OK) {
          finishActionMode();
        }
        break;
      case REQUEST_SAVE_TO_CONTACTS:
        if (resultCode == RESULT_OK) {
          finishActionMode();

          analytics.trackSaveToContacts("Card Holder");

          Toast.makeText(this, R.string.toast_contacts_saved, Toast.LENGTH_SHORT)
              .show();
        }
        break;
      case REQUEST_MOVE_TO_GROUP:
        // A cancelled move returns no data, so item is null and only selection mode ends.
        // Otherwise the move runs as a group task, and its own result comes back under
        // REQUEST_GROUP_TASK.
        GroupsWithCounterTable.GroupItem item =
            data == null ? null
                : (GroupsWithCounterTable.GroupItem) data.getSerializableExtra(EXTRA_GROUP_ITEM);
        if (item != null) {
          GroupTaskProgressActivity.startForResult(this,
              MoveContactsTask.createTaskIntent(getSelectedContacts(), item.id), REQUEST_GROUP_TASK);

          // GroupMoveTracker decides from the target group's title whether this move is reported
          // to analytics.
          boolean shouldTrack = GroupMoveTracker.shouldTrack(this, item
              .title);
          if (shouldTrack) {
            analytics.trackMoveToGroup("Card Holder");
          }

        } else {
          finishActionMode();
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  /**
   * Called after a group task finishes without an exception.
   */
  public abstract void reloadContacts();

  /**
   * An {@link AsyncTask} for setting up {@link ActionBar} and spinner adapter during
   * page startup.
   */
  private class ReloadTask extends AsyncTask<Void, Void, Void> {

    /**
     * setupActionBar runs here on a worker thread; its database reads stay off the main thread,
     * and it hands the UI update back through runOnUiThread.
     */
    @Override
    public Void doInBackground(Void... params) {
      setupActionBar();
      return null;
    }

    @Override
    public void onPostExecute(Void result) {
      Logger.debug(TAG, "onPostExecute ");
      super.onPostExecute(result);

      String searchPattern = searchField.getText().toString();
      searchPattern = TextUtils.isEmpty(searchPattern) ? null : searchPattern.trim();

      Bundle args = new Bundle();
      args.putString(KEY_SELECTED_GROUP_ID, TextUtils.equals(selectedGroupId,
          ALL_GROUPS_ID) ? null : selectedGroupId);
      args.putString(KEY_SORT_MODE, sortMode.name());
      args.putString(KEY_SEARCH_PATTERN, searchPattern);
      getLoaderManager().restartLoader(0, args, BaseContactsActivity.this);
    }
  }

  /**
   * Every change under the groups URI reruns ReloadTask, which refreshes both the group counters
   * and the contact list.
   */
  private class GroupsObserver extends ContentObserver {

    public GroupsObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      Logger.debug(TAG, "GroupsListContentObserver.onChange with selfChange=" + selfChange);
      super.onChange(selfChange);

      new ReloadTask().execute();
    }

    @Override
    public boolean deliverSelfNotifications() {
      return true;
    }
  }

  /**
   * Drives the contextual bar shown while rows are checked; its menu reads the checked rows from
   * contactsList at the time of each call.
   */
  public class SelectionCallback implements ActionMode.Callback {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      Logger.verbose(TAG, "onCreateActionMode()");
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.selected_cards, menu);
      return true;
    }

    /**
     * Called again on each invalidate from updateActionMode; for example, 3 checked rows give the
     * "3 selected" plural title and hide Edit, which shows only for exactly one row.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      Logger.verbose(TAG, "onPrepareActionMode()");
      int checkedItemsCount = ListViewHelper.getCheckedCount(contactsList);
      String title = getResources().getQuantityString(
          R.plurals.items_selected,
          checkedItemsCount,
          checkedItemsCount);
      mode.setTitle(title);
      menu.findItem(R.id.menu_edit).setVisible(checkedItemsCount == 1);
      return true;
    }

    /**
     * Edit reads the card id before finishActionMode unchecks everything, then loads that card's
     * data. Save-to-contacts returns selectDefaultAccount's true; edit and send fall through to
     * false.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      Logger.verbose(TAG, "onActionItemClicked()");
      switch (item.getItemId()) {
        case R.id.menu_export:
          exportContacts();
          return true;
        case R.id.menu_move_to:
          showMoveToDialog();
          return true;
        case R.id.menu_delete:
          PermissionDialogFactory.newInstance(BaseContactsActivity.this, R.string.dialog_delete,
              R.string.dialog_delete_contacts_message)
              .show(getFragmentManager(),
                  DIALOG_DELETE_CONTACTS);
          return true;
        case R.id.menu_edit:
          int position = ListViewHelper.getFirstCheckedPosition(contactsList);
          String idString = contactsAdapter.getCardId(position);
          finishActionMode();
          new LoadContactDataTask(BaseContactsActivity.this, createTaskCallback()).execute(idString);
          break;
        case R.id.menu_save_to_contacts:
          return selectDefaultAccount();
        case R.id.menu_send:
          showSendMethodDialog();
          break;
      }
      return false;
    }

    /**
     * Runs however the mode ends, including the system back action, so the checks and the field
     * are always cleared together.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
      Logger.verbose(TAG, "onDestroyActionMode()");
      ListViewHelper.uncheckAll(contactsList);
      actionMode = null;
    }

  }

  /**
   * While auto sync runs, group changes do not trigger reloads; when it stops, the observer is
   * re-attached and a reload is forced.
   */
  @Override
  public void onAutoSyncToggled(boolean started) {
    if (started) {
      getContentResolver().unregisterContentObserver(groupsObserver);
    } else {
      registerObserverAndRefresh();
    }
  }

  /**
   * Detaches the observer on every progress tick as well, so groups are not reloaded mid-sync.
   */
  @Override
  public void onSyncProgress(int progress) {
    getContentResolver()
        .unregisterContentObserver(groupsObserver);
    syncProgressBar.setProgress(progress);
  }

  /**
   * Without login or connectivity only a hint toast is shown. Otherwise errorCode decides: zero or
   * less shows a network error, 401 shows one unauthorized dialog, and any other code such as 500
   * is shown in the message. The OK and Cancel buttons call retrySync and stopSync.
   */
  @Override
  public void onSyncFinished(boolean isManualSync, boolean hasInternetConnection, boolean syncHasSucceedeed, int errorCode) {
    refreshLayout.setRefreshing(false);

    if (!AuthData.getInstance().isLogIn() || !hasInternetConnection) {
      ToastHelper.show(this, R.string.hint_auth, Toast.LENGTH_LONG);
      return;
    }

    if (errorCode <= 0) {
      new AlertDialog.Builder(this)
          .setTitle(R.string.manual_sync_error)
          .setMessage(R.string.error_net)
          .setPositiveButton(R.string.action_ok, (dialog, which) -> getActionHandler().retrySync())
          .setNegativeButton(R.string.action_cancel, (dialog, which) -> getActionHandler().stopSync())
          .create().show();
    } else if (errorCode == 401) {
      Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_UNAUTHORIZED);
      if (prev == null || !prev.isAdded()) {
        DialogFragmentUtils.show(this, InfoDialogFragment.newInstance(R.string.dialog_alert, R.string.unauthorized_401), DIALOG_UNAUTHORIZED, true);
      }
    } else {
      new AlertDialog.Builder(this)
          .setTitle(R.string.manual_sync_error)
          .setMessage(getString(R.string.sync_error_with_code, errorCode + ""))
          .setPositiveButton(R.string.action_ok, (dialog, which) -> getActionHandler().retrySync())
          .setNegativeButton(R.string.action_cancel, (dialog, which) -> getActionHandler().stopSync())
          .create().show();
    }
  }

  /**
   * Only 401 produces UI, at most one unauthorized dialog at a time; other codes are just logged.
   */
  @Override
  public void onAutoSyncError(int errorCode) {
    Logger.info(TAG, "Auto-sync error: " + errorCode);
    if (errorCode == 401) {
      Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_UNAUTHORIZED);
      if (prev == null || !prev.isAdded()) {
        DialogFragmentUtils.show(this, InfoDialogFragment.newInstance(R.string.dialog_alert, R.string.unauthorized_401), DIALOG_UNAUTHORIZED, true);
      }
    }
  }

  /**
   * Runs on ReloadTask's worker thread. It prepends the "All contacts" entry with the visible
   * contact count; for example, groups A(5) and B(7) with "7" selected give position 2. A stored
   * group that no longer exists falls back to position 0 and ALL_GROUPS_ID.
   */
  public final void setupActionBar() {
    try {
      List<GroupsWithCounterTable.GroupItem> groups = DatabaseManager.getInstance()
          .getGroupItems();
      int contactsCount = DatabaseManager.getInstance().getVisibleContactsCount();
      GroupsWithCounterTable.GroupItem allContactsItem =
          new GroupsWithCounterTable.GroupItem(ALL_GROUPS_ID, getString(R.string.all_contacts), contactsCount);
      groups.add(0, allContactsItem);

      groupsAdapter = new GroupsNavigationAdapter(getActionBar().getThemedContext(), groups);
      int position = indexOfGroup(groups, selectedGroupId);
      if (position == -1) {
        position = 0;
        selectedGroupId = ALL_GROUPS_ID;
      }
      runOnUiThread(new NavigationSelectTask(this, position));
    } catch (BcrDatabaseException e) {
      Logger.logError(TAG, "setupActionBar failed", e);
      WaitingSdcardActivity.launchWithTitle(this, (String) getTitle());
    }
  }

  /**
   * Linear scan calling equals on each item's id, so every item needs a non-null id; a groupId
   * matching none, or null, returns -1.
   */
  public final int indexOfGroup(List<GroupsWithCounterTable.GroupItem> groups,
      String groupId) {
    for (int i = 0; i < groups.size(); i++) {
      if (groups.get(i).id.equals(groupId)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Needs sortMode set first, which initViews ensures by calling restoreState earlier.
   * CHOICE_MODE_MULTIPLE lets the list track the checked positions that ListViewHelper reads.
   */
  public final void setupContactsList() {
    boolean duplicateNamesAllowed = contactsSettings.isDuplicateNamesAllowed();
    contactsAdapter =
        new ContactsAdapter(this, sortMode, duplicateNamesAllowed, this);
    contactsList = (ListView) findViewById(R.id.contacts_listview);
    contactsList.setAdapter(contactsAdapter);
    contactsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    contactsList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean enable = false;
        if (contactsList != null && contactsList.getChildCount() > 0) {
          // check if the first item of the list is visible
          boolean firstItemVisible = contactsList.getFirstVisiblePosition() == 0;
          // check if the top of the first item is visible
          boolean topOfFirstItemVisible = contactsList.getChildAt(0).getTop() == 0;
          // enabling or disabling the refresh layout
          enable = firstItemVisible && topOfFirstItemVisible;
        }
        refreshLayout.setEnabled(refreshPolicy.isEnabled() && enable);
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
      }
    });

  }

  /**
   * Besides the refresh layout this wires the sync progress panel, the search field and the sync
   * panel, so it must run before any code that uses them.
   */
  public final void setupRefreshLayout() {
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_contacts);

    boolean isEnabled = refreshPolicy.isEnabled();
    refreshLayout.setEnabled(isEnabled);

    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeResources(
        R.color.swipe_refresh_color_1,
        R.color.swipe_refresh_color_2,
        R.color.swipe_refresh_color_3,
        R.color.swipe_refresh_color_4
    );

    syncProgressLayout = findViewById(R.id.sync_progress_layout);
    syncProgressBar = (ProgressBar) findViewById(R.id.sync_progress);
    syncProgressLayout.setOnClickListener(this);
    searchField = (EditText) findViewById(R.id.edittext_key_search);
    searchField.addTextChangedListener(createSearchWatcher());

    searchField.setSelectAllOnFocus(true);

    syncPanel = findViewById(R.id.sync_panel);
  }

  public void setupButtons() {
    findViewById(R.id.button_take_photo).setOnClickListener(this);
    findViewById(R.id.button_open_photo).setOnClickListener(this);
    syncStatusView = (TextView) findViewById(R.id.sync_status);
    syncStatusView.setOnClickListener(this);
  }

  /**
   * Each edit restarts the loader. Whitespace-only text trims to "" and onCreateLoader turns it
   * into a null pattern, the same as an empty field.
   */
  public final TextWatcher createSearchWatcher() {
    return new TextWatcher() {
      @Override
      public void afterTextChanged(final Editable text) {
        String searchPattern = text.toString();
        if (TextUtils.isEmpty(searchPattern)) {
          Logger.debug(TAG, "Search Text is Empty. do nothing.");
          // An empty field restores the list height and reloads the list without a search pattern.
          if (contactsList.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            runOnUiThread(() -> contactsList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT);
          }
          reloadWithSearch(null);
          return;
        }
        searchPattern = searchPattern.trim();
        reloadWithSearch(searchPattern);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    };
  }

  /**
   * Same argument bundle as the other reload paths, except that the caller supplies the search
   * pattern.
   */
  public final void reloadWithSearch(String searchPattern) {
    Bundle args = new Bundle();
    args.putString(KEY_SELECTED_GROUP_ID,
        TextUtils.equals(selectedGroupId, ALL_GROUPS_ID) ? null : selectedGroupId);
    args.putString(KEY_SORT_MODE, sortMode.name());
    args.putString(KEY_SEARCH_PATTERN, searchPattern);
    getLoaderManager().restartLoader(0, args, BaseContactsActivity.this);
  }

  /**
   * The status view and the progress layout are shown mutually exclusive by these three methods;
   * this one shows the status with no text.
   */
  public void showSyncStatus() {
    syncProgressLayout.setVisibility(View.GONE);
    syncStatusView.setText("");
    syncStatusView.setVisibility(View.VISIBLE);
  }

  public void showSyncMessage(String message) {
    syncProgressLayout.setVisibility(View.GONE);
    syncStatusView.setText(message);
    syncStatusView.setVisibility(View.VISIBLE);
  }

  public void showSyncProgress() {
    syncProgressLayout.setVisibility(View.VISIBLE);
    syncStatusView.setVisibility(View.GONE);
  }

  /**
   * The gallery opens with a front-facing camera request of origin OTHER. Tapping the progress
   * panel asks for confirmation, and a positive answer stops sync in onDialogPositiveClick.
   */
  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.button_take_photo) {
      onTakePhoto();
    } else if (viewId == R.id.button_open_photo) {
      CameraRequest request = new CameraRequest(CameraFacing.FRONT, CameraRequest.Origin.OTHER);
      startActivity(BcrGalleryActivity.createIntent(this, request));
    } else if (viewId == R.id.sync_progress_layout) {
      PermissionDialogFactory.newInstance(this, R.string.confirm_stop_sync_title, R.string
          .confirm_stop_sync_message).show(getFragmentManager(), DIALOG_CONFIRM_STOP_SYNC);
    } else {
      Logger.error(TAG, "Unknown view: " + v);
    }
  }

  /**
   * Hides the sync panel while the soft keyboard is shown.
   */
  public final void installKeyboardListener() {
    final View rootView = findViewById(R.id.activity_root);
    // heightDiff is the root height minus the visible frame; for example, a 1920 px root with 1100
    // px visible gives 820, above a 200 dp threshold of 600 px at density 3. The panel comes back
    // 300 ms after the keyboard closes, and only if it has not reopened by then.
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
      final Rect r = new Rect();
      rootView.getWindowVisibleDisplayFrame(r);
      final int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
      final float threshold = densityConverter.dpToPx(200.0F);

      if (!keyboardVisible && heightDiff > threshold) {
        keyboardVisible = true;
        syncPanel.setVisibility(View.GONE);
      } else if (keyboardVisible && heightDiff < threshold) {
        keyboardVisible = false;
        new Handler().postDelayed(() -> {
          if (!keyboardVisible) {
            syncPanel.setVisibility(View.VISIBLE);
          }
        }, 300);
      }
    });
  }

  public final void onTakePhoto() {
    launchCamera();
  }

  /**
   * The sync state is read once; exportVCard then receives whether a backup sync is running, on
   * the main scheduler.
   */
  public final void exportContacts() {
    subscriptions.add(BackupSyncMonitor.observe()
        .map(SyncState::isRunning)
        .observeOn(schedulerProvider.main())
        .subscribe(this::exportVCard,
            e -> Logger.logError(TAG, e.getMessage(), e)));
  }

  /**
   * actionMode.finish triggers onDestroyActionMode, which unchecks every row.
   */
  public final void finishActionMode() {
    if (actionMode != null) {
      actionMode.finish();
      actionMode = null;
    }
  }

  /**
   * Zero checked rows ends the mode, an existing mode is refreshed through onPrepareActionMode,
   * and otherwise a new mode starts.
   */
  public void updateActionMode() {
    int checkedItemsCount = ListViewHelper.getCheckedCount(contactsList);
    if (checkedItemsCount == 0) {
      finishActionMode();
    } else if (actionMode != null) {
      actionMode.invalidate();
    } else {
      actionMode = startSelectionMode();
    }
  }

  public final ActionMode startSelectionMode() {
    return startActionMode(new SelectionCallback());
  }

  public final LoadContactDataTask.LoadContactDataTaskListener createTaskCallback() {
    return new ActivityResultCallback(this);
  }

  public final void openSystemCamera() {
    OpenSystemCameraActivity.startCamera(this);
  }

  public final void showCameraDeniedDialog() {
    PermissionDialogFactory.newInstanceWithButtons(this,
        R.string.camera_permissions_denied_title,
        getString(R.string.camera_permissions_denied_message),
        R.string.camera_permissions_denied_positive,
        R.string.camera_permissions_denied_negative)
        .show(getFragmentManager(), DIALOG_CAMERA_PERMISSION_DENIED);
  }

  public final void showWriteContactsDeniedDialog() {
    PermissionDialogFactory.newInstanceWithButtons(this,
        R.string.write_contacts_permissions_denied_title,
        getString(R.string.write_contacts_permissions_denied_message),
        R.string.write_contacts_permissions_denied_positive,
        R.string.write_contacts_permissions_denied_negative)
        .show(getFragmentManager(), DIALOG_WRITE_CONTACT_PERMISSION_DENIED);
  }

  /**
   * The position is offset by the list's header view count and posted so it runs after the pending
   * layout. For example, first checked 4 with one header calls setSelection(5).
   */
  public final void scrollToSelectedPosition() {
    int firstCheckedPosition = ListViewHelper.getFirstCheckedPosition(contactsList);
    if (firstCheckedPosition == -1) {
      return;
    }
    final int pos = firstCheckedPosition + contactsList.getHeaderViewsCount();
    Logger.debug(TAG, "scroll to position=" + firstCheckedPosition);
    contactsList.post(new Runnable() {

      @Override
      public void run() {
        contactsList.setSelection(pos);
      }
    });
  }

  /**
   * Without both contacts permissions it requests them and returns; onRequestPermissionsResult
   * calls this again once they are granted. With a remembered default account the selection is
   * saved directly, and otherwise the account chooser opens. It returns true on every path.
   */
  public final boolean selectDefaultAccount() {
    String useDefaultAccountKey = getString(R.string.key_use_default_account);
    String defaultAccountKey = getString(R.string.key_default_account);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    if (checkContactsPermissions()) {
      if (prefs.getBoolean(useDefaultAccountKey, false)) {
        AccountData selectedAccount =
            PreferenceUtils.getPersistedAccount(this, defaultAccountKey);

        if (selectedAccount != null) {
          saveSelectedContacts(selectedAccount);
          return true;
        }
      }
      // show 'Select account' instead
      AccountChoiceDialogFragment
          .newInstance()
          .show(getFragmentManager(), DIALOG_SELECT_ACCOUNT);
    }
    return true;
  }

  /**
   * With no row checked, getSelectedContacts returns every row, so 10 rows with none checked
   * export 10 ids with exportAll true. An empty list only shows a toast.
   */
  public final void exportVCard(boolean isBackupRunning) {
    if (isBackupRunning) {
      showBackupSyncDialog();
      return;
    }

    ArrayList<String> selectedContacts = getSelectedContacts();
    if (selectedContacts.size() == 0) {
      Toast.makeText(this, R.string.toast_no_contacts_for_export, Toast.LENGTH_SHORT)
          .show();
    } else {
      boolean exportAll = contactsAdapter.getCount() == selectedContacts.size();
      VCardExportActivity.startExportForResult(this, selectedContacts,
          REQUEST_EXPORT_VCARD, exportAll);
    }
  }

  private void showBackupSyncDialog() {
    InfoDialogFragment.newInstance(R.string.dialog_title_attention, R.string.dialog_backup_sync_message)
        .show(getFragmentManager(), DIALOG_INFO);
  }

  /**
   * With exactly one card selected every method is offered; with more, only EMAIL.
   * sendMethodFilter then removes methods from that list. A single-row list with nothing checked
   * also counts as one selected card.
   */
  public final void showSendMethodDialog() {
    List<SendMethod> availableMethods = new ArrayList<>();
    SendMethod[] sendMethods = SendMethod.values();
    boolean oneContactSelected = getSelectedContacts().size() == 1;
    for (SendMethod sendMethod : sendMethods) {
      if (oneContactSelected || sendMethod.equals(SendMethod.EMAIL)) {
        availableMethods.add(sendMethod);
      }
    }

    availableMethods = sendMethodFilter.filter(availableMethods);

    SelectDialogFragment.newInstance(this, oneContactSelected ? R.string.dialog_title_send_one
            : R.string.dialog_title_send_many,
        availableMethods.toArray(
            new SendMethod[availableMethods.size()]))
        .show(getFragmentManager(), DIALOG_SELECT_SEND_METHOD);
  }

  /**
   * Both READ_CONTACTS and WRITE_CONTACTS are needed; if either is missing they are requested
   * together under REQUEST_PERMISSION_CONTACTS and false is returned.
   */
  public final boolean checkContactsPermissions() {
    if (PermissionUtils.hasPermissions(this, Manifest.permission.READ_CONTACTS)
        && PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_CONTACTS)) {
      return true;
    } else {
      PermissionUtils.requestPermissions(this, new String[]{
          Manifest.permission.READ_CONTACTS,
          Manifest.permission.WRITE_CONTACTS
      }, REQUEST_PERMISSION_CONTACTS);
      return false;
    }
  }

  /**
   * The result arrives under REQUEST_SAVE_TO_CONTACTS, where RESULT_OK ends selection mode and
   * shows a toast.
   */
  public final void saveSelectedContacts(AccountData selectedAccount) {
    ArrayList<String> selectedContacts = getSelectedContacts();
    SaveContactsProgressActivity.startForResult(this, selectedContacts.toArray(
        new String[selectedContacts.size()]), selectedAccount, REQUEST_SAVE_TO_CONTACTS);
  }

  /**
   * With remember set the account becomes the default, so the next save skips the chooser in
   * selectDefaultAccount.
   */
  @Override
  public void onAccountDialogItemSelected(String tag, int which, AccountData selectedAccount, boolean remember) {
    if (!DIALOG_SELECT_ACCOUNT.equals(tag)) {
      throw new IllegalStateException("Unknown tag: " + tag);
    }

    if (remember) {
      PreferenceUtils.setDefaultAccount(this, selectedAccount);
    }
    saveSelectedContacts(selectedAccount);
  }

  /**
   * A session starts before either camera. The in-app CameraActivity opens directly; the system
   * camera first goes through the CAMERA permission check.
   */
  public final void launchCamera() {
    SessionHelper.startSession(this);
    boolean useSystemCamera = PreferenceUtils.shouldUseSystemCamera(this);
    if (!useSystemCamera) {
      CameraActivity.startCamera(this);
    } else {
      requestCameraPermission();
    }
  }

  public final void requestCameraPermission() {
    if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
      openSystemCamera();
    } else {
      // ask for permission
      PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, REQUEST_PERMISSION_CAMERA);
    }
  }

  /**
   * Sets the empty view only when the database has no visible contacts; a database error is
   * printed and the view stays unchanged.
   */
  public final void updateEmptyView() {
    try {
      if (DatabaseManager.getInstance().getVisibleContactsCount() == 0) {
        contactsList.setEmptyView(findViewById(R.id.empty_contacts));
      }
    } catch (BcrDatabaseException e) {
      e.printStackTrace();
    }
  }

  /**
   * Maps checked positions to card ids through the adapter, or takes every row when none is
   * checked. Delete, export, send and save all share this fallback.
   */
  public final ArrayList<String> getSelectedContacts() {
    // when no selected documents, export all
    int[] checkedInListContactsIds = ListViewHelper.getCheckedPositions(contactsList);
    ArrayList<String> checkedContacts = new ArrayList<>();
    if (checkedInListContactsIds.length != 0) {
      for (int i : checkedInListContactsIds) {
        String id = contactsAdapter.getCardId(i);
        checkedContacts.add(id);
      }
    } else {
      for (int i = 0; i < contactsAdapter.getCount(); i++) {
        String id = contactsAdapter.getCardId(i);
        checkedContacts.add(id);
      }
    }
    return checkedContacts;
  }

  /**
   * Nothing happens when the reminder is disabled or set to the standard option; an unknown option
   * is logged and ignored. The dialog opens only when GdprHelper allows it.
   */
  public final void showGdprReminder() {
    if (!gdprReminder.isEnabled() || gdprReminder.getReminderOption() == R.id.standartReminderRB) return;

    GdprDialogWrapperActivity.DialogType dialogType = null;

    switch (gdprReminder.getReminderOption()) {
      case R.id.analyticsReminderRB:
        dialogType = GdprDialogWrapperActivity.DialogType.ANALYTICS_DIALOG;
        break;
      case R.id.adsReminderRB:
        dialogType = GdprDialogWrapperActivity.DialogType.ADS_DIALOG;
        break;
      default:
        Logger.warn(TAG, "can't show " + gdprReminder.getReminderOption());
    }

    if (dialogType == null) return;

    if (GdprHelper.canShowDialog(this)) {
      Intent intent = GdprDialogWrapperActivity.createIntent(this, dialogType);
      startActivity(intent);
    }
  }

  /**
   * Does nothing until setupActionBar has built groupsAdapter.
   */
  public final void showMoveToDialog() {
    if (groupsAdapter == null) return;

    List<GroupsWithCounterTable.GroupItem> groups = copyGroupList(groupsAdapter.getGroups());
    ChoiceGroupActivity.start(
        this,
        REQUEST_MOVE_TO_GROUP,
        groups.toArray(new GroupsWithCounterTable.GroupItem[groups.size()]));
  }

  /**
   * For example, [All(-1), Work(5), null-id] copies to [Work(5)], a list of new items without the
   * counter.
   */
  public final List<GroupsWithCounterTable.GroupItem> copyGroupList(List<GroupsWithCounterTable.GroupItem> list) {
    List<GroupsWithCounterTable.GroupItem> result = new ArrayList<>();

    for (GroupsWithCounterTable.GroupItem item : list) {
      // The "All contacts" entry (ALL_GROUPS_ID) and entries whose id is null are left out, and
      // the copies carry only id and title.
      if (item.id == null || ALL_GROUPS_ID.equals(item.id)) continue;

      result.add(new GroupsWithCounterTable.GroupItem(item.id, item.title));
    }

    return result;
  }

  /**
   * The reminder is cleared only when the dialog can show, so otherwise it stays pending for the
   * next checkReminder.
   */
  public final void showGdprDialog(GdprDialogWrapperActivity.DialogType type) {
    if (GdprHelper.canShowDialog(this)) {
      subscriptionManager.clearReminder();
      startActivity(GdprDialogWrapperActivity.createIntent(this, type));
    }
  }

  /**
   * Clears the reminder before showing the message; the OK button only closes the dialog.
   */
  public final void showSubscriptionEndDialog() {
    subscriptionManager.clearReminder();

    new AlertDialog.Builder(BaseContactsActivity.this)
        .setMessage(R.string.corp_subscription_end)
        .setPositiveButton(R.string.action_ok, (dialog, id) -> {
        })
        .create().show();
  }

  /**
   * When the license screen is already showing, the reminder is left unchanged.
   */
  public final void checkLicense() {
    if (licenseChecker.isShown()) return;
    subscriptionManager.clearReminder();
    licenseChecker.show(this);
  }

  /**
   * An Unauthorized result only shows a toast and skips sync. Every other result runs syncIfNeeded
   * and then shows the subscription-ended dialog if the status is Ended.
   */
  public final void handleLicenseState(LicenseState.Result licenseState) {
    if (licenseState instanceof LicenseState.Result.Unauthorized) {
      Toast.makeText(this, R.string.unauthorized_401, Toast.LENGTH_LONG).show();
      return;
    }

    getActionHandler().syncIfNeeded();

    if (subscriptionManager.getStatus(false) instanceof SubscriptionManager.Status.Ended) {
      showSubscriptionEndDialog();
    }
  }

  /**
   * restoreState must come first because setupContactsList reads sortMode. initLoader with null
   * arguments gives an empty loader until ReloadTask restarts it with real ones.
   */
  public void initViews(Bundle state) {
    // restore members from saved state
    restoreState(state);
    setContentView(R.layout.contacts_view);

    groupsObserver = new GroupsObserver(new Handler());

    setupRefreshLayout();

    setupContactsList();
    setupButtons();

    // First we start the asynchronous startup tasks
    getLoaderManager().initLoader(0, null, this);
    getContentResolver().registerContentObserver(
        GroupsTable.getContentUri(this), true,
        groupsObserver);

    getActionBar().setDisplayShowTitleEnabled(false);
    getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    new ReloadTask().execute();

    installKeyboardListener();

    initialized = true;
  }

  /**
   * Restore members from saved state.
   *
   * @param state The state bundle.
   */
  public final void restoreState(Bundle state) {
    // A saved state means recreation, so any rate-us dialog restored by the fragment manager is
    // removed; onResume can show a new one.
    if (state != null) {
      dismissRateUsDialog();
    }

    licenseChecker = new LicenseChecker();

    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(this);
    // Defaults are "All contacts" and SortMode.LAST. valueOf throws if the stored sort name
    // matches no constant.
    selectedGroupId = prefs.getString(getString(R.string.key_selected_group_id),
        ALL_GROUPS_ID);
    sortMode = SortMode.valueOf(prefs.getString(getString(R.string.key_selected_sort_mode),
        SortMode.LAST.name()));

    savedState = state;
  }

  /**
   * Removes the fragment by its tag through a committed transaction; nothing happens when none is
   * attached.
   */
  public final void dismissRateUsDialog() {
    FragmentManager fragmentManager = getFragmentManager();
    Fragment adPrompt = fragmentManager.findFragmentByTag(RATE_US_DIALOG_TAG);
    if (adPrompt != null) {
      fragmentManager.beginTransaction()
          .remove(adPrompt)
          .commit();
    }
  }

  /**
   * Sets the given action, for example OPEN_CAMERA_ACTION, on the explicit CustomContactsActivity
   * intent and starts it from the caller's context.
   */
  public static void startWithAction(Context context, String action) {
    Intent intent = createCustomContactsIntent(context);
    intent.setAction(action);
    context.startActivity(intent);
  }

  public static Intent createCustomContactsIntent(Context context) {
    return new Intent(context, CustomContactsActivity.class);
  }
}
