/*
 * Interactive crop view: touches go through an EnhancedGestureDetector and are mapped from view
 * pixels back into crop coordinates with the inverse of the transform the parent last drew with.
 * On touch down, onDown picks a drag target in priority order: a vertex, then an edge, then the
 * inside of the quad. onScrollUpdate feeds each move to that handler, redraws and reports the new
 * quad to the listener, and onGestureEnd finishes and drops the handler. Crop edges are replaced
 * through setCropEdgesInfo, and no drag starts while they are null.
 */
package com.mitavik.mobile.bcr.manual_crop.ui.widget.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mitavik.mobile.bcr.R;

import unnamed.ClampedMover;
import unnamed.CropEdges;
import unnamed.DetectedEdges;
import unnamed.Edge;
import unnamed.EdgeDragHandler;
import unnamed.EnhancedGestureDetector;
import unnamed.ImageScaling;
import unnamed.Quad;
import unnamed.StyleableAttrs;
import unnamed.TouchMoveHandler;
import unnamed.Vertex;
import unnamed.VertexDragHandler;
import unnamed.VertexDraggablePreview;
import com.mitavik.mobile.bcr.utils.ViewUtils;

public class CropImageView extends CropEdgesView implements EnhancedGestureDetector.GestureCallback {
    /**
     * Set by onDown when a vertex, an edge or the inside of the quad is hit, used by each scroll
     * update, and cleared in onGestureEnd.
     */
    public TouchMoveHandler dragHandler;
    public final Matrix inverseMatrix;
    /**
     * In view pixels, with a default of 32 dp; onDown divides it by the uniform scale to get a
     * radius in crop units.
     */
    public final int minVertexTouchRadius;
    public OnCropEdgesChangeListener cropEdgesChangeListener;
    /**
     * Left null in the layout editor, where onTouchEvent falls back to the base class.
     */
    public EnhancedGestureDetector gestureDetector;
    /**
     * Always 56 dp in pixels, not read from the style, and handed to the vertex and edge drag
     * handlers.
     */
    public final float touchSlop;
    public VertexDraggablePreview vertexDraggablePreview;

    public interface OnCropEdgesChangeListener {
        void onCropEdgesChanged(Quad quad);
    }

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.cropImageViewStyle);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.inverseMatrix = new Matrix();
        setLayerType(1, null);
        // Replaces the parent's MATRIX scale type and fixed bounds, so the image is fitted inside
        // the view and the view bounds follow the image's aspect ratio.
        setAdjustViewBounds(true);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setScaleFactor(DEFAULT_SCALE_FACTOR);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.CropImageView, defStyleAttr, 0);
        try {
            this.minVertexTouchRadius = ta.getDimensionPixelSize(5, (int) TypedValue.applyDimension(1, 32.0f, dm));
            this.touchSlop = TypedValue.applyDimension(1, 56.0f, dm);
        } finally {
            ta.recycle();
        }
        if (!isInEditMode()) {
            this.gestureDetector = new EnhancedGestureDetector(context, this);
            this.gestureDetector.setLongPressEnabled(false);
        }
    }

    public final float[] mapEventToImage(MotionEvent event) {
        float[] eventPoints = new float[]{event.getX(), event.getY()};
        float[] imagePoints = new float[2];
        // The transform is rebuilt only in onDraw, so this inverts the last frame's mapping. If it
        // cannot be inverted, invert returns false and the previous inverse stays. The transform
        // already ends with the padding shift, so its inverse takes the padding off.
        getTransformMatrix().invert(this.inverseMatrix);
        this.inverseMatrix.mapPoints(imagePoints, eventPoints);
        return imagePoints;
    }

    /**
     * If either argument is null the edges are cleared, which hides the overlay and makes onDown
     * claim no touches; a redraw is posted in both cases.
     */
    public void setCropEdgesInfo(DetectedEdges detectedEdges, Quad scanArea) {
        if (detectedEdges == null || scanArea == null) {
            setCropEdges(null);
        } else {
            setCropEdges(new CropEdges(scanArea, detectedEdges));
        }
        ViewUtils.postInvalidateOnAnimation(this);
    }

    @Override
    public void onGestureEnd(MotionEvent event) {
        // The handler is told the move ended and is then dropped, so the next onDown picks a new
        // target; when there is no handler nothing is redrawn.
        if (this.dragHandler != null) {
            this.dragHandler.onMoveEnd();
            this.dragHandler = null;
            ViewUtils.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        boolean handled = false;
        CropEdges cropEdges = getCropEdges();
        if (cropEdges != null) {
            float[] imagePoint = mapEventToImage(event);
            float imageX = imagePoint[0];
            float imageY = imagePoint[1];
            // Converts the view-pixel radius to crop units and rounds: 64 px at uniform scale 0.5
            // gives 128 + 0.5 = 128.5, which rounds to 129.
            int minTouchRadius = Math.round((((float) this.minVertexTouchRadius) / getScaleFactor().getUniformScale()) + 0.5f);
            // Touches away from the overlay leave no handler, so onDown returns false and the
            // gesture is not claimed.
            if (cropEdges.isNear(imageX, imageY, minTouchRadius)) {
                // vertexRadius is added as is, in view pixels, to widen the radius for the vertex
                // and edge handlers: 129 + 16 = 145.
                int touchRadius = minTouchRadius + this.vertexRadius;
                Vertex vertex = cropEdges.findVertex(imageX, imageY, touchRadius);
                VertexDragHandler vertexDragHandler;
                // Vertices win over edges, and edges over the inside of the quad, so a touch near
                // a corner drags the corner even when it is also on an edge.
                if (vertex != null) {
                    vertexDragHandler = new VertexDragHandler(cropEdges, vertex, touchRadius, this.touchSlop);
                    vertexDragHandler.setPreview(this.vertexDraggablePreview);
                    this.dragHandler = vertexDragHandler;
                } else {
                    Edge edge = cropEdges.findEdge(imageX, imageY, minTouchRadius);
                    if (edge != null) {
                        this.dragHandler = new EdgeDragHandler(cropEdges, edge, touchRadius, this.touchSlop);
                    } else if (cropEdges.contains(imageX, imageY)) {
                        this.dragHandler = new ClampedMover(cropEdges, minTouchRadius);
                    }
                }
            }
        }
        if (this.dragHandler != null) {
            handled = true;
        }
        // The handler's onMoveStart runs before any onMove from the scroll updates.
        if (handled) {
            this.dragHandler.onMoveStart();
            ViewUtils.postInvalidateOnAnimation(this);
        }
        return handled;
    }

    @Override
    public boolean onScrollBegin(MotionEvent event) {
        // Scrolling is accepted only after an onDown that created a handler.
        return this.dragHandler != null;
    }

    @Override
    public boolean onScrollUpdate(MotionEvent pivotEvent, MotionEvent originalEvent, MotionEvent event, float dx, float dy) {
        float[] imagePoint = mapEventToImage(event);
        float imageX = imagePoint[0];
        float imageY = imagePoint[1];
        ImageScaling.ScaleFactor scaleFactor = getScaleFactor();
        // The deltas are totals measured from originalEvent and divided per axis by the scale: 30
        // px right at scaleX 0.5 gives a dxImage of 60.
        float dxImage = (event.getX() - originalEvent.getX()) / scaleFactor.getScaleX();
        float dyImage = (event.getY() - originalEvent.getY()) / scaleFactor.getScaleY();
        // If the handler rejects the move, no redraw is posted and the listener is not called.
        if (this.dragHandler == null || !this.dragHandler.onMove(imageX, imageY, dxImage, dyImage)) {
            return false;
        }
        ViewUtils.postInvalidateOnAnimation(this);
        CropEdges cropEdges = getCropEdges();
        if (cropEdges != null && this.cropEdgesChangeListener != null) {
            // The listener gets the current quad after every accepted move.
            this.cropEdgesChangeListener.onCropEdgesChanged(cropEdges.getQuad());
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.gestureDetector != null) {
            return this.gestureDetector.onTouch(this, event);
        }
        return super.onTouchEvent(event);
    }

    public void setOnCropEdgesChangeListener(OnCropEdgesChangeListener cropEdgesChangeListener) {
        this.cropEdgesChangeListener = cropEdgesChangeListener;
    }

    /**
     * The preview is handed only to vertex handlers created in onDown, so a new preview applies
     * from the next vertex drag.
     */
    public void setVertexDraggablePreview(VertexDraggablePreview vertexDraggablePreview) {
        this.vertexDraggablePreview = vertexDraggablePreview;
    }
}
