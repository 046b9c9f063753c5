package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contentprovider.GroupsTable;

/**
 * The group editor's list: the card holder's GroupsAdapter (rows shown through a position proxy,
 * which the editor reorders) under the editor's names. The rows come in sort_order, which puts the
 * user's groups first and the three special groups (inbox, my cards, unsorted) last; the special
 * rows cannot be moved or renamed.
 */
public class GroupsAdapter extends com.mitavik.mobile.bcr.cardholder.GroupsAdapter {

    private static final int SPECIAL_GROUPS_COUNT = 3;

    public GroupsAdapter(final Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        final ViewBinder titleBinder = getViewBinder();
        // The editor's row shows the group's display name (special groups have no stored title).
        setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int column) {
                if (view.getId() == R.id.label_group_name) {
                    int groupType = cursor.getInt(cursor.getColumnIndex("group_type"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    ((TextView) view).setText(GroupsTable.getName(groupType, title, context));
                    return true;
                }
                return titleBinder.setViewValue(view, cursor, column);
            }
        });
    }

    public int[] getPositions() {
        return getIndexesProxy();
    }

    public void setPositions(int[] positions) {
        setIndexesProxy(positions);
    }

    public String getStringValue(int position, String columnName) {
        return getString(position, columnName);
    }

    public int getIntValue(int position, String columnName) {
        return getInt(position, columnName);
    }

    /**
     * The first of the user's groups.
     */
    public static int firstPosition(int count) {
        return 0;
    }

    /**
     * The last of the user's groups, the row before the special groups.
     */
    public static int lastPosition(int count) {
        return count - SPECIAL_GROUPS_COUNT - 1;
    }

    /**
     * The three special rows, from the end: unsorted, my cards, inbox.
     */
    public static int secondPosition(int count) {
        return count - 1;
    }

    public static int secondLastPosition(int count) {
        return count - 2;
    }

    public static int thirdLastPosition(int count) {
        return count - 3;
    }
}
