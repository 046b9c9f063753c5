/*
 * Draws a crop overlay over the view's drawable: the area outside a four-corner quad is shaded,
 * each edge is stroked with a handle at its midpoint, and a handle is drawn at each vertex. onDraw
 * builds one transform from the canvas matrix, the image matrix, the scale factor and the padding.
 * drawCropEdges passes it to the quad, edge and vertex painters, which run in that order so
 * handles sit on top of the shade. The paint, path, matrix and point arrays are fields reused on
 * every frame, and nothing is drawn until both a drawable and crop edges are set.
 */
package com.mitavik.mobile.bcr.manual_crop.ui.widget.crop;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.mitavik.mobile.bcr.R;

import unnamed.BaseImageView;
import unnamed.CanvasCompat;
import unnamed.CropEdges;
import unnamed.Edge;
import unnamed.FloatPoint;
import unnamed.ImageScaling;
import unnamed.Quad;
import unnamed.StyleableAttrs;
import unnamed.Vertex;

public class CropEdgesView extends BaseImageView {
    /**
     * Scale 1 on both axes, so crop coordinates are used as drawable pixels until setScaleFactor
     * supplies another factor.
     */
    public static final ImageScaling.ScaleFactor DEFAULT_SCALE_FACTOR = new ImageScaling.ScaleFactor(1.0f, 1.0f);
    /**
     * Alpha 128 black, a half-transparent shade used for cropColor when the style sets none.
     */
    public static final int DEFAULT_EDGE_COLOR = Color.argb(128, 0, 0, 0);
    public final int cropColor;
    public final Path cropPath;
    /**
     * Holds four corner x,y pairs, in the order top-left, top-right, bottom-right and bottom-left,
     * plus one extra slot.
     */
    public final float[] cropQuadPoints;
    public CropEdges cropEdges;
    public final boolean drawVertices;
    /**
     * One start and end pair, the shape canvas.drawLines takes for a single segment.
     */
    public final float[] edgePoints;
    /**
     * Scratch vertex that is moved to each edge's midpoint in turn to draw that edge's handle.
     */
    public final Vertex edgeVertex;
    public final ColorStateList edgeColors;
    public final int edgeWidth;
    public final Paint paint;
    public ImageScaling.ScaleFactor scaleFactor;
    /**
     * Rebuilt on each onDraw that has edges to draw; CropImageView reads it to map touches back
     * into crop coordinates.
     */
    public final Matrix transformMatrix;
    public final int vertexRadius;
    public final ColorStateList vertexColors;
    public final int vertexStrokeWidth;
    public final float[] vertexPoints;

    /**
     * Seeds the transform with the matrix in effect while drawing, taken from the view's
     * getMatrix() when CanvasCompat.useViewMatrix() is true and from the canvas otherwise.
     */
    @TargetApi(16)
    public void extractCanvasMatrix(Canvas canvas, Matrix canvasMatrix) {
        if (CanvasCompat.useViewMatrix()) {
            canvasMatrix.set(getMatrix());
        } else {
            canvas.getMatrix(canvasMatrix);
        }
    }

    public CropEdgesView(Context context) {
        this(context, null);
    }

    public CropEdgesView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.cropEdgesViewStyle);
    }

    public CropEdgesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.transformMatrix = new Matrix();
        this.scaleFactor = DEFAULT_SCALE_FACTOR;
        this.cropQuadPoints = new float[9];
        this.edgePoints = new float[4];
        this.edgeVertex = new Vertex(new FloatPoint(0.0f, 0.0f));
        this.vertexPoints = new float[2];
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE, so the view is drawn in software.
        setLayerType(1, null);
        setAdjustViewBounds(false);
        setScaleType(ImageView.ScaleType.MATRIX);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; this one paint is restyled for every shape drawn.
        this.paint = new Paint(1);
        this.cropPath = new Path();
        // Inverse winding fills everything outside the path, which is how the shade covers only
        // the area around the quad.
        this.cropPath.setFillType(Path.FillType.INVERSE_WINDING);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.CropEdgesView, defStyleAttr, 0);
        try {
            this.cropColor = ta.getColor(3, DEFAULT_EDGE_COLOR);
            this.drawVertices = ta.getBoolean(2, false);
            this.edgeColors = ta.getColorStateList(1);
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the defaults are 2 dp edge width, 1 dp
            // vertex stroke and 8 dp vertex radius; at density 2.0 they become 4, 2 and 16 pixels.
            this.edgeWidth = ta.getDimensionPixelSize(0, (int) TypedValue.applyDimension(1, 2.0f, dm));
            this.vertexColors = ta.getColorStateList(5);
            this.vertexStrokeWidth = ta.getDimensionPixelSize(4, (int) TypedValue.applyDimension(1, 1.0f, dm));
            this.vertexRadius = ta.getDimensionPixelSize(6, (int) TypedValue.applyDimension(1, 8.0f, dm));
        } finally {
            ta.recycle();
        }
    }

    public CropEdges getCropEdges() {
        return this.cropEdges;
    }

    public ImageScaling.ScaleFactor getScaleFactor() {
        return this.scaleFactor;
    }

    public Matrix getTransformMatrix() {
        return this.transformMatrix;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // If either the drawable or the crop edges are missing, only the base image is drawn.
        if (getDrawable() != null && this.cropEdges != null) {
            int restoreCount = canvas.save();
            extractCanvasMatrix(canvas, this.transformMatrix);
            // The order sends a crop point through the scale factor first, then the image matrix,
            // then the canvas matrix, and adds the padding last: with scale 0.5, identity matrices
            // and 16 px left padding, crop x 100 becomes 50 and then 66.
            this.transformMatrix.preConcat(getImageMatrix());
            this.transformMatrix.preScale(this.scaleFactor.getScaleX(), this.scaleFactor.getScaleY());
            this.transformMatrix.postTranslate((float) getPaddingLeft(), (float) getPaddingTop());
            drawCropEdges(canvas, this.cropEdges, this.transformMatrix, this.paint);
            canvas.restoreToCount(restoreCount);
        }
    }

    public final void drawCropEdges(Canvas canvas, CropEdges cropEdges, Matrix matrix, Paint paint) {
        drawCropQuad(canvas, cropEdges.getQuad(), matrix, paint);
        // Becomes true if any edge is pressed and is then passed to every vertex, so all corner
        // handles are filled while an edge is being dragged.
        boolean pressed = false;
        for (Edge edge : cropEdges.getEdges()) {
            drawEdge(canvas, edge, matrix, paint);
            pressed |= edge.isPressed();
        }
        for (Vertex vertex : cropEdges.getVertices()) {
            drawVertex(canvas, vertex, matrix, paint, pressed);
        }
    }

    /**
     * Only stores the edges and requests no redraw; CropImageView.setCropEdgesInfo posts an
     * invalidate after calling it.
     */
    public void setCropEdges(CropEdges cropEdges) {
        this.cropEdges = cropEdges;
    }

    public void setScaleFactor(ImageScaling.ScaleFactor scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /* Shades the area outside the crop quad; slot 8 carries the vertex radius through the mapping. */
    public final void drawCropQuad(Canvas canvas, Quad cropQuad, Matrix matrix, Paint paint) {
        this.cropQuadPoints[0] = cropQuad.getTopLeft().getX();
        this.cropQuadPoints[1] = cropQuad.getTopLeft().getY();
        this.cropQuadPoints[2] = cropQuad.getTopRight().getX();
        this.cropQuadPoints[3] = cropQuad.getTopRight().getY();
        this.cropQuadPoints[4] = cropQuad.getBottomRight().getX();
        this.cropQuadPoints[5] = cropQuad.getBottomRight().getY();
        this.cropQuadPoints[6] = cropQuad.getBottomLeft().getX();
        this.cropQuadPoints[7] = cropQuad.getBottomLeft().getY();
        float[] fArr = this.cropQuadPoints;
        fArr[8] = (float) this.vertexRadius;
        // mapPoints on the whole array maps length / 2 = 4 pairs, so slot 8 is left unmapped and
        // the radius stays in view pixels while the corners move into view space.
        matrix.mapPoints(fArr);
        this.cropPath.reset();
        this.cropPath.moveTo(this.cropQuadPoints[0], this.cropQuadPoints[1]);
        this.cropPath.lineTo(this.cropQuadPoints[2], this.cropQuadPoints[3]);
        this.cropPath.lineTo(this.cropQuadPoints[4], this.cropQuadPoints[5]);
        this.cropPath.lineTo(this.cropQuadPoints[6], this.cropQuadPoints[7]);
        this.cropPath.close();
        Path path = this.cropPath;
        fArr = this.cropQuadPoints;
        // A point inside a circle but outside the quad has winding 1, so under inverse winding it
        // stays unshaded; this cuts a clear disc of vertex radius out of the shade around each
        // corner, also where the disc reaches outside the quad.
        path.addCircle(fArr[0], fArr[1], fArr[8], Path.Direction.CW);
        path = this.cropPath;
        fArr = this.cropQuadPoints;
        path.addCircle(fArr[2], fArr[3], fArr[8], Path.Direction.CW);
        path = this.cropPath;
        fArr = this.cropQuadPoints;
        path.addCircle(fArr[4], fArr[5], fArr[8], Path.Direction.CW);
        path = this.cropPath;
        fArr = this.cropQuadPoints;
        path.addCircle(fArr[6], fArr[7], fArr[8], Path.Direction.CW);
        paint.setColor(this.cropColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(this.cropPath, paint);
    }

    public final void drawEdge(Canvas canvas, Edge edge, Matrix matrix, Paint paint) {
        Vertex from = edge.getStart();
        this.edgePoints[0] = from.getX();
        this.edgePoints[1] = from.getY();
        Vertex to = edge.getEnd();
        this.edgePoints[2] = to.getX();
        this.edgePoints[3] = to.getY();
        matrix.mapPoints(this.edgePoints);
        // Edges use the default color of the list unless pressed; a pressed edge uses the
        // PRESSED_STATE_SET color and falls back to the default if that state has none.
        int edgeColor = this.edgeColors.getDefaultColor();
        boolean pressed = edge.isPressed();
        if (pressed) {
            edgeColor = this.edgeColors.getColorForState(PRESSED_STATE_SET, edgeColor);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(edgeColor);
        paint.setStrokeWidth((float) this.edgeWidth);
        canvas.drawLines(this.edgePoints, paint);
        // The midpoint is taken in crop coordinates and mapped inside drawVertex; an edge from
        // (10,20) to (30,60) gets its handle at (20,40).
        this.edgeVertex.setPosition((from.getX() + to.getX()) / 2.0f, (from.getY() + to.getY()) / 2.0f);
        // The handle copies the edge's pressed state, so drawVertex fills it with the pressed
        // vertex color while its edge is pressed.
        this.edgeVertex.setPressed(pressed);
        drawVertex(canvas, this.edgeVertex, matrix, paint, pressed);
    }

    public void drawVertex(Canvas canvas, Vertex vertex, Matrix matrix, Paint paint, boolean pressed) {
        this.vertexPoints[0] = vertex.getX();
        this.vertexPoints[1] = vertex.getY();
        matrix.mapPoints(this.vertexPoints);
        float x = this.vertexPoints[0];
        float y = this.vertexPoints[1];
        boolean forceVertexFill = vertex.isPressed();
        // The colored disc is skipped only when neither this vertex nor any edge is pressed and
        // drawVertices is false. A pressed vertex that is filled gets the pressed color.
        if (pressed || forceVertexFill || this.drawVertices) {
            int vertexColor = this.vertexColors.getDefaultColor();
            if (forceVertexFill) {
                vertexColor = this.vertexColors.getColorForState(PRESSED_STATE_SET, vertexColor);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(vertexColor);
            canvas.drawCircle(x, y, (float) this.vertexRadius, paint);
        }
        // The black centre dot of radius vertexStrokeWidth and the black ring of radius
        // vertexRadius are drawn for every vertex, filled or not; with the 2 px and 16 px values
        // above, that is a 2 px dot inside a 16 px ring stroked 2 px wide.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(x, y, (float) this.vertexStrokeWidth, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) this.vertexStrokeWidth);
        canvas.drawCircle(x, y, (float) this.vertexRadius, paint);
    }
}
