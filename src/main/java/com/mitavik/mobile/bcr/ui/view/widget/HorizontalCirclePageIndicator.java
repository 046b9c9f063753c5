package com.mitavik.mobile.bcr.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * The intro's and onboarding's page indicator: one circle per page of the ViewPager given to
 * setViewPager, in a row, the current page's filled. The screens size its width to the page count.
 */
public class HorizontalCirclePageIndicator extends CirclePageIndicator {

    public HorizontalCirclePageIndicator(Context context) {
        super(context);
    }

    public HorizontalCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalCirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
