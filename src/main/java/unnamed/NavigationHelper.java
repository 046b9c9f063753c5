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

    /**
     * The home screen, as the home button would show it.
     */
    public static void openHome(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
