/*
 * A LinearLayout with a shaded flag that adds ShadableHelper.SHADED_STATE_SET to its drawable
 * state whenever the flag is on. The flag's first value comes from an XML attribute via
 * ShadableHelper, except in the layout editor. setShaded stores the new value, calls
 * drawableStateChanged, and then passes the value to ShadableHelper.dispatchSetShaded together
 * with this view.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mitavik.mobile.bcr.ui.Shadable;
import com.mitavik.mobile.bcr.ui.ShadableHelper;

public class ShadableLinearLayout extends LinearLayout implements Shadable {
	private boolean isShaded = false;

	public ShadableLinearLayout(Context context) {
		this(context, null);
	}

	public ShadableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode()) {
			isShaded = ShadableHelper.obtainShadedAttribute(context, attrs, 0);
		}
	}

	@Override
	public void setShaded(boolean isShaded) {
		this.isShaded = isShaded;
		drawableStateChanged();
		ShadableHelper.dispatchSetShaded(this, isShaded);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Room for the shaded states is reserved on top of the caller's extraSpace whether or not
		// the flag is on. This ensures mergeDrawableStates always has space to write into.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + ShadableHelper.SHADED_STATE_SET.length);
		if (isShaded) {
			mergeDrawableStates(drawableState, ShadableHelper.SHADED_STATE_SET);
		}
		return drawableState;
	}
}
