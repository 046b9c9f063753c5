/*
 * Wraps an AnalyticsTracker as a one-argument callable: do__3 unboxes its Boolean, passes it to
 * trackCameraFlashlight on the tracker given to the superclass and read back as c, and returns
 * ova.a.
 */
package unnamed;

public final class CameraFlashlightFunction extends sxa implements Ywa {
    public CameraFlashlightFunction(AnalyticsTracker analyticsTracker) {
        super(1, analyticsTracker);
    }

    @Override
    public final String d() {
        return "trackCameraFlashlight";
    }

    @Override
    public final Zxa e() {
        return Cxa.public_(AnalyticsTracker.class);
    }

    @Override
    public final String g() {
        return "trackCameraFlashlight(Z)V";
    }

    public final void trackFlashlight(boolean z) {
        ((AnalyticsTracker) this.c).trackCameraFlashlight(z);
    }

    @Override
    public Object do__3(Object obj) {
        // A null argument fails here with NullPointerException and a non-Boolean with
        // ClassCastException.
        trackFlashlight(((Boolean) obj).booleanValue());
        return ova.a;
    }
}
