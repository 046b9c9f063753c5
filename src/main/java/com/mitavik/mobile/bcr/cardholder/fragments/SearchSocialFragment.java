/*
 * Lists every SocialNetwork value as a search target for the contact's name and reports the chosen
 * network to the host activity. The host must implement SearchSocialFragmentClickListener, and the
 * arguments must carry the contact's Bundle list under KEY_DATA. In onActivityCreated, the first
 * name pair from DataConverter decides the state. With a name, the list is filled; without one, no
 * adapter is set and no row can be clicked. The adapter registers with LicenseUtils when it is
 * built. Its limited flag changes only how the LinkedIn and Twitter icons are drawn, not whether
 * they can be picked.
 */
package com.mitavik.mobile.bcr.cardholder.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.DataConverter;
import com.mitavik.mobile.bcr.enums.SocialNetwork;
import com.mitavik.mobile.bcr.licensing.FeatureLimiter;
import com.mitavik.mobile.bcr.licensing.LicenseUtils;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.SearchUriBuilder;

import java.util.ArrayList;

public class SearchSocialFragment extends ListFragment {
	public interface SearchSocialFragmentClickListener {
		public void OnSearchSocialButtonClick(String tag, Pair<String, String> name, SocialNetwork socialNetwork);
	}
	
	private SearchSocialFragmentClickListener _listener;	
	private ArrayList<Bundle> _dataBundle;
	private Pair<String, String> _name;
	
	private ListAdapter _adapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity without SearchSocialFragmentClickListener fails here with
		// ClassCastException.
		_listener = (SearchSocialFragmentClickListener)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		_dataBundle = getArguments().getParcelableArrayList("KEY_DATA");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList<Pair<String, String>> namesData = DataConverter.getNames(_dataBundle);
		
		// Only the first name is used, and extra names just produce a warning: three names log
		// count=3 and the last two are ignored.
		if(namesData.size() == 0) {
			_name = null;
		}
		else {
			_name = namesData.get(0);
			if(namesData.size() > 1)
				Logger.w(SearchSocialFragment.class.getSimpleName(), "contact's names count=" + namesData.size());
		}
		if(_name != null) {
			_adapter = new SearchSocialAdapter(getActivity());
			getListView().setCacheColorHint(0);
			getListView().setSelector(R.drawable.abs__list_selector_holo_dark);
			setListAdapter(_adapter);
		}
		else {
			// With no adapter the list has no rows, so onListItemClick never runs with a null
			// _name.
			setListAdapter(null);
		}
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// This runs only when the adapter exists, so _adapter and _name are both set here.
		SocialNetwork socialNetwork = (SocialNetwork)_adapter.getItem(position);
		SearchUriBuilder.buildSocialUri(getActivity(), socialNetwork, _name);		
		_listener.OnSearchSocialButtonClick(getTag(), _name, socialNetwork);
	}
	
	private class SearchSocialAdapter extends BaseAdapter implements FeatureLimiter.Limitable {
		/**
		 * Starts unlimited. limitObjectFeatures in the constructor may change it through
		 * limitFeatures or unlimitFeatures, and getView reads it for each row it draws.
		 */
		private boolean _isLimited = false;
		private final Context _context;
		private final SocialNetwork[] _socialNetworks = SocialNetwork.values();
		
		public SearchSocialAdapter(Context context) {
			_context = context;
			LicenseUtils.limitObjectFeatures(this);
		}
		
		@Override
		public int getCount() {
			return _socialNetworks.length;
		}

		@Override
		public Object getItem(int position) {
			return _socialNetworks[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : LayoutInflater.from(_context).inflate(R.layout.search_social_list_item, null);
			SocialNetwork socialNetwork = (SocialNetwork)getItem(position);
			ImageView icon = (ImageView)view.findViewById(R.id.iv_icon);
			TextView name = (TextView)view.findViewById(R.id.iv_name);
			// Each network starts at the enabled alpha. Only when the adapter is limited are
			// LinkedIn and Twitter dimmed to the disabled alpha resource value.
			int alphaId = R.integer.alpha_enable_value;
			if (!_isLimited) {
				alphaId = R.integer.alpha_enable_value;
			} else {
				// In the limited version LinkedIn and Twitter are shown with a different alpha
				if (socialNetwork == SocialNetwork.LINKED_IN || socialNetwork == SocialNetwork.TWITTER)
					 alphaId = R.integer.alpha_disable_value; 
			}
			int alphaValue = _context.getResources().getInteger(alphaId);
			// The icon's alpha is set from the integer resource chosen above before the icon
			// becomes the view background.
			Drawable drawable = _context.getResources().getDrawable(socialNetwork.IconResourceId);
			drawable.setAlpha(alphaValue);
			icon.setBackgroundDrawable(drawable);
			name.setText(_context.getString(socialNetwork.LabelResourceId));
			return view;
		}

		@Override
		public void limitFeatures() {
			_isLimited = true;
		}

		@Override
		public void unlimitFeatures() {
			_isLimited = false;
		}
	}
}
