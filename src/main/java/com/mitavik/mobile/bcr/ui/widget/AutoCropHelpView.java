/*
 * Draws a translucent card-framing guide on a transparent SurfaceView that sits above the window,
 * using a background DrawThread that repaints about every 17 ms between surfaceCreated and
 * surfaceDestroyed. Without auto-crop, the thread strokes a fixed centred rectangle. With
 * auto-crop, it fills a rectangle that pulses in size, or animates a quadrangle from the last
 * drawn corners to the corners given to showQuadrangle, then overlays the stability rectangles.
 * setAutoCropModeEnabled, showQuadrangle and hideQuadrangle hold the SurfaceHolder lock that each
 * frame is drawn under, so their changes land between frames.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import unnamed.CornerPoint;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import unnamed.StabilityRect;
import unnamed.Styleables;
import unnamed.Vertex;

public class AutoCropHelpView extends SurfaceView implements SurfaceHolder.Callback {
    private final int cropColor;
    private final int strokeColor;
    private final int gridColor;
    /**
     * Shared alpha (0-255) for every colour the thread draws. With the default fraction 0.3 it is
     * (int)(255 * 0.3) = 76.
     */
    private final int alpha;
    /**
     * Fractions of the canvas width and height that the resting frame covers. The default 0.65
     * leaves a 17.5% margin on each side.
     */
    private final float widthRatio;
    private final float heightRatio;
    /**
     * Fraction of the frame size by which the pulsing rectangle grows, split half to each side.
     */
    private final float cornerSizeRatio;
    /**
     * Length in ms of one full pulse cycle of the PULSE rectangle. It is separate from
     * DrawThread.animationDuration, which times the quadrangle animation.
     */
    private final int animationDuration;
    private final int strokeWidth;

    /**
     * Created anew in surfaceCreated and null until the surface first appears, which is why the
     * public setters check it.
     */
    public DrawThread drawThread;

    public static final float getWidthRatio(AutoCropHelpView view) {
        return view.widthRatio;
    }

    public static final float getHeightRatio(AutoCropHelpView view) {
        return view.heightRatio;
    }

    public AutoCropHelpView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, Styleables.Attrs.AutoCropHelpView, 0, 0);
        try {
            cropColor = typedArray.getColor(1, Color.WHITE);
            strokeColor = typedArray.getColor(2, Color.BLUE);
            gridColor = typedArray.getColor(3, Color.GREEN);
            // getFraction with base 1 returns the raw fraction, which is scaled here to 0-255.
            alpha = (int) (0xFF * typedArray.getFraction(0, 1, 1, 0.3f));
            widthRatio = typedArray.getFraction(4, 1, 1, 0.65f);
            heightRatio = typedArray.getFraction(5, 1, 1, 0.65f);
            cornerSizeRatio = typedArray.getFraction(6, 1, 1, 0.03f);
            animationDuration = typedArray.getInteger(7, 1500);
            strokeWidth = typedArray.getInteger(8, 3);
        } finally {
            typedArray.recycle();
        }

        // Puts the surface above the window and makes it transparent, so only the drawn guide
        // covers whatever lies beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        // Registers this view for surface callbacks, which start and stop the draw thread.
        getHolder().addCallback(this);
    }

    /**
     * Runs the drawing loop. The view's lock-taking setters change its corner and state fields
     * while holding the same holder lock that each frame is drawn under.
     */
    public class DrawThread extends Thread {
        /**
         * Volatile so that a false written by surfaceDestroyed is seen by the loop on its next
         * pass.
         */
        volatile boolean running = false;
        public final SurfaceHolder holder;

        private Paint paint;
        private RectF rect;
        private Path path;

        public boolean autoCropMode;
        public float viewWidth;
        public float viewHeight;
        /**
         * Corners captured by saveStartCorners when a quadrangle animation begins. Interpolation
         * runs from these to the target corners.
         */
        CornerPoint startTopLeft;
        CornerPoint startTopRight;
        CornerPoint startBottomLeft;
        CornerPoint startBottomRight;
        /**
         * Wall-clock ms at which the current quadrangle animation started. Progress is (now -
         * startTime) / animationDuration, clamped to 1.
         */
        public long startTime;
        public long lastUpdateTime;
        /**
         * Quadrangle animation length in ms, fixed at 100 by the constructor.
         */
        public float animationDuration;
        /**
         * One of the Mode constants. It starts at PULSE and only matters while autoCropMode is
         * true.
         */
        public int state;

        /**
         * Corners of the most recently drawn frame, which become the start of the next animation.
         */
        public CornerPoint topLeft;
        public CornerPoint topRight;
        public CornerPoint bottomLeft;
        public CornerPoint bottomRight;

        public CornerPoint targetTopLeft;
        public CornerPoint targetTopRight;
        public CornerPoint targetBottomLeft;
        public CornerPoint targetBottomRight;

        public DrawThread(SurfaceHolder surfaceHolder) {
            this.holder = surfaceHolder;
            paint = new Paint();
            paint.setAntiAlias(true);
            rect = new RectF();
            path = new Path();
            // The initial mode comes from the stored preference, and setAutoCropModeEnabled can
            // change it later.
            autoCropMode = PreferenceUtils.shouldUseAutocrop(getContext());
            viewWidth = 0.0F;
            viewHeight = 0.0F;
            animationDuration = 100.0F;
            state = Mode.PULSE;
        }

        /**
         * Copies references rather than coordinates. Each frame assigns new CornerPoint objects
         * instead of changing old ones, so the saved start stays fixed.
         */
        public final void saveStartCorners() {
            startTopLeft = topLeft;
            startTopRight = topRight;
            startBottomLeft = bottomLeft;
            startBottomRight = bottomRight;
        }

        public final void setTargetCorners(CornerPoint topLeft, CornerPoint topRight, CornerPoint bottomLeft, CornerPoint bottomRight) {
            targetTopLeft = topLeft;
            targetTopRight = topRight;
            targetBottomLeft = bottomLeft;
            targetBottomRight = bottomRight;
        }

        final void setCorners(CornerPoint topLeft, CornerPoint topRight, CornerPoint bottomLeft, CornerPoint bottomRight) {
            this.topLeft = topLeft;
            this.topRight = topRight;
            this.bottomLeft = bottomLeft;
            this.bottomRight = bottomRight;
        }

        /**
         * True only when both points are non-null, the view size is known, and they differ by
         * under 2% of both the width and the height. For a 1000 x 2000 view, points 15 px apart
         * horizontally and 30 px apart vertically give 0.015 and 0.015, so they count as close.
         */
        public final boolean areCornersClose(CornerPoint p1, CornerPoint p2) {
            if (viewWidth != 0 && viewHeight != 0.0f && p1 != null && p2 != null) {
                float dx = Math.abs(p1.x - p2.x) / viewWidth;
                float dy = Math.abs(p1.y - p2.y) / viewHeight;
                return .02f > dx && .02f > dy;
            }
            return false;
        }

        @Override
        public final void run() {
            super.run();
            while(true) {
                if (!running) {
                    break;
                }
                Canvas c = null;
                try {
                    // lockCanvas returns null while the surface cannot be drawn on. The else
                    // branch then logs and loops again at once.
                    c = holder.lockCanvas(null);
                    if (c != null) {
                        // Holding the holder lock for the whole frame keeps the view's locking
                        // setters from changing state mid-frame.
                        synchronized (holder) {
                            // Clears to fully transparent, so nothing from earlier frames remains
                            // under the new drawing.
                            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            if (!autoCropMode) {
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setStrokeWidth(strokeWidth);
                                setPaintColor(cropColor);
                                // The size is refreshed every frame, so the geometry and
                                // areCornersClose follow the current canvas size.
                                viewWidth = c.getWidth();
                                viewHeight = c.getHeight();

                                // Centres the frame. With width 1000 and ratio 0.65, left = 1000 *
                                // 0.35 / 2 = 175 and right = 1000 - 175 = 825.
                                float left = this.viewWidth * (1.0f - getWidthRatio(AutoCropHelpView.this)) / 2.0f;
                                float right = this.viewWidth - left;
                                float top = this.viewHeight * (1.0f - getHeightRatio(AutoCropHelpView.this)) / 2.0f;
                                float bottom = this.viewHeight - top;

                                this.rect.set(left, top, right, bottom);
                                c.drawRect(this.rect, this.paint);
                                // Stores the resting corners so that a later quadrangle animation
                                // starts from this frame.
                                setCorners(new CornerPoint(left, top), new CornerPoint(right, top)
                                        , new CornerPoint(left, bottom), new CornerPoint(right, bottom));
                            } else {
                                switch (state) {
                                    case Mode.PULSE:
                                        paint.setStyle(Paint.Style.FILL);
                                        setPaintColor(cropColor);
                                        viewWidth = c.getWidth();
                                        viewHeight = c.getHeight();
                                        float left = this.viewWidth * (1.0f - AutoCropHelpView.getWidthRatio(AutoCropHelpView.this)) / 2.0f;
                                        float right = this.viewWidth - left;
                                        float top = this.viewHeight * (1.0f - AutoCropHelpView.getHeightRatio(AutoCropHelpView.this)) / 2.0f;
                                        float bottom = this.viewHeight - top;

                                        // change the size of the rectangle over time
                                        float dx = (right - left) * cornerSizeRatio / 2.0f;
                                        float dy = (bottom - top) * cornerSizeRatio / 2.0f;
                                        // With the default 1500 ms, phase runs from 0 to 749 and
                                        // phaseLength is 375, so |phase - 375| / 375 falls from 1
                                        // to 0 and back. The sine turns that into a growth factor
                                        // that is full at phase 0 and 750 and zero at 375. For a
                                        // 650 px wide frame and ratio 0.03, each side moves out by
                                        // up to 9.75 px.
                                        float phase = (int) (System.currentTimeMillis() % (AutoCropHelpView.this.animationDuration / 2));
                                        float phaseLength = AutoCropHelpView.this.animationDuration / 4;
                                        dx = dx * (float) Math.sin(Math.abs(phase - phaseLength) / phaseLength * Math.PI / 2);
                                        dy = dy * (float) Math.sin(Math.abs(phase - phaseLength) / phaseLength * Math.PI / 2);
                                        left -= dx;
                                        right += dx;
                                        top -= dy;
                                        bottom += dy;

                                        this.rect.set(left, top, right, bottom);
                                        c.drawRect(this.rect, this.paint);
                                        setCorners(new CornerPoint(left, top), new CornerPoint(right, top)
                                                , new CornerPoint(left, bottom), new CornerPoint(right, bottom));
                                        break;
                                    default:
                                        paint.setStyle(Paint.Style.FILL);
                                        // Colour per state: SHOW_CORNERS and SHOW_BOTTOM use
                                        // cropColor, SHOW_TOP uses strokeColor and FULL uses
                                        // gridColor. Any other value keeps the previous paint
                                        // colour.
                                        switch (state) {
                                            case Mode.SHOW_CORNERS:
                                                setPaintColor(cropColor);
                                                break;
                                            case Mode.SHOW_TOP:
                                                setPaintColor(strokeColor);
                                                break;
                                            case Mode.SHOW_BOTTOM:
                                                setPaintColor(cropColor);
                                                break;
                                            case Mode.FULL:
                                                setPaintColor(gridColor);
                                                break;

                                        }

                                        // animation is in progress, update the lines
                                        this.topLeft = interpolateCorner(this.startTopLeft, this.targetTopLeft);
                                        this.topRight = interpolateCorner(this.startTopRight, this.targetTopRight);
                                        this.bottomLeft = interpolateCorner(this.startBottomLeft, this.targetBottomLeft);
                                        this.bottomRight = interpolateCorner(this.startBottomRight, this.targetBottomRight);
                                        // interpolateCorner returns null when a start or target
                                        // corner is missing, for example if the animation began
                                        // before any frame set the corners. In that case nothing
                                        // is drawn and the state does not advance.
                                        if (topLeft != null && topRight != null && bottomLeft != null && bottomRight != null) {
                                            // draw the lines
                                            path.reset();
                                            path.moveTo(topLeft.x, topLeft.y);
                                            path.lineTo(topRight.x, topRight.y);
                                            path.lineTo(bottomRight.x, bottomRight.y);
                                            path.lineTo(bottomLeft.x, bottomLeft.y);
                                            path.lineTo(topLeft.x, topLeft.y);
                                            c.drawPath(path, this.paint);
                                            // stop the animation when it's finished
                                            float normalizedTime = (float) Math.min(1.0f, ((float) (System.currentTimeMillis() - startTime) / animationDuration));
                                            if (normalizedTime > 0.9999f) {
                                                // SHOW_CORNERS moves on to SHOW_TOP, and SHOW_BOTTOM
                                                // returns to PULSE. SHOW_TOP and FULL stay until a
                                                // setter changes the state, with the corners held at
                                                // their targets because progress is clamped to 1.
                                                switch (state) {
                                                    case Mode.SHOW_BOTTOM:
                                                        state = Mode.PULSE;
                                                        break;
                                                    case Mode.SHOW_CORNERS:
                                                        state = Mode.SHOW_TOP;
                                                        break;
                                                }
                                            }
                                        }
                                        break;
                                }
                                // Stability rectangles are drawn over the frame in every auto-crop
                                // state, but never in manual mode.
                                drawStabilityRects(c);
                            }
                        }
                    } else {
                        Logger.debug("DetectedCornersView_DrawThread", "null canvas");
                        continue;
                    }
                } finally {
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }
                try {
                    // A 17 ms pause gives about 60 frames per second. An interrupt clears running,
                    // so the loop exits at its next check.
                    sleep(17);
                } catch (InterruptedException ex) {
                    running = false;
                }

            }
        }

        /**
         * Each set gets its own colour: stable uses gridColor, stabilizing uses cropColor,
         * unstable uses strokeColor and problem uses red. Later sets paint over earlier ones.
         */
        private void drawStabilityRects(Canvas c) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            drawStabilityRect(c, stableRect, gridColor);
            drawStabilityRect(c, stabilizingRect, cropColor);
            drawStabilityRect(c, unstableRect, strokeColor);
            drawStabilityRect(c, problemRect, Color.RED);
        }

        private void drawStabilityRect(Canvas c, StabilityRect stabilityRect, int color) {
            if (stabilityRect != null) {
                setPaintColor(color);
                for (RectF r : stabilityRect.getRects()) {
                    c.drawRect(r, paint);
                }
            }
        }

        /**
         * Keeps only the RGB of color and replaces its alpha with the styled alpha, so even
         * Color.RED is drawn translucent.
         */
        private void setPaintColor(int color) {
            paint.setARGB(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }

        private CornerPoint interpolateCorner(CornerPoint begin, CornerPoint end) {
            if (begin == null || end == null) {
                Logger.warning("DetectedCornersView_DrawThread", "null begin or end");
                return null;
            } else {
                // Linear blend by the elapsed fraction clamped to 1. At 50 ms into the 100 ms
                // animation, a begin x of 100 and an end x of 200 give 150.
                float time = (float) Math.min(1.0f, ((float) (System.currentTimeMillis() - startTime) / animationDuration));
                return new CornerPoint(begin.x * (1.0f - time) + end.x * time, begin.y * (1.0f - time) + end.y * time);
            }
        }
    }

    /**
     * Runs under the holder lock. Disabling resets to PULSE and clears all three corner sets; if a
     * frame size is known, it recomputes the resting rectangle so a later showQuadrangle has start
     * corners. Enabling only sets the flag. If the surface has not been created yet, it logs and
     * changes nothing.
     */
    public void setAutoCropModeEnabled(boolean isEnabled) {
        if (drawThread != null) {
            synchronized (drawThread.holder) {
                drawThread.autoCropMode = isEnabled;
                if (!drawThread.autoCropMode) {
                    drawThread.state = Mode.PULSE;

                    drawThread.topLeft = null;
                    drawThread.topRight = null;
                    drawThread.bottomLeft = null;
                    drawThread.bottomRight = null;

                    drawThread.startTopLeft = null;
                    drawThread.startTopRight = null;
                    drawThread.startBottomLeft = null;
                    drawThread.startBottomRight = null;

                    drawThread.targetTopLeft = null;
                    drawThread.targetTopRight = null;
                    drawThread.targetBottomLeft = null;
                    drawThread.targetBottomRight = null;

                    if (drawThread.viewWidth != 0 && drawThread.viewHeight != 0) {
                        float left = this.drawThread.viewWidth * (1.0f - widthRatio) / 2.0f;
                        float right = this.drawThread.viewWidth - left;
                        float top = this.drawThread.viewHeight * (1.0f - heightRatio) / 2.0f;
                        float bottom = this.drawThread.viewHeight - top;
                        drawThread.setCorners(new CornerPoint(left, top), new CornerPoint(right, top)
                                , new CornerPoint(left, bottom), new CornerPoint(right, bottom));
                    }
                }
            }
        } else {
            Logger.warning("DetectedCornersView", "null draw thread");
        }
    }

    /** The corner markers by stability state; drawn in auto-crop mode. */
    private StabilityRect stableRect;
    private StabilityRect unstableRect;
    private StabilityRect stabilizingRect;
    private StabilityRect problemRect;

    /**
     * Replaces the references that the draw thread reads on every auto-crop frame, and a null
     * skips that set. This method does not take the holder lock.
     */
    public void setStabilityRects(StabilityRect stable, StabilityRect unstable, StabilityRect stabilizing,
                                  StabilityRect problem) {
        stableRect = stable;
        unstableRect = unstable;
        stabilizingRect = stabilizing;
        problemRect = problem;
    }

    /**
     * Animates the frame from where it is to the detected card outline (corners in the order
     * top-left, top-right, bottom-right, bottom-left).
     */
    public void showQuadrangle(Vertex topLeft, Vertex topRight, Vertex bottomRight, Vertex bottomLeft) {
        // Starts from the corners last drawn, resets startTime and switches to SHOW_CORNERS, all
        // under the lock. Note that setTargetCorners takes bottom-left before bottom-right.
        if (drawThread != null) {
            synchronized (drawThread.holder) {
                drawThread.saveStartCorners();
                drawThread.setTargetCorners(new CornerPoint(topLeft.getX(), topLeft.getY()),
                        new CornerPoint(topRight.getX(), topRight.getY()),
                        new CornerPoint(bottomLeft.getX(), bottomLeft.getY()),
                        new CornerPoint(bottomRight.getX(), bottomRight.getY()));
                drawThread.startTime = System.currentTimeMillis();
                drawThread.state = Mode.SHOW_CORNERS;
            }
        } else {
            Logger.warning("DetectedCornersView", "null draw thread");
        }
    }

    /** Back to the pulsing frame. */
    public void hideQuadrangle() {
        // Only changes the state, and the pulse branch recomputes the corners on its next frame.
        // Does nothing before the surface is created.
        if (drawThread != null) {
            synchronized (drawThread.holder) {
                drawThread.state = Mode.PULSE;
            }
        }
    }

    /**
     * Plain int constants stored in DrawThread.state.
     */
    public static final class Mode {
        public static final int PULSE = 1;
        public static final int SHOW_CORNERS = 2;
        public static final int SHOW_TOP = 3;
        public static final int SHOW_BOTTOM = 4;
        public static final int FULL = 5;

        protected Mode() {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A new thread is built for every surface, since a Thread object can be started only once.
        drawThread = new DrawThread(getHolder());
        drawThread.running = true;
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Blocks the calling thread until the loop has exited, retrying the join after each
        // interrupt, so no frame is posted to a destroyed surface.
        if (drawThread != null) {
            drawThread.running = false;
            while (true) {
                try {
                    drawThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
