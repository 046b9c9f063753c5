/*
 * Shows a contact's notes in one text view and routes touches on it to the host activity, which
 * must implement NoteFragmentClickListener. The notes come from the KEY_DATA bundle list in the
 * arguments, which onCreate reads. They are rendered in onActivityCreated, once the layout
 * inflated in onCreateView is attached. When there is text, a long press reports the joined notes
 * with the note MIME type; when there is none, a tap calls OnNoteClick.
 */
package com.mitavik.mobile.bcr.cardholder.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.DataConverter;
import com.mitavik.mobile.bcr.utils.StringUtils;

import java.util.ArrayList;

public class NoteFragment extends Fragment {
	public interface NoteFragmentClickListener extends FragmentLongClickListener {
		public void OnNoteClick();
	}

	private NoteFragmentClickListener _listener;
	private ArrayList<Bundle> _dataBundle;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity without NoteFragmentClickListener fails here with ClassCastException.
		_listener = (NoteFragmentClickListener)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		_dataBundle = getArguments().getParcelableArrayList("KEY_DATA");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_note, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The view is looked up through the activity, so tv_notes is found only after this
		// fragment's view is part of the activity's hierarchy.
		TextView editText = (TextView)getActivity().findViewById(R.id.tv_notes);
		String[] text = DataConverter.getNotes(_dataBundle);
		String separator = System.getProperty("line.separator");
		// Notes are separated by a blank line, so notes "a" and "b" become "a", two line
		// separators, then "b".
		final String noteText = StringUtils.joinStrings((separator + separator), text);
		
		// TextUtils.isEmpty treats both null and "" as no notes, and that case takes the centered,
		// tap-to-add branch.
		if(!TextUtils.isEmpty(noteText)) {
			editText.setText(noteText);
			editText.setGravity(Gravity.TOP);
			
			editText.setOnLongClickListener(new OnLongClickListener() {				
				@Override
				public boolean onLongClick(View v) {
					_listener.OnLongClick(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, noteText);
					return true;
				}
			});
		}
		else {
			editText.setGravity(Gravity.CENTER);
			editText.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					_listener.OnNoteClick();
				}
			});
		}
	}
}
