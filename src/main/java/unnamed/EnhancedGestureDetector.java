/*
 * Adapts Android's GestureDetector into a touch listener that reports scrolling to a
 * GestureCallback as a begin, update and end sequence. The constructor sets the detector's touch
 * slop to zero through reflection, so scrolling is reported from the first movement. onTouch ends
 * the gesture on up, cancel or outside, then forwards every event to the detector, which calls
 * back into onDown, onScroll and onFling here. Between calls, the scrolling flag and a copied
 * previous event carry the state, so one instance tracks one gesture at a time.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

/**
 * <p> Gesture detector that allows detect scrolling (unlike the standard one).
 */
public class EnhancedGestureDetector implements View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * onScrollBegin and onScrollUpdate return values become the result of onScroll, and
     * onGestureEnd is called from finishGesture.
     */
    public interface GestureCallback {
        /**
         * @return true if need to receive gesture movement
         */
        boolean onDown(MotionEvent event);
        /**
         * @return true when the gesture has been consumed
         */
        boolean onScrollBegin(MotionEvent event);

        /**
         * @return true when the gesture has been consumed
         */
        boolean onScrollUpdate(MotionEvent start, MotionEvent last, MotionEvent current, float dX, float dY);

        void onGestureEnd(MotionEvent event);
    }

    public final GestureDetector gestureDetector;
    public final GestureCallback callback;
    /**
     * Copy of the scroll's start or latest event, owned and recycled by this class; null when no
     * scroll is in progress.
     */
    public MotionEvent lastEvent;

    /**
     * True once onScrollBegin has accepted; while false, every onScroll call asks onScrollBegin
     * again.
     */
    public boolean scrolling = false;

    public EnhancedGestureDetector(Context context, GestureCallback callback) {

        gestureDetector = new GestureDetector(context, this);

        try {
            // With the slop square at zero, the detector treats any movement as scrolling instead
            // of waiting for the slop distance; the field is looked up on the concrete detector
            // class.
            Field sTouchSlopSquare = gestureDetector.getClass().getDeclaredField("mTouchSlopSquare");
            sTouchSlopSquare.setAccessible(true);
            sTouchSlopSquare.set(gestureDetector, 0);
        } catch (NoSuchFieldException e) {
            // If this fails, only a warning is logged and the detector keeps its default slop.
            Log.w("EnhancedGestureDetector", "No field found for name mTouchSlopSquare");

        } catch (IllegalAccessException e) {
            Log.w("EnhancedGestureDetector", "Failed to access to field mTouchSlopSquare");
        }
        this.callback = callback;
    }

    public void setLongPressEnabled(boolean isEnabled) {
        gestureDetector.setIsLongpressEnabled(isEnabled);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {

            // Ending before forwarding matters: on up the detector may report a fling, and since
            // lastEvent is already null by then, onFling does not end the gesture a second time.
            finishGesture(event);
        }

        return this.gestureDetector.onTouchEvent(event);
    }

    public final void finishGesture(MotionEvent event) {

        scrolling = false;
        if (lastEvent != null) {
            lastEvent.recycle();
            this.lastEvent = null;
        }
        // Called even when no scroll began, for example on a plain tap followed by up.
        this.callback.onGestureEnd(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return this.callback.onDown(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // do nothing
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (!scrolling) {
            // The begin callback receives e1, the event that started the gesture, not the current
            // move.
            scrolling = this.callback.onScrollBegin(e1);
            if (lastEvent != null) {
                lastEvent.recycle();
            }
            // obtain makes a copy that stays valid after the detector moves on; the previous copy
            // is recycled first so none leaks.
            lastEvent = MotionEvent.obtain(e1);
            return scrolling;
        } else {

            if (lastEvent == null) {
                throw new IllegalStateException("Scroll touch event has not been started.");
            }
            boolean result;
            // Arguments are the gesture start, the previous stored event and the current one, plus
            // the detector's distance since its last scroll report.
            result = this.callback.onScrollUpdate(e1, lastEvent, e2, distanceX, distanceY);
            lastEvent.recycle();
           this.lastEvent = MotionEvent.obtain(e2);
            return result;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // do nothing
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling ends the gesture, using the event that started it, unless it has already ended.
        if (lastEvent != null) {
            finishGesture(e1);
        }
        // Returning false reports the fling as not consumed.
        return false;
    }
}
