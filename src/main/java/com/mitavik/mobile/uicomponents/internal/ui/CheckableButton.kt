/*
 * Builds a button from two copies of the same shape drawable, topped by a tinted icon. One copy is
 * the view's own background and acts as the frame; the other fills a full-size overlay child that
 * shows the checked look. Callers set the frame's fill and stroke and the overlay's checked stroke
 * and half-transparent fill, then toggle the overlay to show or hide the checked state.
 */
package com.mitavik.mobile.uicomponents.internal.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.support.v4.content.ContextCompat
import com.mitavik.mobile.bcr.R

internal class CheckableButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView
    private val overlayView: View
    private val frameDrawable: GradientDrawable
    private val checkedDrawable: GradientDrawable

    init {
        setBackgroundResource(R.drawable.uic_checkable_button)
        // The cast assumes the resource inflates to a GradientDrawable. mutate gives this instance
        // its own state, so later setColor and setStroke calls do not change other views built
        // from the same resource.
        frameDrawable = background as GradientDrawable
        frameDrawable.mutate()

        overlayView = View(context)
        overlayView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        overlayView.setBackgroundResource(R.drawable.uic_checkable_button)
        // The overlay is added before the image, so the icon is drawn above it.
        addView(overlayView)
        checkedDrawable = overlayView.background as GradientDrawable
        checkedDrawable.mutate()

        imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        val imageSize = resources.getDimensionPixelSize(R.dimen.uic_checkable_button_image_size)
        val layoutParams = LayoutParams(imageSize, imageSize)
        // The icon is a fixed square of uic_checkable_button_image_size, stretched by FIT_XY and
        // anchored top-center below the top margin.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.uic_checkable_button_image_top_margin)
        imageView.layoutParams = layoutParams
        addView(imageView)
    }

    fun setImage(imageRes: Int, colorRes: Int) {
        imageView.setImageResource(imageRes)
        val color = ContextCompat.getColor(context, colorRes)
        imageView.imageTintList = ColorStateList.valueOf(color)
    }

    fun setOverlayVisible(isVisible: Boolean) {
        if (isVisible) {
            overlayView.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the overlay's place in the layout while hidden.
            overlayView.visibility = View.INVISIBLE
        }
    }

    fun setCheckedColor(colorRes: Int) {
        val color = ContextCompat.getColor(context, colorRes)
        val strokeWidth = resources.getDimensionPixelSize(R.dimen.uic_checkable_button_stroke_checked)
        checkedDrawable.setStroke(strokeWidth, color)
        // Keeps the RGB of the checked color and sets alpha to 127 of 255, about half. For
        // example, opaque 0xFF2196F3 gives a 0x7F2196F3 fill under the stroke.
        val overlayColor = Color.argb(127, Color.red(color), Color.green(color), Color.blue(color))
        checkedDrawable.setColor(overlayColor)
    }

    fun setColor(colorRes: Int) {
        val color = ContextCompat.getColor(context, colorRes)
        frameDrawable.setColor(color)
    }

    fun setStrokeColor(colorRes: Int) {
        val color = ContextCompat.getColor(context, colorRes)
        // Uses the normal stroke width on the frame, while setCheckedColor uses the checked width
        // on the overlay.
        val strokeWidth = resources.getDimensionPixelSize(R.dimen.uic_checkable_button_stroke_normal)
        frameDrawable.setStroke(strokeWidth, color)
    }
}
