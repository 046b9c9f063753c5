package unnamed;

/**
 * The helper class for tracking when we can actually track
 */
public final class CrashlyticsStateListener implements CrashlyticsEnabledListener {

    public final CrashlyticsTracker crashlyticsTracker;

    public final CrashlyticsConfigurator crashlyticsConfigurator;

    /**
     * Set before track is called and never reset, so later enable events never track again.
     */
    public boolean hasTracked;

    public CrashlyticsStateListener(CrashlyticsTracker crashlyticsTracker, CrashlyticsConfigurator crashlyticsConfigurator) {
        Intrinsics.checkParameterIsNotNull(crashlyticsTracker, "crashlyticsTracker");
        Intrinsics.checkParameterIsNotNull(crashlyticsConfigurator, "crashlyticsConfigurator");
        this.crashlyticsTracker = crashlyticsTracker;
        this.crashlyticsConfigurator = crashlyticsConfigurator;
    }

    /**
     * Tracks at most once per listener, and only when the new state is enabled and the
     * configurator also reports enabled.
     */
    @Override
    public void onEnabledChanged(boolean z) {
        if (!z) {
            // was disabled - no need to do anything
            return;
        }
        // Crashlytics was just enabled; the configurator has to allow it as well
        if (!this.crashlyticsConfigurator.isEnabled()) {
            return;
        }
        // track only once
        if (!this.hasTracked) {
            this.hasTracked = true;
            this.crashlyticsTracker.track();
        }
    }
}
