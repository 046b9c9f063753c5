package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Ends the app from a screen that cannot go on (a needed permission was refused).
 */
public final class ExitHelper
{
    private ExitHelper()
    {
    }

    /**
     * Clears the app's notifications (sync, transfers), which would outlive the process otherwise.
     */
    public static void beforeExit(Context context)
    {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            notificationManager.cancelAll();
        }
    }

    public static void exitApp(Context context)
    {
        beforeExit(context);
        System.exit(0);
    }
}
