/*
 * Address subclass of ExtraView with no behaviour of its own; both constructors only forward the
 * context and attributes to ExtraView.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ExtraView;

/**
 * Extra view for address.
 */
public final class SearchAddressExtraView extends ExtraView {
    public SearchAddressExtraView(Context context) {
        this(context, null);
    }
    
    public SearchAddressExtraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
