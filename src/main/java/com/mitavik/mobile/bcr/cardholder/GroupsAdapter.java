/*
 * Lists group rows from a cursor through a position map, so a caller can show cursor rows in
 * another order by swapping in a new array of cursor positions. The view binder sets each group
 * checkbox's text to the name GroupsTable derives from the row's type and title. getString and
 * getInt read columns through the same map.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contentprovider.GroupsTable;

public class GroupsAdapter extends SimpleCursorAdapter 
{
	// Maps list positions to cursor positions
	private int[] _indexesProxy;
	private final Context _context;

	public GroupsAdapter(Context context, int layout, Cursor c, String[] from, int[] to) 
	{
		// No auto-requery (flags 0): a requeried cursor would outgrow the proxy below; the screens
		// load new cursors and build a new adapter for each.
		super(context, layout, c, from, to, 0);
		_context = context;
		// Starts as the identity map, so list position i shows cursor row i; a null cursor gives
		// an empty map.
		_indexesProxy = new int[c == null ? 0 : c.getCount()];
		for (int i = 0; i < _indexesProxy.length; i++)
		{
			_indexesProxy[i] = i;
		}
		setViewBinder(new ContactsDataBinder());
	}
	
	@Override
	public boolean hasStableIds() 
	{
		// Ids are reported unstable because the map can change which cursor row sits at a
		// position.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// For example, with the map {2, 0, 1}, list position 0 shows cursor row 2. getCount is not
		// overridden, so the map needs an entry for every cursor row.
		return super.getView(_indexesProxy[position], convertView, parent);
	}
	
	public int[] getIndexesProxy() 
	{
		return _indexesProxy;
	}
	
	public void setIndexesProxy(int[] indexesProxy) 
	{
		_indexesProxy = indexesProxy;
	}
	
	public String getString(int pos, String columnName)
	{
		Cursor cursor = getCursor();
		cursor.moveToPosition(_indexesProxy[pos]); 
		return cursor.getString(cursor.getColumnIndex(columnName));
	}
	
	public int getInt(int pos, String columnName)
	{
		Cursor cursor = getCursor();
		cursor.moveToPosition(_indexesProxy[pos]); 
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}
	
	public class ContactsDataBinder implements SimpleCursorAdapter.ViewBinder 
	{
        public boolean setViewValue(View view, Cursor cursor, int column) 
        {
            boolean processed = false;

            int id = view.getId();

            if (id == R.id.group_title) 
            {
            	int group_type = cursor.getInt(cursor.getColumnIndex("group_type"));
            	String title = cursor.getString(cursor.getColumnIndex("title"));
            	String name = GroupsTable.getName(group_type, title, _context);
                CheckBox checkbox = (CheckBox)view;
                checkbox.setText(name);
                processed = true;
            }
            return processed;
        }
    }
}
