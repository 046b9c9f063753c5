package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * What the screens ask about the device before they pick their orientation: whether its screen is
 * a phone's (smallest width under 600dp) and whether it can show the app in landscape at all.
 */
public class DevicePropertiesInteractor {
    private final Context context;

    public DevicePropertiesInteractor(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isSmallScreen() {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp < 600;
    }

    public boolean supportsLandscape() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE);
    }
}
