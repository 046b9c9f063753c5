/*
 * A final TextView with a shaded flag that adds ShadableHelper.SHADED_STATE_SET to its drawable
 * state while the flag is on. The flag starts from an XML attribute read with the given defStyle,
 * skipped in the layout editor. Unlike the two shadable layouts, setShaded here hands only the
 * view to the one-argument ShadableHelper.dispatchSetShaded and does not call drawableStateChanged
 * itself.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mitavik.mobile.bcr.ui.Shadable;
import com.mitavik.mobile.bcr.ui.ShadableHelper;

public final class ShadableTextView extends TextView implements Shadable {
	private boolean isShaded = false;
	
	public ShadableTextView(Context context) {
		this(context, null);
	}

	public ShadableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (!isInEditMode()) {
			isShaded = ShadableHelper.obtainShadedAttribute(context, attrs, defStyle);
		}
	}

	@Override
	public void setShaded(boolean isShaded) {
		this.isShaded = isShaded;
		ShadableHelper.dispatchSetShaded(this);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Space for the shaded states is reserved in every case, so the merge below always fits.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + ShadableHelper.SHADED_STATE_SET.length);
		if (isShaded) {
			mergeDrawableStates(drawableState, ShadableHelper.SHADED_STATE_SET);
		}
		return drawableState;
	}
}
