package com.mitavik.mobile.bcr.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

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

    /**
     * Centres this view on (cx, cy), kept inside a parent of pwidth × pheight. Example: parent
     * 1000, view 100, cx 980 gives 930, clamped to 900; cx 20 gives -30, clamped to 0.
     */
    public final void moveClamped(float pwidth, float pheight, float cx, float cy) {

        float width = getWidth();
        float height = getHeight();
        float rectLeft = Math.min(Math.max(0.0f, cx - width / 2.0f), pwidth - width);
        float rectTop = Math.min(Math.max(0.0f, cy - height / 2.0f), pheight - height);

        // Zero duration moves the view immediately.
        animate().x(rectLeft).y(rectTop).setDuration(0).start();
    }

    public final void moveCentered(int pwidth, int pheight) {
        // Integer halving: a width of 1001 centres at 500.
        moveClamped(pwidth, pheight, pwidth / 2, pheight / 2);
    }
}
