package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a photo to the system media scanner, so it shows in the gallery.
 */
public class MediaScanner {
    private final Context context;

    public MediaScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void scanFile(File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }
}
