/*
 * A RelativeLayout with a shaded flag that adds ShadableHelper.SHADED_STATE_SET to its drawable
 * state while the flag is on. The first value is read from XML attributes through ShadableHelper
 * using the constructor's defStyle, and the read is skipped in the layout editor. setShaded stores
 * the flag, calls drawableStateChanged, then passes the value to ShadableHelper.dispatchSetShaded
 * with this view.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mitavik.mobile.bcr.ui.Shadable;
import com.mitavik.mobile.bcr.ui.ShadableHelper;

public class ShadableRelativeLayout extends RelativeLayout implements Shadable {
	private boolean isShaded = false;

	public ShadableRelativeLayout(Context context) {
		this(context, null);
	}
	
	public ShadableRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ShadableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (!isInEditMode()) {
			isShaded = ShadableHelper.obtainShadedAttribute(context, attrs, defStyle);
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
		// The shaded states' length is added to extraSpace even when the flag is off. The returned
		// array then always has room for mergeDrawableStates to append them.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + ShadableHelper.SHADED_STATE_SET.length);
		if (isShaded) {
			mergeDrawableStates(drawableState, ShadableHelper.SHADED_STATE_SET);
		}
		return drawableState;
	}
}
