package unnamed;

import android.content.Context;

/**
 * What the old settings screen (OptionsActivity) asks of the device.
 */
public final class Settings {

    private Settings() {
    }

    /**
     * Image improving runs inside the recognition engine before the text is read; the engine of
     * this build does it on every device, so the option is always offered.
     */
    public static boolean isImageImprovingAvailable(Context context) {
        return true;
    }
}
