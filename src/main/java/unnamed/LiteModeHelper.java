package unnamed;

/**
 * The limited ("lite") mode of the free app: some features are offered with a warning only.
 */
public final class LiteModeHelper {

    private LiteModeHelper() {
    }

    /**
     * A screen told when lite mode turns on and when its warning is closed.
     */
    public interface Listener {

        void onLiteModeEnabled();

        void onLiteWarningDismissed();
    }
}
