package com.mitavik.mobile.bcr.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The camera screen's shutter: tells its listener when it is pressed or released (the camera
 * focuses while it is held) and when it is clicked (the photo is taken).
 */
public class ShutterButton extends ImageView {

    public interface OnShutterButtonListener {
        void onShutterButtonPressed(ShutterButton button, boolean pressed);

        void onShutterButtonClick(ShutterButton button);
    }

    private OnShutterButtonListener listener;
    private boolean oldPressed;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        this.listener = listener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        if (pressed != oldPressed) {
            oldPressed = pressed;
            if (listener != null) {
                listener.onShutterButtonPressed(this, pressed);
            }
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if (listener != null) {
            listener.onShutterButtonClick(this);
        }
        return result;
    }
}
