package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public final class NavigationHelper {

    private NavigationHelper() {
    }

    /**
     * The system's storage settings, where the user can mount or free the storage.
     */
    public static void openStorageSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
    }
}
