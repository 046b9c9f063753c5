package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.accounts.AccountData;
import com.mitavik.mobile.bcr.enums.SaveMode;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.Set;

/**
 * The capture and recognition screens' settings and device checks. Settings the older screens
 * already read are read through PreferenceUtils, so both read one stored value.
 */
public final class CameraUtils {
    private CameraUtils() {
    }

    public static Set<RecognitionLanguage> getRecognitionLanguages(Context context) {
        return PreferenceUtils.getRecognitionLanguages(context);
    }

    public static boolean useSystemCamera(Context context) {
        return PreferenceUtils.shouldUseSystemCamera(context);
    }

    public static boolean shouldUseSystemCamera(Context context) {
        return PreferenceUtils.shouldUseSystemCamera(context);
    }

    /**
     * A captured photo is handed to the media scanner (so it shows in the gallery) when the "save
     * photos" setting is on.
     */
    public static boolean isMediaScanEnabled(Context context) {
        return PreferenceUtils.shouldSavePhoto(context);
    }

    public static boolean hasBackCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * The quality of a photo is judged only where a camera took it.
     */
    public static boolean isCameraReady(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Whether the recognition screen asks the user to enhance a photo; off until set.
     */
    public static boolean isQualityCheckEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_should_show_enhanced_quality_dialog), false);
    }

    /**
     * The "improve image" setting; off until set.
     */
    public static boolean isQualityEnhanceAllowed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_image_improving), false);
    }

    /**
     * Stores the user's answer to the enhance question; it is then not asked again.
     */
    public static void setEnhanceEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.key_image_improving), enabled)
                .putBoolean(context.getString(R.string.key_should_show_enhanced_quality_dialog), false)
                .apply();
    }

    public static SaveMode getDefaultSaveMode(Context context) {
        return PreferenceUtils.getSaveMode(context);
    }

    public static AccountData getDefaultAccount(Context context, String key) {
        return PreferenceUtils.getPersistedAccount(context, key);
    }

    public static void saveDefaultAccount(Context context, AccountData account) {
        PreferenceUtils.setDefaultAccount(context, account);
    }
}
