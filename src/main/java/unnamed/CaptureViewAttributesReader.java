/*
 * Builds the thirteen texts of a capture view from its XML attributes. Each text comes from one
 * StyledStringReader call, and the results go positionally into a CaptureViewTexts. The styled
 * array handed to the reader is obtained once and recycled once, after all reads.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class CaptureViewAttributesReader {
    @SuppressLint({"Recycle"})
    public static final CaptureViewTexts read(Context context, AttributeSet attributeSet) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // With no attribute set no TypedArray is obtained, and the reader is built with null in
        // its place.
        TypedArray typedArray = attributeSet == null ? null : context.obtainStyledAttributes(attributeSet, CaptureStyleables.CaptureView);
        // The reader is given this array, so recycling must wait until the last invoke below has
        // returned.
        Function2<Integer, Integer, String> readString = new StyledStringReader(typedArray, context);
        try {
            // Each call passes a CaptureStyleables index and the matching CaptureStrings id; the
            // same pattern repeats for all thirteen texts.
            String needPermissionHintTitle = readString.invoke(CaptureStyleables.CaptureView_need_permission_hint_title, CaptureStrings.uic_need_permission_hint_title);
            String needPermissionHintMessage = readString.invoke(CaptureStyleables.CaptureView_need_permission_hint_message, CaptureStrings.uic_need_permission_hint_message);
            String rationalePositiveButton = readString.invoke(CaptureStyleables.CaptureView_dialog_permission_rationale_positive_button, CaptureStrings.uic_dialog_permission_rationale_positive_button);
            String rationaleNegativeButton = readString.invoke(CaptureStyleables.CaptureView_dialog_permission_rationale_negative_button, CaptureStrings.uic_dialog_permission_rationale_negative_button);
            String rationaleTitle = readString.invoke(CaptureStyleables.CaptureView_dialog_permission_rationale_title, CaptureStrings.uic_dialog_permission_rationale_title);
            String rationaleMessage = readString.invoke(CaptureStyleables.CaptureView_dialog_permission_rationale_message, CaptureStrings.uic_dialog_permission_rationale_message);
            String settingsPositiveButton = readString.invoke(CaptureStyleables.CaptureView_dialog_permission_settings_positive_button, CaptureStrings.uic_dialog_permission_settings_positive_button);
            String settingsNegativeButton = readString.invoke(CaptureStyleables.CaptureView_dialog_permission_settings_negative_button, CaptureStrings.uic_dialog_permission_settings_negative_button);
            String settingsTitle = readString.invoke(CaptureStyleables.CaptureView_dialog_permission_settings_title, CaptureStrings.uic_dialog_permission_settings_title);
            String settingsMessage = readString.invoke(CaptureStyleables.CaptureView_dialog_permission_settings_message, CaptureStrings.uic_dialog_permission_settings_message);
            String captureHintStarted = readString.invoke(CaptureStyleables.CaptureView_image_capture_hint_started, CaptureStrings.uic_image_capture_hint_started);
            String captureHintNotAcceptable = readString.invoke(CaptureStyleables.CaptureView_image_capture_hint_not_acceptable_condition, CaptureStrings.uic_image_capture_hint_not_acceptable_condition);
            String captureHintAcceptable = readString.invoke(CaptureStyleables.CaptureView_image_capture_hint_acceptable_condition, CaptureStrings.uic_image_capture_hint_acceptable_condition);
            // Arguments are positional, so adding or reordering a text means changing the reads,
            // this call and the constructor together.
            return new CaptureViewTexts(needPermissionHintTitle, needPermissionHintMessage, rationalePositiveButton, rationaleNegativeButton, rationaleTitle, rationaleMessage, settingsPositiveButton, settingsNegativeButton, settingsTitle, settingsMessage, captureHintStarted, captureHintNotAcceptable, captureHintAcceptable);
        } finally {
            // Runs on every exit, including a read that throws; the null check covers the case
            // where no attribute set was given.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }
}
