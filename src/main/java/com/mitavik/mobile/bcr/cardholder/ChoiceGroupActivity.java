/*
 * Lets the user pick a group from the array passed to start, plus a trailing "create new" entry,
 * and returns the choice as the "EXTRA_GROUP_ITEM" extra. The result code is always RESULT_OK, and
 * a null item means nothing was chosen or creation failed. Choosing "create new" opens a name
 * dialog, then GroupTaskProgressActivity runs CreateNewGroupTask. Its reply arrives in
 * onActivityResult and becomes a GroupItem built from the new id and name. Each dialog callback
 * dismisses the dialog by tag and throws on an unexpected tag.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contentprovider.GroupsWithCounterTable;
import com.mitavik.mobile.bcr.tasks.CreateNewGroupTask;
import com.mitavik.mobile.bcr.tasks.GroupTaskProgressActivity;
import com.mitavik.mobile.bcr.tasks.GroupTaskResult;
import com.mitavik.mobile.bcr.ui.dialog.EditTextDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.SelectDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnEditDialogListener;
import com.mitavik.mobile.bcr.utils.ArrayUtils;
import com.mitavik.mobile.bcr.utils.DialogFragmentUtils;

import java.util.ArrayList;
import java.util.Arrays;

import io.reactivex.disposables.CompositeDisposable;
import unnamed.AnalyticsTracker;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.Injector;
import unnamed.SyncCommands;

public class ChoiceGroupActivity extends BCRCheckInitializedActivity implements SelectDialogFragment.SelectDialogFragmentListener, OnEditDialogListener {
    // Request code of GroupTaskProgressActivity
    private static final int REQUEST_CODE_TASK = 1;

    public final String TAG = "ChoiceGroupActivity";
    /**
     * The intent extra is read back as Object[] and copied into this typed array in onCreate.
     */
    public GroupsWithCounterTable.GroupItem[] groupItems;

    /**
     * The caller receives the outcome under the given request code through finishWithGroup.
     */
    public static void start(Activity activity, int requestCode, GroupsWithCounterTable.GroupItem[] categoryItems) {
        Intent intent = new Intent(activity, ChoiceGroupActivity.class);
        intent.putExtra("com.mitavik.mobile.bcr.KEY_GROUPS_ITEMS", categoryItems);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Disposed in onDestroy.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onSingleChoiceDialogCancel(DialogFragment dialog) {
        final String dialogTag = dialog.getTag();
        DialogFragmentUtils.dismiss(this, dialogTag, true);
        if (dialogTag.equals("DIALOG_SELECT_GROUP")) {
            finishWithGroup(null);
        }
        else
            throw new IllegalStateException("Unknown tag: " + dialogTag);
    }

    /**
     * On failure, shows the task's error message and returns a null item. On success, records the
     * event and returns a GroupItem holding the task's id and name.
     */
    public final void onCreateGroupResult(GroupTaskResult taskResult) {
        if (!taskResult.isSuccess()) {
            Toast.makeText(this, taskResult.getErrorMessage(this), Toast.LENGTH_SHORT).show();
            finishWithGroup(null);
        }
        else {
            AnalyticsTracker tracker = Injector.openScope(Injector.ROOT_SCOPE).getInstance(AnalyticsTracker.class);

            tracker.trackGroupCreated();
            finishWithGroup(new GroupsWithCounterTable.GroupItem(taskResult.getGroupId(), taskResult.getGroupName()));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TASK:
                // data may be null when the task is cancelled. An exception
                // extra is optional and is only logged.
                if (resultCode == Activity.RESULT_CANCELED){
                    if(data != null && data.hasExtra("com.mitavik.mobile.bcr.EXTRA_EXCEPTION"))
                        Logger.exception(TAG, "", (Throwable) data.getSerializableExtra("com.mitavik.mobile.bcr.EXTRA_EXCEPTION"));
                    finishWithGroup(null);
                }
                else
                {
                    String action = data.getStringExtra("com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_ACTION");
                    GroupTaskResult taskResult = (GroupTaskResult) data.getSerializableExtra("com.mitavik.mobile.bcr.EXTRA_GROUP_TASK_RESULT");
                    // Only the create-group action is handled; any other action is logged, and
                    // cards are refreshed in both cases.
                    if (action.equals("com.mitavik.mobile.bcr.action.ACTION_CREATE_NEW_GROUP"))
                        onCreateGroupResult(taskResult);
                    else
                        Logger.exception(TAG, "", new IllegalStateException("unknown action: " + action));

                    SyncCommands.refreshCards();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if(!isInitialized())
            return;

        Object[] extras = (Object[]) getIntent().getSerializableExtra("com.mitavik.mobile.bcr.KEY_GROUPS_ITEMS");
        // The copy has the same length as the extra, so an empty array still gives a valid, empty
        // list.
        groupItems = ArrayUtils.copyOf(extras, extras.length, GroupsWithCounterTable.GroupItem[].class);

        if (savedInstanceState == null) {
            ArrayList<GroupsWithCounterTable.GroupItem> list = new ArrayList<>(Arrays.asList(groupItems));
            // The extra entry has a null id, which onDialogItemSelected uses as its marker. For
            // example, with two groups the list has three entries and the third one opens the name
            // dialog.
            list.add(new GroupsWithCounterTable.GroupItem(null, getString(R.string.create_new)));
            GroupsWithCounterTable.GroupItem[] arr = list.toArray(new GroupsWithCounterTable.GroupItem[list.size()]);
            DialogFragment dialog = SelectDialogFragment.newInstance(this, R.string.dialog_move_contact_to, arr);
            dialog.show(getFragmentManager(), "DIALOG_SELECT_GROUP");
        }
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onDialogItemSelected(DialogFragment dialog, int id, Object tag) {
        final String dialogTag = dialog.getTag();
        DialogFragmentUtils.dismiss(this, dialogTag, true);
        if (dialogTag.equals("DIALOG_SELECT_GROUP")) {
            // The tag is the GroupItem attached to the chosen list entry.
            GroupsWithCounterTable.GroupItem item = (GroupsWithCounterTable.GroupItem) tag;

            if (item.id == null) {
                DialogFragment newItemDialog = EditTextDialogFragment.newInstance(R.string.dialog_create_new_group, null);
                newItemDialog.show(getFragmentManager(), "DIALOG_NEW_GROUP");
            }
            else
                finishWithGroup(item);
        }
        else
            throw new IllegalStateException("Unknown tag: " + dialogTag);
    }

    @Override
    public void onOkDialog(DialogFragment dialog, String groupName) {
        final String dialogTag = dialog.getTag();
        DialogFragmentUtils.dismiss(this, dialogTag, true);
        if (dialogTag.equals("DIALOG_NEW_GROUP")) {
            // The name is trimmed before the task starts, so "  Clients " becomes "Clients". The
            // outcome comes back under REQUEST_CODE_TASK.
            GroupTaskProgressActivity.start(this, CreateNewGroupTask.createTaskIntent(groupName.trim()), REQUEST_CODE_TASK);
        }
        else
            throw new IllegalStateException("Unknown tag: " + dialogTag);
    }

    @Override
    public void onCancelDialog(DialogFragment dialog) {
        final String dialogTag = dialog.getTag();
        DialogFragmentUtils.dismiss(this, dialogTag, true);
        // Cancelling the name dialog ends the activity with a null item instead of returning to
        // the list.
        if (dialogTag.equals("DIALOG_NEW_GROUP")) {
            finishWithGroup(null);
        }
        else
            throw new IllegalStateException("Unknown tag: " + dialogTag);
    }

    /**
     * Callers can tell a choice from no choice only by whether the item extra is null, since the
     * result code is the same in every case.
     */
    public final void finishWithGroup(GroupsWithCounterTable.GroupItem item){
        Intent intent = new Intent();
        intent.putExtra("EXTRA_GROUP_ITEM", item);
        setResult(RESULT_OK, intent);
        finish();
    }

}
