/*
 * Analytics tracker that forwards events and screens to the Firebase tracker only while enabled.
 * It starts disabled, since the flag defaults to false.
 */
package unnamed;

public final class GatedAnalyticsTracker implements AnalyticsTracker {
    public boolean enabled;
    public final FirebaseAnalyticsTracker tracker;

    public GatedAnalyticsTracker(FirebaseAnalyticsTracker firebaseAnalyticsTracker) {
        RuntimeChecks.checkParameterNotNull(firebaseAnalyticsTracker, "firebaseAnalyticsTracker");
        this.tracker = firebaseAnalyticsTracker;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Updates the local gate and also passes the flag on to the wrapped tracker.
        this.enabled = enabled;
        this.tracker.setEnabled(enabled);
    }

    @Override
    public void trackEvent(EventData data) {
        RuntimeChecks.checkParameterNotNull(data, "data");
        // While disabled, events are dropped here and never reach the wrapped tracker.
        if (this.enabled) {
            this.tracker.trackEvent(data);
        }
    }

    @Override
    public void trackScreen(ScreenData data) {
        RuntimeChecks.checkParameterNotNull(data, "data");
        if (this.enabled) {
            this.tracker.trackScreen(data);
        }
    }
}
