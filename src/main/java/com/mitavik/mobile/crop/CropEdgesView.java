/*
 * An image view that draws crop edges over its drawable in the drawable's coordinate space. onDraw
 * builds transformMatrix from the view transform, the image matrix, a scale factor and the start
 * and top padding, then hands canvas, matrix and paint to the CropEdges object. Callers set
 * cropEdges and scaleFactor; nothing extra is drawn until both a drawable and crop edges exist.
 */
package com.mitavik.mobile.crop;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import unnamed.VersionUtils;
import unnamed.CropEdges;

public class CropEdgesView extends AppCompatImageView {
    public final Paint paint;
    public final Matrix transformMatrix = new Matrix();
    /**
     * Applied before the image matrix, so edge coordinates are scaled into drawable pixels first:
     * with 0.5, point (200, 100) becomes (100, 50) before the image matrix maps it.
     */
    public float scaleFactor = 1;
    public CropEdges cropEdges;

    public CropEdgesView(Context context) {
        this(context, null);
    }

    public CropEdgesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropEdgesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setAdjustViewBounds(false);
        // With MATRIX scale type the drawable is placed only by the image matrix, which onDraw
        // reuses so the edges line up with the image.
        setScaleType(ImageView.ScaleType.MATRIX);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Either branch overwrites transformMatrix rather than adding to it, so repeated draws do not
     * compound the previous frame's transform.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void copyCanvasMatrix(Canvas canvas, Matrix transformMatrix) {
        if (VersionUtils.isJellyBeanOrLater()) {
            transformMatrix.set(getMatrix());
        } else {
            canvas.getMatrix(transformMatrix);
        }
    }

    public CropEdges getCropEdges() {
        return cropEdges;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public Matrix getTransformMatrix() {
        return transformMatrix;
    }

    @Override
    @TargetApi(17)
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null && cropEdges != null) {
            // save and restore bracket the edge drawing so canvas state changed inside
            // CropEdges.draw does not carry past this view's draw.
            canvas.save();
            copyCanvasMatrix(canvas, transformMatrix);
            // Pre-concatenation means a point passes through the scale, then the image matrix,
            // then the view matrix; the padding shift below is applied last.
            transformMatrix.preConcat(getImageMatrix());
            transformMatrix.preScale(scaleFactor, scaleFactor);

            // On API 17 and later the start padding is used, which in right-to-left layouts is the
            // right padding.
            int leftPadding = VersionUtils.isJellyBeanMr1OrLater() ? getPaddingStart() : getPaddingLeft();
            transformMatrix.postTranslate(leftPadding, getPaddingTop());

            cropEdges.draw(canvas, transformMatrix, paint);
            canvas.restore();
        }
    }

    public void setCropEdges(CropEdges cropEdges) {
        this.cropEdges = cropEdges;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
}
