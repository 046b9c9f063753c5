package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.mitavik.mobile.bcr.cardholder.EditGroupsActivity;

/**
 * A tap on a group row of the group editor toggles its check (the list is multiple-choice); the
 * action mode follows the checked rows.
 */
public class GroupItemClickListener implements AdapterView.OnItemClickListener {

    private final EditGroupsActivity activity;

    public GroupItemClickListener(EditGroupsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.updateActionMode();
    }
}
