package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * A lasting notice that photos cannot be stored (no SD card, or too little space on it).
 */
public final class StorageWarning {
    private final Toast toast;

    private StorageWarning(Toast toast) {
        this.toast = toast;
    }

    public static StorageWarning create(Context context, String message) {
        return new StorageWarning(Toast.makeText(context, message, Toast.LENGTH_LONG));
    }

    public void setMessage(String message) {
        toast.setText(message);
    }

    public void show() {
        toast.show();
    }

    public void dismiss() {
        toast.cancel();
    }
}
