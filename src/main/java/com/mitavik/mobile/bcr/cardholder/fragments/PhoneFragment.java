/*
 * Lists a contact's phone numbers, and each row has a type label, a call button and an SMS button
 * whose actions are passed to the host activity. The host must implement
 * PhoneFragmentClickListener, and the fragment arguments must contain a Bundle list under
 * KEY_DATA. onCreate stores the list, and onActivityCreated builds the adapter, which converts it
 * to TypeData entries through DataConverter. Taps on call or SMS report the fragment tag and
 * number. Only the call button also handles a long press, which reports the number with the phone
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

public class PhoneFragment extends ListFragment {
	public interface PhoneFragmentClickListener extends FragmentLongClickListener {
		public void OnPhoneClick(String tag, String phone);
		public void OnSmsClick(String tag, String phone);
	}
	
	private PhoneFragmentClickListener _listener;
	private ArrayList<Bundle> _dataBundle;
	private ListAdapter _adapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casting here makes a host without the callback interface fail with ClassCastException
		// when the fragment attaches.
		_listener = (PhoneFragmentClickListener)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		_dataBundle = getArguments().getParcelableArrayList("KEY_DATA");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_adapter = new PhoneAdapter(getActivity(), _dataBundle);
		getListView().setCacheColorHint(0);
		getListView().setSelector(R.drawable.abs__list_selector_holo_dark);
		setListAdapter(_adapter);
	}
	
	private class PhoneAdapter extends BaseAdapter {
		private final Context _context;
        private final List<TypeData> _phonesData;
        		
		public PhoneAdapter(Context context, ArrayList<Bundle> data) {
			_context = context;
			_phonesData = DataConverter.getPhones(data);
		}

		@Override
		public int getCount() {
			return _phonesData.size();
		}

		@Override
		public Object getItem(int position) {
			return _phonesData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0, and nothing here reads item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. The text and all three listeners are reset on each call,
			// so a reused row shows and acts on the current number.
			View view = convertView != null ? convertView : LayoutInflater.from(_context).inflate(R.layout.phone_list_item, null);
			TextView phoneValueTextView = (TextView)view.findViewById(R.id.tv_phone_value);
			TextView phoneTypeTextView = (TextView)view.findViewById(R.id.tv_phone_type);

			final TypeData item = (TypeData)getItem(position);
			final String phoneValue = item.getValue();
			// SyncDataConverter derives the label from the entry's type and custom label.
			String phoneType = SyncDataConverter.getPhoneLabel(_context, item.getType(), item.getLabel());
			
			phoneValueTextView.setText(phoneValue);
			phoneTypeTextView.setText(phoneType);

			view.findViewById(R.id.iv_call).setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The number is captured when the row is bound; it is not looked up again at
					// click time.
					_listener.OnPhoneClick(getTag(), phoneValue);
				}
			});
			view.findViewById(R.id.iv_call).setOnLongClickListener(new OnLongClickListener() {				
				@Override
				public boolean onLongClick(View v) {
					_listener.OnLongClick(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phoneValue);
					// Returning true consumes the long press, so the same touch does not also
					// start a call.
					return true;
				}
			});
			view.findViewById(R.id.iv_sms).setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					_listener.OnSmsClick(getTag(), phoneValue);
				}
			});
			return view;
		}
	}
}
