package unnamed;

import android.content.Context;

/**
 * Where the consent screens get their storage: the GdprRepository.
 */
public final class GdprDependencies {
    public static final GdprDependencies companion = new GdprDependencies();

    public GdprRepository getStorage(Context context) {
        return GdprRepository.Companion.getInstance(context);
    }
}
