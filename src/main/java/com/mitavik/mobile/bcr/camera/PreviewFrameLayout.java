/*
 * Sizes the preview from the ratio: setAspectRatio stores it and asks for a new layout, and
 * onMeasure turns the offered size into exact width and height specs before FrameLayout measures
 * the children.
 */
package com.mitavik.mobile.bcr.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the camera preview at the preview's aspect ratio (width / height), as large as the space
 * given allows.
 */
public class PreviewFrameLayout extends FrameLayout {
    private double aspectRatio = 4.0 / 3.0;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double ratio) {
        if (ratio <= 0.0) {
            throw new IllegalArgumentException("ratio must be positive: " + ratio);
        }
        // An equal ratio skips requestLayout, so repeated calls with the same value cost no extra
        // layout pass.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        // With a zero side the specs pass through unchanged.
        if (width > 0 && height > 0) {
            // The side that is too long is trimmed: 1000x600 at 4/3 gives 600 * 4/3 = 800 < 1000,
            // so the width becomes 800; adding 0.5 rounds to the nearest pixel.
            if (width > height * aspectRatio) {
                width = (int) (height * aspectRatio + 0.5);
            } else {
                height = (int) (width / aspectRatio + 0.5);
            }
            widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
