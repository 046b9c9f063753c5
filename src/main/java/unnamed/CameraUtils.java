package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.accounts.AccountData;
import com.mitavik.mobile.bcr.enums.SaveMode;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.List;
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

    /**
     * Whether the camera lists the value (a focus, scene or effect mode). A null list, which the
     * camera gives for a parameter it lacks, supports nothing.
     */
    public static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.contains(value);
    }

    public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters parameters) {
        return parameters.getSupportedPreviewSizes();
    }

    /**
     * The display's size in landscape (the camera's own orientation): the preview size wanted.
     */
    public static Camera.Size getOptimalPreviewSize(Activity activity, Camera camera) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return camera.new Size(Math.max(size.x, size.y), Math.min(size.x, size.y));
    }

    /**
     * Both sizes have the same width/height ratio, within 1%.
     */
    public static boolean hasSameAspectRatio(Camera.Size a, Camera.Size b) {
        double ratioA = (double) a.width / a.height;
        double ratioB = (double) b.width / b.height;
        return Math.abs(ratioA - ratioB) < 0.01 * ratioB;
    }

    /**
     * The best of the sizes for width x height: with sameRatio, sizes with the shape of the
     * target go first; among the candidates the largest that fits in width x height wins, else
     * the smallest that exceeds it. Null only for no sizes.
     */
    public static Camera.Size findBestSize(List<Camera.Size> sizes, int width, int height,
            Camera.Size target, boolean sameRatio) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        List<Camera.Size> candidates = sizes;
        if (sameRatio && target != null) {
            List<Camera.Size> matching = new java.util.ArrayList<Camera.Size>();
            for (Camera.Size size : sizes) {
                if (hasSameAspectRatio(size, target)) {
                    matching.add(size);
                }
            }
            if (!matching.isEmpty()) {
                candidates = matching;
            }
        }
        Camera.Size bestFitting = null;
        Camera.Size smallestLarger = null;
        for (Camera.Size size : candidates) {
            if (size.width <= width && size.height <= height) {
                if (bestFitting == null || size.width * size.height > bestFitting.width * bestFitting.height) {
                    bestFitting = size;
                }
            } else if (smallestLarger == null
                    || size.width * size.height < smallestLarger.width * smallestLarger.height) {
                smallestLarger = size;
            }
        }
        return bestFitting != null ? bestFitting : smallestLarger;
    }
}
