/*
 * A view that marks the focus area. moveClamped centers it on a point but keeps it inside the
 * parent. show and reset toggle visibility along with the active flag. The show methods for
 * focusing, success and fail swap the background drawable, and clear removes it.
 */
package com.mitavik.mobile.bcr.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mitavik.mobile.bcr.R;

public class FocusRectangle extends View {

    public FocusRectangle(Context context) {
        super(context);
    }

    public FocusRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(int resId) {
        setBackgroundDrawable(getResources().getDrawable(resId));
    }

    public final void moveClamped(float pwidth, float pheight, float cx, float cy) {

        float width = getWidth();
        float height = getHeight();
        // The point is shifted by half the view size and then clamped to the range from 0 to the
        // parent size minus the view size. For example, with pwidth 100, width 20 and cx 95, the
        // left edge is min(max(0, 85), 80), which is 80.
        float rectLeft = Math.min(Math.max(0.0f, cx - width / 2.0f), pwidth - width);
        float rectTop = Math.min(Math.max(0.0f, cy - height / 2.0f), pheight - height);

        // A zero-duration animation sets x and y at once, with no visible motion.
        animate().x(rectLeft).y(rectTop).setDuration(0).start();
    }

    public final void moveCentered(int pwidth, int pheight) {
        // The halves use integer division before widening to float, so a pwidth of 101 gives a
        // center of 50.
        moveClamped(pwidth, pheight, pwidth / 2, pheight / 2);
    }

    /** Whether the rectangle is shown, so focus states are drawn on it. */
    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void show() {
        active = true;
        setVisibility(VISIBLE);
    }

    /** Hides the rectangle until the next show. */
    public void reset() {
        active = false;
        clear();
        setVisibility(INVISIBLE);
    }

    public void showFocusing() {
        setDrawable(R.drawable.focus_focusing);
    }

    public void showSuccess() {
        setDrawable(R.drawable.focus_focused);
    }

    public void showFail() {
        setDrawable(R.drawable.focus_focus_failed);
    }

    public void clear() {
        setBackgroundDrawable(null);
    }
}
