/*
 * Builds and at once shows a toast from a string resource id and the caller's duration.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Context context, int textResId, int duration) {
        Toast.makeText(context, textResId, duration).show();
    }
}
