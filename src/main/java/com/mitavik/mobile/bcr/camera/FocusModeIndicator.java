/*
 * An indicator whose labels, descriptions and icons come from the FocusIndicator styled
 * attributes. The third attribute names an array resource, and each entry of that array is loaded
 * as a drawable. The three arrays are then passed to the base class, and the popup aligns to the
 * left.
 */
package com.mitavik.mobile.bcr.camera;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.mitavik.mobile.bcr.R;

public class FocusModeIndicator extends IconIndicator {

    public FocusModeIndicator(Context context) {
        this(context, null);
    }

    public FocusModeIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusModeIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FocusIndicator, defStyle, 0);

        // Attribute indices: 0 items, 1 descriptions, 2 icon array resource
        CharSequence[] items = a.getTextArray(0);
        CharSequence[] descriptions = a.getTextArray(1);
        int globeSource = a.getResourceId(2, 0);

        Resources res = context.getResources();
        TypedArray icons = res.obtainTypedArray(globeSource);
        int iconsLength = icons.length();
        Drawable[] iconList = new Drawable[iconsLength];
        // The icon count follows the icon array, not the item count. An entry whose resource id is
        // 0 becomes a null drawable, so that slot has no icon.
        for (int i = 0; i < iconsLength; i++) {
            int id = icons.getResourceId(i, 0);
            iconList[i] = (id == 0) ? null : res.getDrawable(id);
        }
        // Both typed arrays are recycled only after their last read, because a recycled TypedArray
        // must not be read again.
        icons.recycle();
        a.recycle();

        setLabelsModesAndIcons(items, descriptions, iconList);
    }

    @Override
    protected PopupAlignMode getPopupAlignMode() {
        return PopupAlignMode.LEFT;
    }
}
