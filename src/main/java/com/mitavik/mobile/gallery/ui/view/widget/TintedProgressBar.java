/*
 * A ProgressBar that, in its constructor, reads an indeterminateTint colour and an optional tint
 * mode from its styleable attributes and applies them to the indeterminate drawable as a
 * PorterDuff colour filter. Tinting happens once, so a drawable set after construction keeps its
 * own colours.
 */
package com.mitavik.mobile.gallery.ui.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DrawableUtils;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.mitavik.mobile.bcr.R;

@SuppressLint("RestrictedApi")
public final class TintedProgressBar extends ProgressBar {
    public TintedProgressBar(Context context) {
        this(context, null, android.R.attr.progressBarStyle);
    }

    public TintedProgressBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.progressBarStyle);
    }

    public TintedProgressBar(Context context, AttributeSet attributeSets, int defStyle) {
        super(context, attributeSets, defStyle);
        // defStyle is passed as the default style attribute, so tint values from a theme style are
        // found as well as those in the layout.
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attributeSets,
                R.styleable.TintedProgressBar,
                defStyle,
                0);

        try {
            // Without the tint attribute the drawable is left untouched and the mode attribute is
            // not read.
            if (a.hasValue(R.styleable.TintedProgressBar_indeterminateTint)) {
                int tint = a.getColor(R.styleable.TintedProgressBar_indeterminateTint, Color.WHITE);
                // The mode defaults to -1, which parseTintMode does not recognise, so SRC_IN is
                // used: the tint colour replaces the drawable's colour while keeping its alpha.
                PorterDuff.Mode pdMode = DrawableUtils.parseTintMode(a.getInt(R.styleable.TintedProgressBar_indeterminateTintMode, -1), PorterDuff.Mode.SRC_IN);

                Drawable drawable = getIndeterminateDrawable();

                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(tint, pdMode));
                }
            }
        } finally {
            // In finally so the typed array is recycled even if reading an attribute throws.
            a.recycle();
        }

    }
}
