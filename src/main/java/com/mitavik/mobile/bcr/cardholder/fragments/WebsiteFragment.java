/*
 * Lists a contact's websites with a type label per row, and each row has a link button that passes
 * the address to the host activity. The host must implement WebsiteFragmentClickListener, and the
 * arguments must contain a Bundle list under KEY_DATA. onCreate stores the list, and
 * onActivityCreated wraps it in an adapter that turns it into TypeData entries through
 * DataConverter. Labels come from SyncDataConverter, using each entry's type and custom label. A
 * tap reports the fragment tag and the address; a long press reports the address with the website
 * MIME type.
 */
package com.mitavik.mobile.bcr.cardholder.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.DataConverter;
import com.mitavik.mobile.bcr.contacts.TypeData;
import com.mitavik.mobile.bcr.contentprovider.SyncDataConverter;

import java.util.ArrayList;
import java.util.List;

public class WebsiteFragment extends ListFragment {
	public interface WebsiteFragmentClickListener extends FragmentLongClickListener {
		public void OnWebsiteClick(String tag, String webSite);
	}
	
	private WebsiteFragmentClickListener _listener;
	private ArrayList<Bundle> _dataBundle;
	private ListAdapter _adapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity without the callback interface fails here with ClassCastException.
		_listener = (WebsiteFragmentClickListener)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This is read before super.onCreate, so the list must already be in the arguments when
		// the fragment is created.
		_dataBundle = getArguments().getParcelableArrayList("KEY_DATA");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_adapter = new WebsiteAdapter(getActivity(), _dataBundle);
		getListView().setCacheColorHint(0);
		getListView().setSelector(R.drawable.abs__list_selector_holo_dark);
		setListAdapter(_adapter);
	}

	private class WebsiteAdapter extends BaseAdapter {
		private final Context _context;
        private final List<TypeData> _websitesData;
        		
		public WebsiteAdapter(Context context, ArrayList<Bundle> data) {
			_context = context;
			_websitesData = DataConverter.getWebsites(data);
		}
		
		@Override
		public int getCount() {
			return _websitesData.size();
		}

		@Override
		public Object getItem(int position) {
			return _websitesData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and their listeners are replaced on every call, so a reused
			// row acts on its current position.
			View view = convertView != null ? convertView : LayoutInflater.from(_context).inflate(R.layout.website_list_item, null);
			TextView websiteValueTextView = (TextView)view.findViewById(R.id.tv_website_value);
			TextView websiteTypeTextView = (TextView)view.findViewById(R.id.tv_website_type);

			
			final TypeData item = (TypeData)getItem(position);
			final String websiteValue = item.getValue();
			String websitelType =  SyncDataConverter.getWebsiteLabel(_context, item.getType(), item.getLabel());

			view.findViewById(R.id.iv_weblink_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks the address up at click time by the bound position in the fragment's
					// adapter. It is the same entry as websiteValue, because _adapter is this
					// instance.
					_listener.OnWebsiteClick(getTag(), ((TypeData)_adapter.getItem(position)).getValue());
				}
			});
			view.findViewById(R.id.iv_weblink_btn).setOnLongClickListener(new OnLongClickListener() {				
				@Override
				public boolean onLongClick(View v) {
					_listener.OnLongClick(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, websiteValue);
					// Returning true consumes the long press, so the tap action does not also
					// fire.
					return true;
				}
			});
			
			websiteValueTextView.setText(websiteValue);
			websiteTypeTextView.setText(websitelType);
			return view;
		}
	}

}
