/*
 * Answers whether the device declares the camera flash system feature, by asking the package
 * manager of the stored context.
 */
package unnamed;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class CameraFlashChecker {

    public final Context context;

    public CameraFlashChecker(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    public final boolean hasFlash() {
        return this.context.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
    }
}
