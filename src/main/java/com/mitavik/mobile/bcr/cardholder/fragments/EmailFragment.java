/*
 * Lists a contact's email addresses with a type label per row, and each row has a mail button that
 * hands the address to the host activity. The host must implement EmailFragmentClickListener, and
 * the arguments must hold a Bundle list under KEY_DATA. onCreate stores the list, and
 * onActivityCreated wraps it in an adapter that converts it to TypeData entries through
 * DataConverter. The label text comes from SyncDataConverter, using each entry's type and custom
 * label. A tap reports the fragment tag and address; a long press reports the address with the
 * email MIME type.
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

public class EmailFragment extends ListFragment {
	public interface EmailFragmentClickListener extends FragmentLongClickListener {
		public void OnEmailClick(String tag, String email);
	}
	
	private EmailFragmentClickListener _listener;
	private ArrayList<Bundle> _dataBundle;
	private ListAdapter _adapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity without the callback interface fails with ClassCastException at attach
		// time.
		_listener = (EmailFragmentClickListener)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		_dataBundle = getArguments().getParcelableArrayList("KEY_DATA");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_adapter = new EmailAdapter(getActivity(), _dataBundle);
		getListView().setCacheColorHint(0);
		getListView().setSelector(R.drawable.abs__list_selector_holo_dark);
		setListAdapter(_adapter);
	}
	
	private class EmailAdapter extends BaseAdapter {
		private final Context _context;
        private final List<TypeData> _emailsData;
        		
		public EmailAdapter(Context context, ArrayList<Bundle> data) {
			_context = context;
			_emailsData = DataConverter.getEmails(data);
		}
		
		@Override
		public int getCount() {
			return _emailsData.size();
		}

		@Override
		public Object getItem(int position) {
			return _emailsData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0, and nothing in this fragment reads item ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given. The listeners below are set again on every
			// call, so a reused row never keeps the handlers of its previous position.
			View view = convertView != null ? convertView : LayoutInflater.from(_context).inflate(R.layout.email_list_item, null);
			TextView emailValueTextView = (TextView)view.findViewById(R.id.tv_email_value);
			TextView emailTypeTextView = (TextView)view.findViewById(R.id.tv_email_type);

			final TypeData item = (TypeData)getItem(position);
			final String emailValue = item.getValue();
			String emailType = SyncDataConverter.getEmailLabel(_context, item.getType(), item.getLabel());

			view.findViewById(R.id.iv_mailto_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks the address up at click time by the bound position in the fragment's
					// adapter. That adapter is this same instance, so it yields the same value as
					// emailValue.
					_listener.OnEmailClick(getTag(), ((TypeData)_adapter.getItem(position)).getValue());
				}
			});
			view.findViewById(R.id.iv_mailto_btn).setOnLongClickListener(new OnLongClickListener() {				
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the tap listener does not also
					// fire.
					_listener.OnLongClick(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, emailValue);
					return true;
				}
			});
			emailValueTextView.setText(emailValue);
			emailTypeTextView.setText(emailType);
			return view;
		}
	}
}
