/*
 * An ImageButton that adds ShadableHelper.SHADED_STATE_SET to its drawable state while shaded is
 * true; shaded starts from the value ShadableHelper reads from the attributes.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.mitavik.mobile.bcr.ui.Shadable;
import com.mitavik.mobile.bcr.ui.ShadableHelper;

public final class ShadableImageButton extends ImageButton implements Shadable {

    public ShadableImageButton(Context context) {
        this(context, null);
    }

    public ShadableImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor preview, no attribute lookup is made and the button stays unshaded.
        if(!isInEditMode()) {
            shaded = ShadableHelper.obtainShadedAttribute(context, attrs, defStyle);
        }
    }

    /**
     * The initializer runs after super() and before the constructor's attribute read, so that read
     * decides the starting value.
     */
    public boolean shaded = false;

    @Override
    public void setShaded(boolean shaded) {
        this.shaded = shaded;
        ShadableHelper.dispatchSetShaded(this);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The requested size grows by the length of the shaded state set, which leaves space for
        // the merge below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace
                + ShadableHelper.SHADED_STATE_SET.length);
        if(this.shaded) {
            mergeDrawableStates(drawableState, ShadableHelper.SHADED_STATE_SET);
        }
        return drawableState;

    }
}
