package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import unnamed.Shadable;
import unnamed.ShadingHelper;

/**
 * Image button carrying the same extra "shaded" drawable state as ShadableButton.
 */
public final class ShadableImageButton extends ImageButton implements Shadable {

    public ShadableImageButton(Context context) {
        this(context, null);
    }

    public ShadableImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The shaded attribute is skipped in the layout editor preview.
        if(!isInEditMode()) {
            shaded = ShadingHelper.readShadedAttribute(context, attrs, defStyle);
        }
    }

    /**
     * This runs after super(...) and before the constructor body, so the attribute value read
     * there is kept.
     */
    public boolean shaded = false;

    @Override
    public void setShaded(boolean shaded) {
        this.shaded = shaded;
        ShadingHelper.updateShading(this);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Room for STATE_SHADED must be reserved, or merging it would exceed the array size.
        final int[] drawableState = super.onCreateDrawableState(extraSpace
                + ShadingHelper.STATE_SHADED.length);
        if(this.shaded) {
            mergeDrawableStates(drawableState, ShadingHelper.STATE_SHADED);
        }
        return drawableState;

    }
}
