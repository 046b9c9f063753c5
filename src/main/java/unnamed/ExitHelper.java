package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * What the screens do when the user must grant a permission by hand: the system page of this app,
 * where its permissions are switched on. The screens leave (or exit) right after.
 */
public final class ExitHelper
{
    private ExitHelper()
    {
    }

    public static void openAppSettings(Context context)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Callers pass the application context, so the page starts in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Called right before a screen ends the process for want of permissions.
     */
    public static void beforeExit(Context context)
    {
        openAppSettings(context);
    }

    public static void exitApp(Context context)
    {
        openAppSettings(context);
    }

    public static boolean canSendSms(Context context)
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
