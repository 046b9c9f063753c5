package unnamed;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;

/**
 * Version 2 to 3, for Android 10's storage: the cards' photo folder must exist on the mounted
 * external storage. With the storage not mounted the user is asked to mount it (resolvable).
 */
public class Android10SupportMigration implements Migration {

    @Override
    public void migrate() throws Exception {
        if (!FileUtils.isExternalStorageAvailable()) {
            throw new MigrationResolvableException("External storage is not mounted");
        }
        Logger.info("Android10SupportMigration", "External storage is mounted");
        PathUtils.createTempPhotosDir();
    }
}
