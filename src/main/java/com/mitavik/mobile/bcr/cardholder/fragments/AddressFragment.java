/*
 * Shows a contact's postal addresses as a list, and each row has a map button that passes a search
 * URI to the host activity. The host activity must implement AddressFragmentClickListener, because
 * onAttach casts it. The fragment arguments must hold a parcelable Bundle list under KEY_DATA,
 * which onCreate reads. onActivityCreated builds the adapter, which turns the bundles into address
 * strings through DataConverter. Tapping the map button reports the fragment tag and URI;
 * long-pressing it reports the raw address with the postal-address MIME type.
 */
package com.mitavik.mobile.bcr.cardholder.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.net.Uri;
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
import com.mitavik.mobile.bcr.utils.SearchUriBuilder;

import java.util.ArrayList;

public class AddressFragment extends ListFragment {
	public interface AddressFragmentClickListener extends FragmentLongClickListener {
		public void OnAddressClick(String tag, Uri uri);
	}
	
	private AddressFragmentClickListener _listener;
	private ArrayList<Bundle> _dataBundle;
	private ListAdapter _adapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that lacks the callback interface fails here with ClassCastException, at
		// attach time rather than at the first click.
		_listener = (AddressFragmentClickListener)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		_dataBundle = getArguments().getParcelableArrayList("KEY_DATA");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_adapter = new AddressAdapter(getActivity(), _dataBundle);
		// A zero cache color hint and the dark selector set the list's scroll background and
		// pressed highlight for every row.
		getListView().setCacheColorHint(0);
		getListView().setSelector(R.drawable.abs__list_selector_holo_dark);
		setListAdapter(_adapter);
	}

	private class AddressAdapter extends BaseAdapter {
		private final Context _context;
        private final String[] _adressesData;        
		
		public AddressAdapter(Context context, ArrayList<Bundle> data) {
			_context = context;
			_adressesData = DataConverter.getAddresses(data);			
		}
		
		@Override
		public int getCount() {
			return _adressesData.length;
		}

		@Override
		public Object getItem(int position) {
			return _adressesData[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and this fragment never reads item ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : LayoutInflater.from(_context).inflate(R.layout.address_list_item, null);
			TextView adressTextView = (TextView)view.findViewById(R.id.tv_address);
			final String addressText = (String)getItem(position);
			// Line breaks are flattened so the address reads as one line: with a line break
			// between "1 Main St" and "Springfield" it shows "1 Main St Springfield". The
			// long-press handler still sends the unflattened text.
			String formatedAddress = addressText.replace(System.getProperty("line.separator"), " ");
			adressTextView.setText(formatedAddress);
			view.findViewById(R.id.iv_mapbutton).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the address again by position from the fragment's adapter, which is
					// this same adapter instance, so it matches the row being shown.
					String adress = (String)_adapter.getItem(position);
					Uri uri = buildUri(adress);
					_listener.OnAddressClick(getTag(), uri);
				}
			});
			view.findViewById(R.id.iv_mapbutton).setOnLongClickListener(new OnLongClickListener() {				
				@Override
				public boolean onLongClick(View v) {
					_listener.OnLongClick(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, addressText);
					// Returning true consumes the long press, so the same touch does not also open
					// the map.
					return true;
				}
			});
			return view;
		}
	}

	private Uri buildUri(String adress) {
		return SearchUriBuilder.createUri(getActivity(), R.string.map_search_uri, adress);
	}
}
