package com.mitavik.mobile.bcr.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mitavik.mobile.bcr.R;

/**
 * Helper-class represents static functions to help realize
 * Shadable interface for subclasses
 */
public final class ShadableHelper {

  public static final int[] SHADED_STATE_SET = {R.attr.shaded_state};

  /**
   * Obtain shaded-attribute from appearance of current view
   *
   * @param context             Context
   * @param attrs               View's attributes
   * @param themeDefaultStyleId Default style attribute for view
   * @return Value of shaded-attribute
   */
  public static boolean obtainShadedAttribute(final Context context, final AttributeSet attrs,
      final int themeDefaultStyleId) {
    // Values come from attrs first, then the themeDefaultStyleId theme attribute, then
    // R.style.ShadableStyle.
    final TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.ShadableView,
        themeDefaultStyleId, R.style.ShadableStyle);
    // Index 0 is the first attribute of R.styleable.ShadableView; a missing value reads as false.
    final boolean isShaded = appearance.getBoolean(0, false);
    // The TypedArray must be recycled after use, so the value is copied out first.
    appearance.recycle();
    return isShaded;
  }

  /**
   * Refreshes the drawable state of the view after a manual state change
   * (for example, when state is a field in your class)
   *
   * @param view View to change it's state
   */
  public static void dispatchSetShaded(final View view) {
    view.refreshDrawableState();
  }

  /**
   * Set state recursively to view and it's children
   *
   * @param group    View as root of looking for
   * @param isShaded New shades state
   */
  public static void dispatchSetShaded(final ViewGroup group, final boolean isShaded) {
    // Only the root's drawable state is refreshed; its own shaded value is not set here.
    dispatchSetShaded(group);
    final int count = group.getChildCount();
    for (int i = 0; i < count; ++i) {
      View v = group.getChildAt(i);
      // A Shadable child handles its own subtree, so recursion goes on only into non-Shadable
      // groups.
      if (v instanceof Shadable) {
        ((Shadable) v).setShaded(isShaded);
      } else if (v instanceof ViewGroup) {
        dispatchSetShaded((ViewGroup) v, isShaded);
      }
    }
  }


}
