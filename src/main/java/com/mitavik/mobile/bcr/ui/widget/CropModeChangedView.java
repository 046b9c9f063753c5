/*
 * Shows a short timed banner saying that automatic detection was switched on or off. show() sets
 * one of two flags and the start time, and a Handler runnable invalidates the view about every 17
 * ms while a flag is set. onDraw fades the text and a coloured rounded label in, holds them, fades
 * them out, and then clears the flags, which stops the runnable. show, stop and onDraw change the
 * flags under lock.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.mitavik.mobile.bcr.R;

import com.mitavik.mobile.bcr.log.Logger;
import unnamed.Styleables;

public class CropModeChangedView extends View {
    private final int textColor;
    private final int turnedOnColor;
    private final int turnedOffColor;
    private final int textSize;

    private final String autoDetectionText;
    private final String turnedOnText;
    private final String turnedOffText;

    private final Paint backgroundPaint;
    private final RectF backgroundRect;
    private final Paint textPaint;

    /**
     * Alpha ceiling for the fades, and the alpha used during the fully shown phase.
     */
    private final int maxAlpha = 0xFF;
    private final float roundRadiusX = 10;
    private final float roundRadiusY = 10;

    /**
     * The label background extends below the text by 0.2 of the text size, and the horizontal
     * padding is 3% of the label width on each side.
     */
    private final float textPaddingRatio = 0.2f;
    private final float horizontalPaddingRatio = 0.03f;

    /**
     * At most one flag is true at a time, and both false means nothing is shown.
     */
    public boolean turnedOn = false;
    public boolean turnedOff = false;
    private long showStartTime;

    public final Object lock = new Object();
    private final Handler handler;

    public CropModeChangedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, Styleables.Attrs.CropModeChangedView, 0, 0);
        try {
            textColor = typedArray.getColor(0, Color.WHITE);
            turnedOnColor = typedArray.getColor(1, Color.CYAN);
            turnedOffColor = typedArray.getColor(2, Color.GRAY);
            // The default of 20 is used as a pixel size when the attribute is absent.
            textSize = typedArray.getDimensionPixelSize(3, 20);
        } finally {
            typedArray.recycle();
        }

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundRect = new RectF();

        autoDetectionText = context.getResources().getString(R.string.crop_auto_detection_mode);
        turnedOnText = context.getResources().getString(R.string.crop_turned_on);
        turnedOffText = context.getResources().getString(R.string.crop_turned_off);

        // Bound to the Looper of the thread that builds the view, so frame updates run on that
        // thread.
        handler = new Handler();
    }

    /**
     * Restarts the timeline from now, even if a banner is already showing.
     */
    public final void show(boolean on) {
        synchronized (lock) {
            turnedOn = false;
            turnedOff = false;

            showStartTime = System.currentTimeMillis();
            if (on) {
                turnedOn = true;
            } else {
                turnedOff = true;
            }
            handler.postDelayed(frameUpdater, 17);
        }
    }

    /** Ends the display at once and stops the frame updates. */
    public final void stop() {
        synchronized (lock) {
            turnedOn = false;
            turnedOff = false;
            handler.removeCallbacks(frameUpdater);
        }
    }

    /**
     * Total lifetime in ms: 300 of fade-in, 2000 fully shown and 300 of fade-out.
     */
    public float getFullShowingTime() {
        return 2600;
    }

    private final Runnable frameUpdater = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once onDraw or stop has cleared both flags.
            if (turnedOn || turnedOff) {
                invalidate();
                handler.postDelayed(frameUpdater, 17);
            }
        }
    };

    /**
     * setColor also sets the alpha from color, so setAlpha must come after it.
     */
    private static void applyColorAlpha(int alpha, int color, Paint outPaint) {
        outPaint.setColor(color);
        outPaint.setAlpha(alpha);
    }

    private void drawAutoDetectionText(Canvas canvas) {
        float textDisplacement = textPaint.getTextSize();
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        canvas.drawText(autoDetectionText, width / 2, height / 2 - textDisplacement, textPaint);
    }

    /**
     * Places the label below the auto-detection line. For text size 20 on a 200 px tall canvas,
     * the background spans y 100 to 124 and the text baseline is at 120, while
     * drawAutoDetectionText uses baseline 80.
     */
    private void drawStateLabel(Canvas canvas) {
        String label = "";
        if (turnedOn) {
            label = turnedOnText;
        }
        if (turnedOff) {
            label = turnedOffText;
        }
        if (turnedOn || turnedOff) {
            float textWidth = textPaint.measureText(label);
            float textDisplacement = textPaint.getTextSize();
            float width = canvas.getWidth();
            float height = canvas.getHeight();
            float padding = horizontalPaddingRatio * textWidth;

            backgroundRect.set(width / 2 - textWidth / 2 - padding, height / 2 - textDisplacement + textDisplacement
                    , width / 2 + textWidth / 2 + padding, height / 2 + textDisplacement + textPaddingRatio *textDisplacement);
            canvas.drawRoundRect(backgroundRect, roundRadiusX, roundRadiusY, backgroundPaint);
            canvas.drawText(label, width / 2, height / 2 + textDisplacement, textPaint);
        } else {
            String message = "it was force stop during drawing";
            Logger.warning("CropModeChangedView", message);
        }
    }

    private void setupRectColor(int alpha) {
        if (turnedOn) {
            applyColorAlpha(alpha, turnedOnColor, backgroundPaint);
        }
        if (turnedOff) {
            applyColorAlpha(alpha, turnedOffColor, backgroundPaint);
        }
        if (!turnedOn && !turnedOff) {
            String message = "it was force stop during drawing";
            Logger.warning("CropModeChangedView", message);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float animationDuration = 300;
        float fadeTimeStart = 2000;
        float fadeOutDuration = 300;

        synchronized (lock) {
            if (turnedOn || turnedOff) {
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }

                // Timeline example: at 150 ms alpha is 150 / 300 * 255 = 127, and from 300 to 2300
                // ms it is 255. At 2450 ms, 150 ms into the fade, alpha is 255 * 0.5 = 127.
                long timeElapsed = (System.currentTimeMillis() - showStartTime);

                // Past 2600 ms the flags are cleared without drawing, so this frame is blank and
                // the updater stops.
                if (timeElapsed > this.getFullShowingTime()) {
                    turnedOn = false;
                    turnedOff = false;
                } else {
                    if (timeElapsed < animationDuration) {
                        int alpha = (int) ((float) timeElapsed / animationDuration * maxAlpha);
                        applyColorAlpha(alpha, textColor, textPaint);
                        setupRectColor(alpha);
                        drawAutoDetectionText(canvas);
                        drawStateLabel(canvas);
                    } else {
                        long timeAfterAnimationElapsed = (long) (timeElapsed - animationDuration);

                        if (timeAfterAnimationElapsed < fadeTimeStart) {
                            applyColorAlpha(maxAlpha, textColor, textPaint);
                            setupRectColor(maxAlpha);
                            drawAutoDetectionText(canvas);
                            drawStateLabel(canvas);
                        } else {
                            long timeAfterFadeStartElapsed = (long) (timeAfterAnimationElapsed - fadeTimeStart);
                            // At exactly 2600 ms this is false and the frame is left blank.
                            if (timeAfterFadeStartElapsed < fadeOutDuration) {
                                int alpha = (int) (maxAlpha * (1.0f - (float) timeAfterFadeStartElapsed / fadeOutDuration));
                                applyColorAlpha(alpha, textColor, textPaint);
                                setupRectColor(alpha);
                                drawAutoDetectionText(canvas);
                                drawStateLabel(canvas);
                            }
                        }
                    }
                }
            }
        }
    }
}
