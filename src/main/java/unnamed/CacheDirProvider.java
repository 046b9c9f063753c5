/*
 * Supplies the app cache directory, or a named child of it, to a DiskCacheFactory as its storage
 * location.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class CacheDirProvider implements DiskCacheFactory.DirectoryGetter {
    public final Context context;
    public final String subDirectory;

    public CacheDirProvider(Context context, String subDirectory) {
        this.context = context;
        this.subDirectory = subDirectory;
    }

    @Override
    public File getDirectory() {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }

        if (subDirectory != null) {
            // The child path is only built here, not created on disk; a null cache directory has
            // already returned null above.
            return new File(cacheDir, subDirectory);
        } else {
            return cacheDir;
        }
    }
}
