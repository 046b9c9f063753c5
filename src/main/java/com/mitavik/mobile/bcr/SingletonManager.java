/*
 * Holds the single process-wide instance that builds the app's other singletons in a fixed order.
 * createInstance must run before getInstance, which throws otherwise. initialize loads the OCR
 * engine over two data sources, creates the database, storage, sync, image-transfer and rating
 * singletons, sets up the Wi-Fi transfer context on older Android versions, starts the sync
 * service and sets the feature limiter. The fresh-start flag is true from construction until
 * initialize reaches its last step.
 */
package com.mitavik.mobile.bcr;

import android.content.Context;
import android.os.Build;

import com.mitavik.mobile.bcr.alljoyn.AllJoynContext;
import com.mitavik.mobile.bcr.contentprovider.DatabaseHelper;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.contentprovider.SyncDatabaseManager;
import com.mitavik.mobile.bcr.licensing.LicenseUtils;
import com.mitavik.mobile.bcr.licensing.NullFeatureLimiter;
import com.mitavik.mobile.bcr.licensing.SecureStorage;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.rate.RateUsManager;
import com.mitavik.mobile.bcr.sync.AuthData;
import com.mitavik.mobile.bcr.sync.SyncData;
import com.mitavik.mobile.bcr.sync.SyncService;
import com.mitavik.mobile.bcr.utils.PathUtils;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.ocr4.AssetDataSource;
import com.mitavik.mobile.ocr4.DataSource;
import com.mitavik.mobile.ocr4.DirectoryDataSource;
import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.ocr4.FileLicense;
import com.mitavik.mobile.ocr4.License;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SingletonManager {

    /**
     * Used as the log tag and as the message of the NullPointerException thrown by getInstance.
     */
    private static final String TAG = SingletonManager.class.getSimpleName();

    /**
     * Set by the first createInstance call and kept for the rest of the process.
     */
    private static SingletonManager sInstance;

    private final Context mContext;
    private boolean isFreshStart = false;

    /**
     * Only the first call builds the instance; later calls return it unchanged and ignore the
     * context they pass.
     */
    public static SingletonManager createInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new SingletonManager(context);
        }

        return sInstance;
    }

    /**
     * Throws NullPointerException, with TAG as its message, when createInstance has not yet run.
     */
    public static SingletonManager getInstance() {
        if (sInstance == null) {
            throw new NullPointerException(TAG);
        }

        return sInstance;
    }

    private SingletonManager(final Context context) {
        mContext = context;

        isFreshStart = true;
    }

    public void initialize() {
        // assets
        final DataSource asset =
                new AssetDataSource(mContext.getAssets());

        // paths
        final DataSource paths =
                new DirectoryDataSource(PathUtils.getBcrFilesPath(mContext));

        // The asset source goes first and is also the source the engine license is read from.
        final List<DataSource> dataSources = new ArrayList<DataSource>();
        dataSources.add(asset);
        dataSources.add(paths);

        // initialize engine
        Engine.loadNativeLibrary();
        // An I/O or license failure is only logged, so the remaining singletons are still created
        // even when the engine was not.
        try {
            Engine.createInstance(
                    dataSources,
                    new FileLicense(asset, "license", "Android_ID"),
                    new Engine.DataFilesExtensions(".mp3", ".mp3", ".mp3")
                                 );
        } catch (IOException ex) {
            Logger.w(TAG, ex);
        } catch (License.BadLicenseException ex) {
            Logger.w(TAG, ex);
        }

        //創建DatabaseManager
        DatabaseManager.createInstance(mContext);

        // The database singletons are created before SecureStorage, the sync singletons and the
        // sync service that follow.
        DatabaseHelper.createInstance(mContext);

        // 創建SecureStorage
        SecureStorage.createInstance(mContext);

        // AuthData
        AuthData.createInstance();

        // SyncData
        SyncData.createInstance(mContext);

        // sync database manager
        SyncDatabaseManager.createInstance(mContext);

        // image transfer context
        ImageTransferContext.createInstance(mContext);

        // rate us singleton
        RateUsManager.createInstance(mContext);

        // Wi-Fi transfer is only set up below Android M
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The context is created first because getInstance below reads the instance this call
            // sets.
            AllJoynContext.createInstance(mContext);

            final boolean isWifiTransferEnabled = PreferenceUtils.isFiWiTransferEnabled(mContext);
            final AllJoynContext alljoynContext = AllJoynContext.getInstance();

            // The stored preference decides the state on each initialize: connected when enabled,
            // otherwise explicitly disconnected.
            if (isWifiTransferEnabled) {
                alljoynContext.connect();
            } else {
                alljoynContext.disconnect();
            }
        }

        // start sync service
        SyncService.start(mContext);

        // initialize feature limiter
        if (BCRApplication.app().isFullVersion()) {
            // The limiter is replaced only for the full version; in other versions it is not set
            // here at all.
            LicenseUtils.setFeatureLimiter(
                    // full version limiters
                    new NullFeatureLimiter()
                                          );
        }

        // mark the app as started
        setAppStarted();
    }

    /**
     * True from construction until initialize completes. It stays true if initialize is never
     * called or throws before its final step.
     */
    public boolean isAppStarting() {
        return isFreshStart;
    }

    private void setAppStarted() {
        isFreshStart = false;
    }
}
