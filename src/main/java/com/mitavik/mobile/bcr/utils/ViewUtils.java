/*
 * Static helpers that move views between containers, toggle visibility and show or hide the soft
 * keyboard. The show and hide helpers defer the input-method call to the view's message queue.
 * hideKeyboardForce makes the same hide call at once.
 */
package com.mitavik.mobile.bcr.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class ViewUtils {

    /**
     * The count is read before the loop because removing children shrinks from.getChildCount(),
     * and children keep their order in the new parent.
     */
    public static void moveAllViews(final ViewGroup from, final ViewGroup to) {
        int count = from.getChildCount();
        for (int i = 0; i < count; i++) {
            // the first child is removed each time, so the next one moves to index 0
            View view = from.getChildAt(0);
            from.removeView(view);
            to.addView(view);
        }
    }

    /**
     * Views are appended in list order after any existing children.
     */
    public static void addAllViews(final List<View> views, final ViewGroup parent) {
        for (View view : views) {
            parent.addView(view);
        }
    }

    public static void showKeyboard(final View view) {
        final Context context = view.getContext();
        // Posting runs the request after pending UI work, for example once the view is laid out
        // and can take focus.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hideKeyboard(final View view) {
        final Context context = view.getContext();
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * Same call as hideKeyboard but made at once on the calling thread, with no posting.
     */
    public static void hideKeyboardForce(final View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Redraws the view on the next animation frame.
     */
    public static void postInvalidateOnAnimation(final View view) {
        view.postInvalidateOnAnimation();
    }

    public static void setVisible(final View view, final boolean visible) {
        // GONE is used instead of INVISIBLE, so a hidden view also takes no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
