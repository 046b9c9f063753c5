/*
 * Shows hint text that fades in and out. Permanent text stays up until it is replaced; temporary
 * text is shown for a set time and then gives way to any permanent text it interrupted. Each
 * change goes through replaceText, which fades the current text out, then fadeInText, which fades
 * the new one in and arms scheduleFadeOut as a timer whose end action calls hideText. HintState
 * records what is on screen and which permanent text must come back. Only the latest animator is
 * kept, so cancelling it drops the pending chain.
 */
package com.mitavik.mobile.uicomponents.internal.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewPropertyAnimator
import java.util.concurrent.TimeUnit
import android.support.v4.content.ContextCompat
import com.mitavik.mobile.bcr.R

/**
 * Class used to show temporary hint text.
 * It supports interrupt from permanent and from temporary text.
 */
internal class HintTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    private val background: GradientDrawable

    /**
     * Holds the last started step of the fade chain. replaceText, reset and detach cancel it, and
     * a cancelled ViewPropertyAnimator does not run its end action, which breaks the chain.
     */
    var animator: ViewPropertyAnimator? = null

    private var state: HintState = HintState.Idle

    init {
        setBackgroundResource(R.drawable.uic_hint_textview)
        background = getBackground() as GradientDrawable
        val paddingVertical = resources.getDimensionPixelOffset(R.dimen.uic_hint_text_view_padding_vertical)
        val paddingHorizontal = resources.getDimensionPixelOffset(R.dimen.uic_hint_text_view_padding_horizontal)
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        gravity = Gravity.CENTER
        alpha = 0f
    }

    fun showPermanentText(text: String) {
        when (state) {
            // While idle or already showing permanent text, the new text is shown at once. It is
            // faded only when it differs, so repeated calls with the same text do not flicker.
            HintState.Idle, is HintState.TextState.ShownText -> {
                if (state !is HintState.TextState.ShownText ||
                        (state as HintState.TextState.ShownText).permanentText != text) {
                    replaceText(text, permanentDelay)
                }
                state = HintState.TextState.ShownText(text)
            }
            is HintState.TextState.PendingText, HintState.Empty -> {
                state = HintState.TextState.PendingText(text)
            }
        }.let { }
    }

    fun hideText() {
        val localState = state
        if (localState is HintState.TextState.PendingText) {
            // We have some pending text,
            // display it for some time and then hide
            replaceText(localState.permanentText, permanentDelay)
            state = HintState.TextState.ShownText(localState.permanentText)
        } else {
            state = HintState.Idle
            // Fades out for the full 300 ms from whatever alpha the view has now.
            animator = animate()
                .setStartDelay(0)
                .alpha(0f)
                .setDuration(fadeOutDuration)
                .also { animation -> animation.start() }
        }
    }

    private fun scheduleFadeOut(delay: Long) {
        animator = animate()
            .setDuration(0)
            .setStartDelay(delay)
            .withEndAction { hideText() }
            .also { animation -> animation.start() }
    }

    private fun fadeInText(text: String, showTime: Long) {
        this.text = text
        animator = animate()
            .setDuration(fadeInDuration)
            .setStartDelay(0)
            .alpha(1f)
            .withEndAction { scheduleFadeOut(showTime) }
            .also { animation -> animation.start() }
    }

    fun showTemporaryText(text: String, showTime: Long) {
        replaceText(text, showTime)
        // Example: with ShownText("A") showing, showTemporaryText("B", 2000) sets
        // PendingText("A"), and after B's 2000 ms hideText brings "A" back as ShownText. From Idle
        // the state becomes Empty, so hideText then fades out and returns to Idle.
        state = when (state) {
            HintState.Idle, HintState.Empty -> {
                HintState.Empty
            }
            is HintState.TextState -> {
                HintState.TextState.PendingText((state as HintState.TextState).permanentText)
            }
        }
    }

    private fun replaceText(text: String, showTime: Long) {
        animator?.cancel()
        // The fade-out length is scaled by the current alpha. A fully shown hint takes 300 ms, one
        // at alpha 0.5 takes 150 ms, and a hidden one switches at once.
        val duration = (fadeOutDuration * alpha).toLong()
        animator = animate()
            .setDuration(duration)
            .setStartDelay(0)
            .alpha(0f)
            .withEndAction { fadeInText(text, showTime) }
            .also { animation -> animation.start() }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    fun setColor(colorRes: Int) {
        val color = ContextCompat.getColor(context, colorRes)
        background.setColor(color)
    }

    fun setStrokeColor(colorRes: Int) {
        val color = ContextCompat.getColor(context, colorRes)
        val strokeWidth = resources.getDimensionPixelSize(R.dimen.uic_checkable_button_stroke_normal)
        background.setStroke(strokeWidth, color)
    }

    fun reset() {
        animator?.cancel()
        alpha = 0f
        state = HintState.Idle
    }

    /**
     * Idle means nothing is shown, and Empty means a temporary text is shown with no permanent
     * text to restore. ShownText and PendingText carry the permanent text that is on screen or
     * waiting behind a temporary one.
     */
    private sealed class HintState {
        object Idle : HintState()
        object Empty : HintState()
        sealed class TextState : HintState() {
            abstract val permanentText: String
            class ShownText(override val permanentText: String) : TextState()
            class PendingText(override val permanentText: String) : TextState()
        }
    }

    companion object {
        private val fadeOutDuration = TimeUnit.MILLISECONDS.toMillis(300)
        private val fadeInDuration = TimeUnit.MILLISECONDS.toMillis(300)
        /**
         * Permanent text is shown for one day before its fade-out timer fires.
         */
        private val permanentDelay = TimeUnit.DAYS.toMillis(1)
    }
}
