/*
 * Task that moves contacts into a group. createIntent packs the contact ids and target group id
 * into intent extras, and the constructor reads them back under the same keys. execute then moves
 * the contacts in the database and shows a toast.
 */
package unnamed;
import com.mitavik.mobile.bcr.log.Logger;

import android.content.Context;
import android.content.Intent;

import com.mitavik.mobile.bcr.R;

import java.util.ArrayList;
import java.util.List;

public class MoveContactsAction implements ContactTask {
    public final List<String> contactIds;
    public final String newGroupId;

    public static Intent createIntent(ArrayList<String> contactIds, String newGroupId) {
        Intent intent = new Intent("com.mitavik.mobile.bcr.action.ACTION_MOVE_CONTACTS");
        intent.putExtra("com.mitavik.mobile.bcr.KEY_CONTACTS_IDS", contactIds);
        intent.putExtra("com.mitavik.mobile.bcr.KEY_NEW_GROUP_ID", newGroupId);
        return intent;
    }

    @Override
    public TaskResult execute(Context context) throws DatabaseException {
        Logger.debug("MoveContactsTask", "doAction()");
        DatabaseManager.requireInstance().moveContactsToGroup(this.contactIds, this.newGroupId);
        // Exactly one id picks the singular message; zero or several pick the plural one.
        if (this.contactIds.size() == 1) {
            ToastUtils.showToast(context, R.string.toast_card_was_moved_successfully, 1);
        } else {
            ToastUtils.showToast(context, R.string.toast_card_were_moved_successfully, 1);
        }

        // Reaching here means success; a DatabaseException from the move propagates before any
        // toast.
        return new TaskResult(true, -1);
    }

    public MoveContactsAction(Intent intent) {
        this.contactIds = (List) intent.getSerializableExtra("com.mitavik.mobile.bcr.KEY_CONTACTS_IDS");
        this.newGroupId = intent.getStringExtra("com.mitavik.mobile.bcr.KEY_NEW_GROUP_ID");
    }
}
