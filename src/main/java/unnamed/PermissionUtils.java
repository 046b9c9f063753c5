/*
 * Checks and requests Android permissions. PERMISSION_CHECKER is chosen once by SDK level: every
 * version runs the basic permission check, and RuntimeChecker adds a second check through the
 * support PermissionChecker. hasPermissions needs every listed permission to pass, and the request
 * methods hand off to ActivityCompat.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public final class PermissionUtils {

    /**
     * The test is fixed when the class is initialized: an SDK above LOLLIPOP_MR1 (API 22), so API
     * 23 or later, gets RuntimeChecker.
     */
    public static final PermissionChecker PERMISSION_CHECKER =
            (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                    ? new RuntimeChecker()
                    : new LegacyChecker();


    /**
     * Returns false at the first permission that fails; with no permissions passed the loop does
     * nothing and the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        boolean hasPermissions = false;
        for (String permission : permissions) {
            if (!PERMISSION_CHECKER.isGranted(context, permission)) {
                return hasPermissions;
            }
        }
        hasPermissions = true;

        return hasPermissions;
    }

    public static boolean hasPermission(Context context, String permission) {
        return hasPermissions(context, permission);
    }

    public static void requestPermissions(Activity activity, String[] perms, int requestCode) {
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public static void requestPermission(Activity activity, String perm, int requestCode) {
        // Wraps the one permission in an array, so its result comes back under requestCode like
        // any multi-permission request.
        PermissionUtils.requestPermissions(activity, new String[]{perm}, requestCode);
    }

    private interface PermissionChecker {

        public boolean isGranted(Context context, String permission);
    }

    private static class LegacyChecker implements PermissionChecker {

        public boolean isPermissionGranted(Context context, String permission) {
            // checkCallingOrSelfPermission also counts as granted when an IPC caller holds the
            // permission, not only this process.
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public boolean isGranted(Context context, String permission) {
            return isPermissionGranted(context, permission);
        }
    }

    // From API 23 on, the app-op state is checked as well.
    private static class RuntimeChecker extends LegacyChecker {

        @Override
        public boolean isGranted(Context context, String permission) {
            return isPermissionGranted(context, permission) && isOpAllowed(context, permission);
        }

        public final boolean isOpAllowed(Context context, String permission) {
            // 0 is PERMISSION_GRANTED; every denied result is nonzero, so any of them makes this
            // false.
            return android.support.v4.content.PermissionChecker.checkSelfPermission(context, permission) == 0;
        }
    }
}
