/*
 * Adapts a ShowCallback to Android's OnShowListener: when the dialog appears, the shown dialog is
 * handed to the callback's invoke.
 */
package unnamed;

import android.content.DialogInterface;

public final class OnShowListenerAdapter implements DialogInterface.OnShowListener {
    private final ShowCallback callback;

    public OnShowListenerAdapter(ShowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        callback.invoke(dialog);
    }
}
