/*
 * Keeps its own copy of the rectangle, and while both a rectangle and a drawable exist it replaces
 * ImageView's drawing with a matrix that maps the rectangle onto the padded content area;
 * otherwise ImageView draws as usual.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a part of an image: the rectangle set by setImageRect (in the image's pixels), scaled to
 * fit the view, or the whole image when no rectangle is set.
 */
public class PartialImageView extends ImageView {
    private Rect imageRect;

    public PartialImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rect getImageRect() {
        return imageRect;
    }

    public void setImageRect(Rect rect) {
        // Copied, so later changes to the caller's Rect do not move the view's window; invalidate
        // redraws with the new one.
        imageRect = rect == null ? null : new Rect(rect);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Without a rectangle, bitmaps are shown whole and centered.
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (imageRect == null || getDrawable() == null) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // CENTER keeps the aspect ratio: a 200x100 rectangle in a 400x400 area scales by 2 to
        // 400x200, with 100 pixels left above and below.
        matrix.setRectToRect(new RectF(imageRect), new RectF(0, 0, width, height), android.graphics.Matrix.ScaleToFit.CENTER);
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // Clipping before the matrix hides image parts outside the rectangle, which would spill
        // into the margins and padding.
        canvas.clipRect(0, 0, width, height);
        canvas.concat(matrix);
        getDrawable().draw(canvas);
        canvas.restoreToCount(save);
    }
}
