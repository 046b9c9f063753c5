/*
 * Single-value source that draws a closed polygon through the given corner points onto a mutable
 * copy of a bitmap and emits the copy. The polygon gets a translucent fill and a stroked outline
 * in the preview color. The source bitmap itself is not drawn on.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.mitavik.mobile.bcr.R;

public final class OutlineDrawer<T> implements SingleSubscribeAction<T> {
    public final Point[] corners;
    public final OutlinePreview host;
    public final Bitmap sourceBitmap;

    @Override
    public final void subscribe(ObserverCallbacks<Bitmap> observerCallbacks) {
        RuntimeChecks.checkParameterNotNull(observerCallbacks, "emitter");
        Bitmap bitmap = this.sourceBitmap;
        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(copy);
        // Flag 1 turns on anti-aliasing.
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(OutlinePreview.contextOf(this.host).getResources().getDimension(R.dimen.camera_preview_stroke_width));
        int color = ColorResources.getColor(OutlinePreview.contextOf(this.host), R.color.camera_preview_color);
        paint.setColor(color);
        Paint paint2 = new Paint(1);
        paint2.setStyle(Paint.Style.FILL);
        // Same hue as the outline at alpha 81 of 255, which is about 32% opacity.
        paint2.setColor(Color.argb(81, Color.red(color), Color.green(color), Color.blue(color)));
        Path path = new Path();
        // first() needs at least one corner. The path starts there, the loop lines to it again as
        // a zero-length segment, and close joins the last point back to the first.
        path.moveTo(ArrayExt.first(this.corners).x, ArrayExt.first(this.corners).y);
        for (Point point : this.corners) {
            path.lineTo(point.x, point.y);
        }
        path.close();
        // Fill first, then stroke, so the outline is drawn on top.
        canvas.drawPath(path, paint2);
        canvas.drawPath(path, paint);
        // A disposed subscriber gets no value, though the drawing work is already done.
        if (!observerCallbacks.isDisposed()) {
            observerCallbacks.onSuccess(copy);
        }
    }

    public OutlineDrawer(OutlinePreview host, Bitmap bitmap, Point[] pointArr) {
        this.host = host;
        this.sourceBitmap = bitmap;
        this.corners = pointArr;
    }
}
