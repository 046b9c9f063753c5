/*
 * A Button that adds ShadableHelper.SHADED_STATE_SET to its drawable state while its shaded flag
 * is set; the flag's starting value is read from the view's attributes.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.mitavik.mobile.bcr.ui.Shadable;
import com.mitavik.mobile.bcr.ui.ShadableHelper;

public final class ShadableButton extends Button implements Shadable {

    public ShadableButton(Context context) {
        this(context, null);
    }

    public ShadableButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attribute read is skipped in the layout editor preview, where shaded stays false.
        if(!isInEditMode()) {
            shaded = ShadableHelper.obtainShadedAttribute(context, attrs, defStyle);
        }
    }

    /**
     * This initializer runs right after super() returns and before the rest of the constructor
     * body, so the attribute value assigned there is not overwritten.
     */
    public boolean shaded = false;

    @Override
    public void setShaded(boolean shaded) {
        this.shaded = shaded;
        ShadableHelper.dispatchSetShaded(this);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Extra room is reserved for the shaded states so that mergeDrawableStates has space to
        // append them.
        final int[] drawableState = super.onCreateDrawableState(extraSpace
                + ShadableHelper.SHADED_STATE_SET.length);
        if(this.shaded) {
            mergeDrawableStates(drawableState, ShadableHelper.SHADED_STATE_SET);
        }
        return drawableState;

    }
}
