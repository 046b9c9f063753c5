/*
 * Shows contacts from a cursor as list rows, filling three text views from their columns and the
 * picture from the row's _id through an ImageLoader that fetches photos in the background. Each
 * bind attaches fresh handlers that forward the row's raw contact id, or the checkbox's position
 * and new state, to the listener given at construction. The two lookup methods move the shared
 * cursor, so its position afterwards is the row they last read.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.mitavik.mobile.bcr.R;

public class ContactsAdapter extends SimpleCursorAdapter 
{
	public interface OnContactsAdapterItemClickListener 
	{
		void OnContactPictureClick(String raw_id);
		void OnContactDataClick(String raw_id);
		void OnCheckBoxClick(int position, boolean isChecked);
		void OnContactDataLongClick(String raw_id);
	}
	
    private final ImageLoader _imageLoader;

    /**
     * Paired by index with the to array: _id goes to the picture view, where the binder turns it
     * into a photo, and the other three columns go to the name, company and position views.
     */
    private static final String[] from = new String[] 
    {
 		"_id",
 		"display_name",
 		"organization_company",
 		"organization_title"
	};

	private static final int[] to = new int[] 
	{
 		R.id.contact_checkbox_picture,
 		R.id.contact_textview_name,
 		R.id.contact_textview_company,
 		R.id.contact_textview_position
	};
	
    private final OnContactsAdapterItemClickListener _listener;

	public ContactsAdapter(Context context, Cursor c, OnContactsAdapterItemClickListener listener) 
	{
		super(context, R.layout.contact_list_item, c, from, to);
		setViewBinder(new ContactsDataBinder());
		_imageLoader = new ImageLoader();
		_listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
	    View row = super.getView(position, convertView, parent);
	     
	    View picture = row.findViewById(R.id.contact_checkbox_picture);
	    // Read once per bind, so every handler on this row reports the contact now shown, even
	    // when the row view was recycled from another position.
	    final String contactId = getRawContactId(position);
	    picture.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	            if (_listener != null)
	            	_listener.OnContactPictureClick(contactId);
	        }
	    });
	    
	    // A long press on the picture or on the data area reports OnContactDataLongClick in both
	    // cases, and returning true consumes the press so no click follows.
	    picture.setOnLongClickListener(new View.OnLongClickListener() 
	    {
	        public boolean onLongClick(View v) 
	        {
	        	if (_listener != null)
	        		_listener.OnContactDataLongClick(contactId);
				return true;
			}
		});
         
	    View data = row.findViewById(R.id.contact_linear_layout_data);
	    data.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	        	if (_listener != null)
	        		_listener.OnContactDataClick(contactId);
	        }
	    });
	    
	    data.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v) 
			{
				if (_listener != null)
					_listener.OnContactDataLongClick(contactId);
				return true;
			}
		});
	    
	    final CheckBox checkBox = (CheckBox)row.findViewById(R.id.contact_checkbox_select);
	    // Restores the tick from the ListView's own checked state, so parent must be a ListView;
	    // the click handler below only reports the change.
	    checkBox.setChecked(((ListView)parent).isItemChecked(position));
	    checkBox.setOnClickListener(new View.OnClickListener() 
	    {
	    	@Override
	    	public void onClick(View view) 
	    	{
	    		if (_listener != null)
	    			_listener.OnCheckBoxClick(position, checkBox.isChecked());
	    	}
	    });
	    
	    return row;
	}
	
	public String getRawContactId(int position)
	{
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		return cursor.getString(cursor.getColumnIndex("_id"));
	}
    
    /**
     * Scans rows in order and returns the first position whose _id equals contact_id, or -1 when
     * none does; for example, ids 7, 9 and 12 with contact_id 9 give 1.
     */
    public int getRawContactPosition(int contact_id)
    {
    	Cursor cursor = getCursor();
    	int count = cursor.getCount();
    	for (int i = 0; i < count; i++)
    	{
    		cursor.moveToPosition(i);
    		int id = cursor.getInt(cursor.getColumnIndex("_id"));
    		if (contact_id == id)
    			return i;
    	}
    	return -1;
    }
	
	public class ContactsDataBinder implements SimpleCursorAdapter.ViewBinder 
	{
        public boolean setViewValue(View view, Cursor cursor, int column) 
        {
            boolean processed = false;

            int id = view.getId();

            // Only the picture view is handled here, and returning false for the others lets
            // SimpleCursorAdapter apply its default binding.
            if (id == R.id.contact_checkbox_picture) 
            {
                String raw_id = cursor.getString(column);
                _imageLoader.displayImage(raw_id, (ImageView)view);
                processed = true;
            }
            return processed;
        }
    }
}
