/*
 * A LinearLayout that adds no layout behaviour and only keeps a ContactEntryEditor reference,
 * stored and read through a plain setter and getter.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AbsExtraView extends LinearLayout {
	/**
	 * Stays null until setContactEntryEditor is called.
	 */
	private ContactEntryEditor _editor;
	public AbsExtraView(Context context) {
		this(context, null);
	}

	public AbsExtraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public void setContactEntryEditor(ContactEntryEditor entryView) {
		_editor = entryView;
	}
	
	public ContactEntryEditor getContactEntryEditor() {
		return _editor;
	}

}
