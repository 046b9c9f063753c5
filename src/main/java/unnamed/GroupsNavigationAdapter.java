package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contentprovider.GroupsWithCounterTable;

import java.util.List;

/**
 * The groups in the action bar's list navigation: the chosen group's title, and in the drop-down
 * each group with its number of cards.
 */
public class GroupsNavigationAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<GroupsWithCounterTable.GroupItem> groups;

    public GroupsNavigationAdapter(Context context, List<GroupsWithCounterTable.GroupItem> groups) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    public List<GroupsWithCounterTable.GroupItem> getGroups() {
        return groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public GroupsWithCounterTable.GroupItem getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_spinner_item, parent, false));
        view.setText(getItem(position).title);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The rows take the theme of the drop-down that shows them (dark text on its light popup);
        // the inflater's context is the action bar's, whose light text suits only the title.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        GroupsWithCounterTable.GroupItem item = getItem(position);
        view.setText(view.getContext().getString(R.string.group_with_count, item.title,
                item.contactsCount));
        return view;
    }
}
