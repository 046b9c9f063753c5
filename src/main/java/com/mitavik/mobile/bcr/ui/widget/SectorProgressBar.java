/*
 * Each draw paints a translucent dark circle and over it a lighter wedge whose angle is
 * progress/100 of a full turn. setProgress clamps and invalidates, so the next onDraw shows the
 * new value.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recognition progress drawn as a pie: a sector that grows clockwise from the top as the progress
 * goes from 0 to 100.
 */
public class SectorProgressBar extends View {
    private static final int MAX = 100;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw instead of allocating in onDraw.
     */
    private final RectF bounds = new RectF();
    private int progress;

    public SectorProgressBar(Context context) {
        this(context, null);
    }

    public SectorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.argb(96, 0, 0, 0));
        sectorPaint.setColor(Color.argb(192, 255, 255, 255));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The diameter is the smaller content side, so a 200x120 view without padding gives 120.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centers that square in the content area: left = (200 - 120) / 2 = 40, top = 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        canvas.drawOval(bounds, backgroundPaint);
        // -90 degrees starts at the top; progress 25 sweeps 90 degrees clockwise, and useCenter
        // true closes the arc into a pie slice.
        canvas.drawArc(bounds, -90, 360f * progress / MAX, true, sectorPaint);
    }
}
