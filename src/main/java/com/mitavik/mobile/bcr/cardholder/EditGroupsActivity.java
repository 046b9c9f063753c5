/*
 * Lets the user manage contact groups in a list: create, rename and delete groups, reorder them,
 * and move one group's contacts into another. A cursor loader feeds the group rows into
 * setupViews, which rebuilds the adapter, the header total and any restored selection. A content
 * observer on the groups URI restarts that loader whenever the table changes. Checking rows drives
 * an action mode whose menu depends on how many rows are checked; reordering only rearranges the
 * adapter's position array, and the new order is sent to a task when the action mode ends. Each
 * edit runs as a task inside GroupTaskProgressActivity, whose result comes back through
 * onActivityResult and is routed by its action string.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.contentprovider.GroupsTable;
import com.mitavik.mobile.bcr.contentprovider.GroupsWithCounterTable;
import com.mitavik.mobile.bcr.tasks.CreateNewGroupTask;
import com.mitavik.mobile.bcr.tasks.DeleteGroupsTask;
import com.mitavik.mobile.bcr.tasks.GroupTaskProgressActivity;
import com.mitavik.mobile.bcr.tasks.GroupTaskResult;
import com.mitavik.mobile.bcr.tasks.MoveGroupContactsTask;
import com.mitavik.mobile.bcr.tasks.RenameGroupTask;
import com.mitavik.mobile.bcr.tasks.SetOrderTask;
import com.mitavik.mobile.bcr.ui.ListViewHelper;
import com.mitavik.mobile.bcr.ui.dialog.EditTextDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.SelectDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnEditDialogListener;
import com.mitavik.mobile.bcr.utils.DialogFragmentUtils;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import unnamed.CombinedHandler;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.GroupItemClickListener;
import unnamed.GroupsAdapter;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.Injector;
import unnamed.PermissionDialogFactory;
import unnamed.RefreshGroupsRunnable;
import unnamed.ScrollToPositionRunnable;
import unnamed.SyncCommands;

public class EditGroupsActivity extends BCRCheckInitializedActivity implements OnEditDialogListener, CombinedHandler, SelectDialogFragment.SelectDialogFragmentListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "EditGroupsActivity";
    /**
     * Dialog fragment tags; the dialog callbacks compare getTag() against these to decide which
     * task to launch, and any other tag throws.
     */
    private static final String DIALOG_DELETE = "DIALOG_DELETE";
    private static final String DIALOG_SELECT_GROUP = "DIALOG_SELECT_GROUP";
    private static final String DIALOG_NEW_GROUP = "DIALOG_NEW_GROUP";
    private static final String DIALOG_RENAME_GROUP = "DIALOG_RENAME_GROUP";
    /**
     * Extra names read from the task's result intent in onActivityResult.
     */
    private static final String EXTRA_GROUP_TASK_ACTION = "com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_ACTION";
    private static final String EXTRA_GROUP_TASK_RESULT = "com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_RESULT";

    /**
     * Argument keys stored in each dialog's argument bundle, so the chosen group ids travel with
     * the dialog fragment instead of depending on the list's checked state when the user answers.
     */
    private static final String KEY_GROUPS_IDS = "com.mitavik.mobile.bcr.KEY_GROUPS_IDS";
    private static final String KEY_GROUP_ID = "com.mitavik.mobile.bcr.KEY_GROUP_ID";

    /**
     * Saved-state keys for the checked list positions and the adapter's reorder array, written in
     * onSaveInstanceState and read back in setupViews.
     */
    private static final String CHECKED_ITEMS = "com.mitavik.mobile.bcr.CHECKED_ITEMS";
    private static final String KEY_POSITIONS_PROXY = "com.mitavik.mobile.bcr.KEY_POSITIONS_PROXY";

    private static final String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";

    private static final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";

    /**
     * One request code is shared by every group task; the action extra in the result tells the
     * tasks apart.
     */
    private static final int REQUEST_CODE_TASK_DIALOG = 1;

    /**
     * True between onResume and onPause; onLoadFinished uses it to decide whether to rebuild the
     * views now or defer.
     */
    public boolean _resumed = false;

    /**
     * Set when a load finishes while paused; paired with _cursor so that onResume applies the
     * deferred result exactly once.
     */
    public boolean _dataHasLoaded = false;

    public GroupsAdapter _adapter;

    public ContentObserver _contentObserver;

    /**
     * Controls whether onStart records the tracking event; see onStart.
     */
    public boolean _freshStart = true;

    /**
     * Inflated once and reused, because setupViews runs on every load and adding the header again
     * would stack duplicate headers.
     */
    public View _headerView;

    /**
     * Restore bundle kept from onCreate until a non-null cursor has been applied in setupViews.
     */
    public Bundle _savedState;

    public ListView _groupsListView;
    /**
     * Non-null while the contextual selection bar is shown; updateActionMode and
     * onDestroyActionMode keep it in step with the checked count.
     */
    public ActionMode _actionMode;
    /**
     * Disposed in onDestroy.
     */
    public CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Resolved from the injector's root scope when the activity object is constructed, before
     * onCreate runs.
     */
    public final AnalyticsTracker mPresenter = Injector.openScope(Injector.ROOT_SCOPE).getInstance(AnalyticsTracker.class);

    /**
     * Launches the screen with a plain intent; this class reads no extras from it.
     */
    public static void start(Context context) {
        context
                .startActivity(new Intent(context, EditGroupsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_groups_view);
        enableHomeUp();
        _savedState = savedInstanceState;

        // Builds an empty list at once so the list view and header exist before the first load;
        // _savedState is kept because the cursor is null.
        setupViews(null);

        // Watches the groups URI and its descendants, so any insert, update or delete there
        // restarts the loader.
        _contentObserver = new GroupsContentObserver(new Handler());
        getContentResolver().registerContentObserver(GroupsTable.getContentUri(this), true, _contentObserver);

        getLoaderManager().initLoader(0, null, this);
        // Decides whether the next onStart counts as a fresh open.
        _freshStart = savedInstanceState == null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // After a fresh creation every onStart tracks; after a restore from saved state the first
        // onStart is skipped and the flag is reset, so later starts, such as returning from
        // another screen, track again.
        if (_freshStart) {
            mPresenter.trackImport();
        } else {
            _freshStart = true;
        }
    }

    public void enableHomeUp() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume  _dataHasLoaded:" + _dataHasLoaded);
        super.onResume();
        _resumed = true;
        // Applies a cursor that arrived while paused, then drops the reference so it is not
        // applied a second time.
        if (_dataHasLoaded) {
            _dataHasLoaded = false;
            setupViews(_cursor);
            _cursor = null;
        }

    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");
        _resumed = false;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.debug(TAG, "onSaveInstanceState()");
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
        // Both arrays are null when the views were never built; setupViews treats a null proxy as
        // no saved order.
        outState.putIntArray(CHECKED_ITEMS, _groupsListView != null ? ListViewHelper.getCheckedPositions(_groupsListView) : null);
        outState.putIntArray(KEY_POSITIONS_PROXY, _adapter != null ? _adapter.getPositions() : null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.debug(TAG, "onCreateLoader");
        // Uses loader id 0; the content observer restarts the same id, so only one groups loader
        // exists.
        return DatabaseManager.getInstance().getGroupsCursorLoader();
    }

    public Cursor _cursor;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Logger.debug(TAG, "onLoadFinished");
        // Views are rebuilt only while resumed; otherwise the cursor is parked for onResume. A
        // second load while paused replaces the parked cursor.
        if (_resumed) {
            setupViews(cursor);
        } else {
            Logger.debug(TAG, "set _dataHasLoaded true");
            _dataHasLoaded = true;
            _cursor = cursor;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Logger.debug(TAG, "onLoaderReset");
        // Rebuilds with a null cursor so the adapter stops referring to the cursor the loader is
        // releasing.
        setupViews(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends subscriptions and unregisters the observer so no loader restart is requested after
        // destruction.
        mDisposables.dispose();
        getContentResolver().unregisterContentObserver(_contentObserver);
    }

    /**
     * Drives the contextual bar: the menu is rebuilt from the checked count on every invalidate,
     * and ending the mode saves any reorder.
     */
    private final class ActionModeCallback implements ActionMode.Callback {
        /**
         * Returns true when every proxy[i] equals i, meaning the displayed order is unchanged; for
         * example [0,1,2] gives true and [0,2,1] gives false. An empty array gives true.
         */
        public final boolean isIdentityOrder(int[] proxy) {
            boolean result = false;
            for (int i = 0; i < proxy.length; i++) {
                if (proxy[i] != i) {
                    return result;
                }
            }
            result = true;
            return result;
        }


        /**
         * Menu for exactly one checked row: the four icons start at the enabled alpha, then items
         * are disabled according to where the row sits relative to the adapter's position helpers
         * and whether the group has contacts.
         */
        public final void inflateSingleSelectMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.edit_group, menu);
            MenuItem moveItem = menu.findItem(R.id.menu_move);
            MenuItem moveUpItem = menu.findItem(R.id.menu_move_up);
            MenuItem moveDownItem = menu.findItem(R.id.menu_move_down);
            MenuItem deleteItem = menu.findItem(R.id.menu_delete);
            int enableAlphaValue = getResources().getInteger(R.integer.alpha_enable_value);
            int alphaDisableValue = getResources().getInteger(R.integer.alpha_disable_value);

            moveItem.getIcon().setAlpha(enableAlphaValue);
            moveUpItem.getIcon().setAlpha(enableAlphaValue);
            moveDownItem.getIcon().setAlpha(enableAlphaValue);
            deleteItem.getIcon().setAlpha(enableAlphaValue);
            final int count = _adapter.getCount();
            final int position = ListViewHelper.getCheckedPosition(_groupsListView);
            // At firstPosition the row cannot go further up, so move up and make-first are both
            // disabled.
            if (position == GroupsAdapter.firstPosition(count)) {
                moveUpItem.setEnabled(false);
                moveUpItem.getIcon().setAlpha(alphaDisableValue);
                MenuItem bringToFirstItem = menu.findItem(R.id.menu_make_first);
                bringToFirstItem.setEnabled(false);
            }
            // At lastPosition the row cannot go further down.
            if (position == GroupsAdapter.lastPosition(count)) {
                moveDownItem.setEnabled(false);
                moveDownItem.getIcon().setAlpha(alphaDisableValue);
            }
            // Rows at secondPosition, secondLastPosition or thirdLastPosition cannot be moved up
            // or down, renamed or made first.
            if (position == GroupsAdapter.secondPosition(count)
                    || position == GroupsAdapter.secondLastPosition(count)
                    || position == GroupsAdapter.thirdLastPosition(count)) {
                moveDownItem.setEnabled(false);
                moveDownItem.getIcon().setAlpha(alphaDisableValue);
                moveUpItem.setEnabled(false);
                moveUpItem.getIcon().setAlpha(alphaDisableValue);
                MenuItem renameItem = menu.findItem(R.id.menu_rename);
                renameItem.setEnabled(false);
                MenuItem bringToFirstItem = menu.findItem(R.id.menu_make_first);
                bringToFirstItem.setEnabled(false);

            }
            // Moving contacts is disabled when this group's contacts_count is 0, since there is
            // nothing to move.
            int n = _adapter.getIntValue(position,
                    "contacts_count");
            if (n == 0) {
                moveItem.setEnabled(false);
                moveItem.getIcon().setAlpha(alphaDisableValue);
            }
        }

        /**
         * Menu for two or more checked rows; only the items of the edit_groups menu are offered,
         * with the delete icon set to the enabled alpha.
         */
        public final void inflateMultiSelectMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.edit_groups, menu);
            int enableAlphaValue = getResources().getInteger(R.integer.alpha_enable_value);
            MenuItem deleteItem = menu.findItem(R.id.menu_delete);
            Drawable icon = deleteItem.getIcon();
            icon.setAlpha(enableAlphaValue);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Logger.debug(TAG, "onActionItemClicked");
            int itemId = item.getItemId();
            if (itemId == R.id.menu_delete) {
                showDeleteDialog();
            } else if (itemId == R.id.menu_rename) {
                showRenameDialog();
            } else if (itemId == R.id.menu_make_first) {
                moveSelectedToFirst(mode);
            } else if (itemId == R.id.menu_move) {
                showMoveDialog();
            } else if (itemId == R.id.menu_move_down) {
                moveSelectedDown(mode);
            } else if (itemId == R.id.menu_move_up) {
                moveSelectedUp(mode);
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            Logger.debug(TAG, "onCreateActionMode");
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            Logger.debug(TAG, "onDestroyActionMode");
            // Clearing the checks ends the selection that started the mode, and nulling
            // _actionMode lets updateActionMode start a fresh one later.
            ListViewHelper.uncheckAll(_groupsListView);
            _actionMode = null;

            // Persist the new order only if the user actually reordered groups
            if (!isIdentityOrder(_adapter.getPositions())) {
                Intent intent = SetOrderTask.createTaskIntent(_adapter.getPositions());
                GroupTaskProgressActivity.start(EditGroupsActivity.this, intent, REQUEST_CODE_TASK_DIALOG);
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            Logger.debug(TAG, "onPrepareActionMode");
            // Cleared first because this runs on every invalidate, and inflating again would add
            // duplicate items.
            menu.clear();
            int count = ListViewHelper.getCheckedCount(_groupsListView);
            mode.setTitle(String.format(getString(R.string.format_selected), count));
            // Zero checked rows logs a warning and leaves the menu empty.
            switch (count) {
                case 0:
                    Logger.warning(TAG, "count = 0");
                    break;
                case 1:
                    inflateSingleSelectMenu(menu);
                    break;
                default:
                    inflateMultiSelectMenu(menu);
            }
            return true;
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialogFragment) {
        final String tag = dialogFragment.getTag();
        // The group ids were stored in the dialog's arguments when it was shown, so finishing the
        // action mode first, which unchecks every row, does not lose them.
        if (tag.equals(DIALOG_DELETE)) {
            _actionMode.finish();

            String[] groupsIds = dialogFragment.getArguments().getStringArray(KEY_GROUPS_IDS);
            Intent taskIntent = DeleteGroupsTask.createTaskIntent(groupsIds);
            GroupTaskProgressActivity.start(this, taskIntent, REQUEST_CODE_TASK_DIALOG);
        } else {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
    }

    @Override
    public void onDialogItemSelected(DialogFragment dialogFragment, int which, Object result) {
        final String tag = dialogFragment.getTag();
        // The picker is dismissed before acting; the source id still comes from the fragment's own
        // arguments.
        DialogFragmentUtils.dismiss(this, tag, true);
        if (tag.equals(DIALOG_SELECT_GROUP)) {
            _actionMode.finish();
            String sourceGroupId = dialogFragment.getArguments().getString(KEY_GROUP_ID);
            // The result is the GroupItem that getGroupItems built for the chosen row.
            String destinationGroupId = ((GroupsWithCounterTable.GroupItem) result).id;
            Intent taskIntent = MoveGroupContactsTask.createTaskIntent(sourceGroupId, destinationGroupId);
            GroupTaskProgressActivity.start(this, taskIntent, REQUEST_CODE_TASK_DIALOG);
        } else {
            throw new IllegalStateException("Unknown tag: " + tag);
        }
    }

    @Override
    public void onSingleChoiceDialogCancel(DialogFragment dialogFragment) {
    }

    @Override
    public void onOkDialog(DialogFragment dialogFragment, String result) {
        String tag = dialogFragment.getTag();
        Logger.debug(TAG, "onEditTextDialogOk from " + tag);
        DialogFragmentUtils.dismiss(this, tag, true);
        // Leading and trailing spaces are stripped; a name of only spaces, such as "   ", becomes
        // empty and shows a toast instead of starting a task.
        String text = result.trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.toast_enter_group_name, Toast.LENGTH_SHORT).show();
        } else {
            if (tag.equals(DIALOG_NEW_GROUP)) {
                // A new group can be requested from the options menu with nothing checked, so the
                // action mode may be null here.
                if (_actionMode != null) {
                    _actionMode.finish();
                }

                Intent taskIntent = CreateNewGroupTask.createTaskIntent(text);
                GroupTaskProgressActivity.start(this, taskIntent, REQUEST_CODE_TASK_DIALOG);
            } else {
                if (tag.equals(DIALOG_RENAME_GROUP)) {
                    if (_actionMode != null) {
                        _actionMode.finish();
                    }

                    // Id of the group whose title seeded this dialog, stored there by
                    // showRenameDialog.
                    String groupId = dialogFragment.getArguments().getString(KEY_GROUP_ID);

                    Intent taskIntent = RenameGroupTask.createTaskIntent(groupId, text);
                    GroupTaskProgressActivity.start(this, taskIntent, REQUEST_CODE_TASK_DIALOG);
                } else {
                    throw new IllegalStateException("Unknown tag: " + tag);
                }
            }
        }

    }

    @Override
    public void onDialogDismissed(DialogFragment dialogFragment) {
    }

    @Override
    public void onCancelDialog(DialogFragment dialogFragment) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_TASK_DIALOG:
                // The task reports failure as RESULT_CANCELED, with the exception in an extra when
                // there is one. A cancelled result may come without data.
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (data != null && data.hasExtra("com.mitavik.mobile.bcr.EXTRA_EXCEPTION")) {
                        Throwable throwable = (Throwable) data.getSerializableExtra("com.mitavik.mobile.bcr.EXTRA_EXCEPTION");
                        Logger.error(TAG, "", throwable);
                    }
                } else {
                    // Any result other than RESULT_CANCELED carries the action string and a
                    // GroupTaskResult; dispatchTaskResult routes by the action, then cards are
                    // refreshed.
                    String action = data.getStringExtra(EXTRA_GROUP_TASK_ACTION);
                    GroupTaskResult taskResult = (GroupTaskResult) data.getSerializableExtra(EXTRA_GROUP_TASK_RESULT);
                    dispatchTaskResult(action, taskResult);
                    SyncCommands.refreshCards();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Only set-order and create-group results get their own handlers; delete, rename and move
     * share handleTaskResult. An unrecognised action throws.
     */
    public final void dispatchTaskResult(String action, GroupTaskResult taskResult) {
        if (action.equals("com.mitavik.mobile.bcr.action.ACTION_SET_ORDER")) {
            handleSetOrderResult(taskResult);
        } else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_CREATE_NEW_GROUP")) {
            handleCreateGroupResult(taskResult);
        } else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_DELETE_GROUPS")) {
            handleTaskResult(taskResult);
        } else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_RENAME_GROUP")) {
            handleTaskResult(taskResult);
        } else if (action.equals("com.mitavik.mobile.bcr.action.ACTION_MOVE_GROUP_CONTACTS")) {
            handleTaskResult(taskResult);
        } else {
            throw new IllegalArgumentException("Unknown action: " + action);
        }
    }

    public final void showDeleteDialog() {
        // Collects the _id of each checked row, in checked-position order.
        int[] checkedPositions = ListViewHelper.getCheckedPositions(_groupsListView);
        String[] groupsIds = new String[checkedPositions.length];
        for (int i = 0; i < checkedPositions.length; i++) {
            groupsIds[i] = _adapter.getStringValue(checkedPositions[i], "_id");
        }

        // Exactly one id picks the singular message; any other count picks the plural.
        String message = groupsIds.length == 1 ? getString(R.string.dialog_delete_group_message) : getString(R.string.dialog_delete_groups_message);
        DialogFragment f = PermissionDialogFactory.createConfirmDialog(this, R.string.dialog_delete, message);

        // The ids travel in the dialog's arguments and are read back in onDialogPositiveClick.
        f.getArguments().putStringArray(KEY_GROUPS_IDS, groupsIds);
        f.show(getFragmentManager(), DIALOG_DELETE);
    }

    public final void showMoveDialog() {
        // The picker offers every group from getGroupItems, including the source group itself.
        int position = ListViewHelper.getCheckedPosition(_groupsListView);
        String groupId = _adapter.getStringValue(position, "_id");
        DialogFragment f = SelectDialogFragment.newInstance(this, R.string.dialog_move_contacts_to, getGroupItems());
        f.getArguments().putString(KEY_GROUP_ID, groupId);
        f.show(getFragmentManager(), DIALOG_SELECT_GROUP);
    }

    public final void showRenameDialog() {
        int position = ListViewHelper.getCheckedPosition(_groupsListView);
        // A position of -1 is rejected before any adapter lookup.
        if (position == -1) {
            throw new IllegalStateException("attemp to rename more than one group");
        }

        String id = _adapter.getStringValue(position, "_id");
        String title = _adapter.getStringValue(position, "title");
        // The dialog is prefilled with the current title; onOkDialog reads the group id back from
        // its arguments.
        DialogFragment f = EditTextDialogFragment.newInstance(R.string.dialog_rename_group, title);
        f.getArguments().putString(KEY_GROUP_ID, id);
        f.show(getFragmentManager(), DIALOG_RENAME_GROUP);
    }

    /**
     * Builds one item per adapter row, in adapter order: the row's _id as the first argument, the
     * name GroupsTable.getName gives for its group_type and title as the second, and -1 as the
     * third.
     */
    public final GroupsWithCounterTable.GroupItem[] getGroupItems() {
        ArrayList<GroupsWithCounterTable.GroupItem> items = new ArrayList<>();
        for (int i = 0; i < _adapter.getCount(); i++) {
            String title = _adapter.getStringValue(i, "_id");
            String subTitle = _adapter.getStringValue(i, "title");
            subTitle = GroupsTable.getName(_adapter.getIntValue(i, "group_type"), subTitle, this);
            items.add(new GroupsWithCounterTable.GroupItem(title, subTitle, -1));
        }
        return items.toArray(new GroupsWithCounterTable.GroupItem[items.size()]);
    }

    public final void scrollToSelected() {
        int pos = ListViewHelper.getCheckedPosition(_groupsListView);
        if (pos != -1) {
            // ListView positions count header rows and adapter positions do not; with one header,
            // checked adapter position 3 scrolls to list position 4.
            final int realPos = pos + _groupsListView.getHeaderViewsCount();
            Logger.debug(TAG, "scroll to position=" + pos);
            // Posted so the scroll runs after the list has laid out its current adapter.
            _groupsListView.post(new ScrollToPositionRunnable(EditGroupsActivity.this, realPos));
        }
    }

    /**
     * Runs for every load, reset and deferred resume, each time with a new adapter over the given
     * cursor; a null cursor gives an empty list and a header total of 0.
     */
    public final void setupViews(Cursor cursor) {
        Logger.debug(TAG, "setupViews scursor: " + (cursor == null ? "null" : cursor.getCount()));
        _adapter = new GroupsAdapter(this, R.layout.groups_list_item, cursor, new String[]{"title",
                "contacts_count", "group_type"}, new int[]{R.id.label_group_name, R.id.label_contacts_count});

        if (_savedState != null) {
            // The saved reorder array is applied only if its length matches the current row count;
            // if a group was added or removed since it was saved, the default order is used.
            int[] adapterProxy = _savedState.getIntArray(KEY_POSITIONS_PROXY);
            if (adapterProxy != null && adapterProxy.length == _adapter.getCount()) {
                _adapter.setPositions(adapterProxy);
            }
        }

        _groupsListView = (ListView) findViewById(R.id.groups_listview);
        _groupsListView.setSelector(R.drawable.abs__list_selector_holo_dark);

        if (_headerView == null) {
            _headerView = getLayoutInflater().inflate(
                    R.layout.groups_list_header, null);
            _groupsListView.addHeaderView(_headerView, null, false);
        }

        // The header shows the sum of contacts_count over all rows.
        int count = sumContactsCount(cursor);
        TextView contactsCountLabel = (TextView) _headerView.findViewById(R.id.label_contacts_count);
        contactsCountLabel.setText(Integer.toString(count));

        _groupsListView.setAdapter(_adapter);
        // Multiple choice lets several rows be checked at once; row clicks go to
        // GroupItemClickListener.
        _groupsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        _groupsListView.setOnItemClickListener(new GroupItemClickListener(this));

        // Checks are restored on each call while the saved state is held, so they are applied
        // again once real rows arrive; updateActionMode then recreates the bar for the restored
        // selection.
        if (_savedState != null) {
            ListViewHelper.uncheckAll(_groupsListView);

            int[] checkedItems = _savedState.getIntArray(CHECKED_ITEMS);
            ListViewHelper.checkItems(_groupsListView, checkedItems);
            updateActionMode();
            scrollToSelected();
        }

        // The saved state is released only after a real cursor, because the first call from
        // onCreate has no rows to apply it to.
        if (cursor != null) {
            _savedState = null;
        }
        Logger.debug(TAG, "end setupViews");
    }


    /**
     * Keeps the action mode in step with the checked count: zero ends it, and otherwise it is
     * started or its menu is refreshed.
     */
    public final void updateActionMode() {
        int count = ListViewHelper.getCheckedCount(_groupsListView);

        Logger.debug(TAG, "updateActionBarcount= " + count);

        if (count == 0) {
            if (_actionMode != null) {
                _actionMode.finish();
                _actionMode = null;
            }
        } else {
            if (_actionMode == null) {
                _actionMode = startActionMode(new ActionModeCallback());
            } else {
                _actionMode.invalidate();
            }
        }
    }

    /**
     * Walks the row up to the adapter's firstPosition one swap at a time, then invalidates so the
     * menu re-checks the new position.
     */
    public final void moveSelectedToFirst(ActionMode action) {
        int pos = ListViewHelper.getCheckedPosition(_groupsListView);
        swapPositions(pos, GroupsAdapter.firstPosition(_adapter.getCount()));
        action.invalidate();
    }

    /**
     * Moves the row one place up; swapPositions refuses a swap that leaves the valid range.
     */
    public final void moveSelectedUp(ActionMode action) {
        int pos = ListViewHelper.getCheckedPosition(_groupsListView);
        swapPositions(pos, pos - 1);
        action.invalidate();
    }

    /**
     * Moves the row one place down, with the same range check in swapPositions.
     */
    public final void moveSelectedDown(ActionMode action) {
        int pos = ListViewHelper.getCheckedPosition(_groupsListView);

        swapPositions(pos, pos + 1);
        action.invalidate();
    }

    /**
     * Moves the row at currentSelectionItemId to movePosition through adjacent swaps, carrying its
     * checked state and position entry along. Example: from 4 to 1 gives step -1 and three swaps,
     * 4 with 3, 3 with 2, then 2 with 1.
     */
    public final void swapPositions(final int currentSelectionItemId, final int movePosition) {

        // Checked state uses ListView positions, which include headers, while the position array
        // uses adapter positions.
        int offset = _groupsListView.getHeaderViewsCount();
        int step = movePosition < currentSelectionItemId ? -1 : 1;
        int iterationCount = Math.abs(movePosition - currentSelectionItemId);
        int currentPosition = currentSelectionItemId;
        int j = 0;
        while (j < iterationCount) {
            // Stops at the first swap whose either end falls outside firstPosition..lastPosition,
            // logging a warning and returning before the redraw.
            if (currentPosition < GroupsAdapter.firstPosition(_adapter.getCount()) || currentPosition > GroupsAdapter.lastPosition(_adapter.getCount())
                    || (currentPosition + step) < GroupsAdapter.firstPosition(_adapter.getCount()) || (currentPosition + step) > GroupsAdapter.lastPosition(_adapter.getCount())) {
                Logger.warning(TAG, "illegal argument: currentPosition=" + currentPosition + " movePosition=" + currentPosition + step);
                return;
            }
            boolean currentItemMarked = _groupsListView.isItemChecked(currentPosition + offset);
            boolean swapItemMarked = _groupsListView.isItemChecked(currentPosition + step + offset);
            _groupsListView.setItemChecked(currentPosition + offset, swapItemMarked);
            _groupsListView.setItemChecked(currentPosition + step + offset, currentItemMarked);
            // Swaps entries of the array from getPositions; this order is what onDestroyActionMode
            // compares against the identity and passes to SetOrderTask.
            int[] proxy = _adapter.getPositions();
            int buf = proxy[currentPosition];
            proxy[currentPosition] = proxy[currentPosition + step];
            proxy[currentPosition + step] = buf;
            ++j;
            currentPosition += step;
        }
        // Redraws with the new order and keeps the moved row on screen.
        _adapter.notifyDataSetChanged();
        scrollToSelected();
    }

    /**
     * Sums contacts_count by moving the cursor to each row in turn; a null cursor gives 0. The
     * cursor is left on its last row.
     */
    public final int sumContactsCount(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            count += cursor.getInt(cursor.getColumnIndex("contacts_count"));
        }
        return count;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.edit_group_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation behaves like Back.
                onBackPressed();
                return true;
            case R.id.menu_add:
                // Opens an empty name dialog; onOkDialog starts CreateNewGroupTask with the
                // trimmed text.
                DialogFragment dialogFragment = EditTextDialogFragment.newInstance(R.string.dialog_create_new_group, null);
                dialogFragment.show(getFragmentManager(), DIALOG_NEW_GROUP);
                break;
        }
        // The add item also reaches the superclass after the switch; only home returns early.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the task's error message as a short toast on failure and does nothing on success.
     */
    public final void handleTaskResult(GroupTaskResult taskResult) {
        if (!taskResult.isSuccess()) {
            String message = taskResult.getErrorMessage(this);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success records the event and posts RefreshGroupsRunnable to the list's message queue.
     */
    public final void handleCreateGroupResult(GroupTaskResult taskResult) {
        if (!taskResult.isSuccess()) {
            String message = taskResult.getErrorMessage(this);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            mPresenter.trackGroupCreated();
            _groupsListView.post(new RefreshGroupsRunnable(this));
        }
    }

    /**
     * Clears any checks left on the list; the result object is not read.
     */
    public final void handleSetOrderResult(GroupTaskResult taskResult) {
        ListViewHelper.uncheckAll(_groupsListView);
    }

    /**
     * Restarts the groups loader on every change, which leads back to onLoadFinished and
     * setupViews.
     */
    private class GroupsContentObserver extends ContentObserver {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        public GroupsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Logger.debug(TAG, "GroupsListContentObserver.onChange with selfChange=" + selfChange);
            super.onChange(selfChange);
            getLoaderManager().restartLoader(0, null, EditGroupsActivity.this);
        }
    }


}
