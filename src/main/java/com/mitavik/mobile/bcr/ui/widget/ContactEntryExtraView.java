/*
 * A RelativeLayout that inflates a fixed frame into itself and hosts swappable content in the
 * frame's placeholder group. The content comes from a layout resource id or from a ready view. The
 * id is read from the first styleable attribute during construction, or it can be passed to
 * setLayoutId later. A ready view is passed to setLayoutView. Both paths first empty the
 * placeholder, so new content replaces the old one instead of piling on top of it.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mitavik.mobile.bcr.R;

public class ContactEntryExtraView extends RelativeLayout {
	private final ViewGroup viewGroup;
	
	public ContactEntryExtraView(Context context) {
		this(context, null);
	}

	public ContactEntryExtraView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ContactEntryExtraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContactEntryExtraView, defStyle, 0);
		// Index 0 of the styleable array is used. It yields 0 when the attribute is absent, and
		// setLayoutId treats 0 as "no content".
		final int layoutId = ta.getResourceId(0, 0);
		ta.recycle();
		
		inflate(context, R.layout.contact_entry_extra_view, this);
		
		// This has to run after the frame is inflated, because the placeholder exists only from
		// then on. The setLayoutId call below depends on it.
		viewGroup = (ViewGroup) findViewById(R.id.extraViewPlaceholder);
		
		setLayoutId(layoutId);
	}
	
	public ViewGroup getViewGroup() {
		return viewGroup;
	}
	
	public void setLayoutId(int layoutId) {
		removeLayoutView();
		if (layoutId != 0) {
			final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			layoutInflater.inflate(layoutId, viewGroup, true);
		}
	}
	
	public void setLayoutView(View view ) {
		removeLayoutView();
		if (view != null) {
			viewGroup.addView(view);
		}
	}
	
	public void removeLayoutView() {
		viewGroup.removeAllViews();
	}
}
