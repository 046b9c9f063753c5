/*
 * Multiplies by the display density, read again at each call; 16dp at density 2.0 gives 32px.
 */
package unnamed;

import android.content.Context;

/**
 * Converts density-independent pixels to the screen's pixels.
 */
public class DensityConverter {

    private final Context context;

    public DensityConverter(Context context) {
        this.context = context;
    }

    public float dpToPx(float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
