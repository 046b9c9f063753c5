package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The card image shown behind the recognition progress, smoothed when it is scaled.
 */
public class PreviewDrawable extends BitmapDrawable {
    public PreviewDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
        setFilterBitmap(true);
    }
}
