/*
 * Keeps one process-wide feature limiter and remembers, by weak reference, every object it has
 * limited, so that switching limiters can reapply the new policy to each object still alive.
 * Callers register objects through limitObjectFeatures, and setFeatureLimiter swaps the policy and
 * walks the list.
 */
package com.mitavik.mobile.bcr.licensing;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class LicenseUtils {
    /**
     * Starts with the restricting policy, so objects registered before any limiter is set get
     * limitFeatures called on them.
     */
    private static FeatureLimiter featureLimiter = new SimpleFeatureLimiter();

    private static List<WeakReference<FeatureLimiter.Limitable>> limitedObjects = new LinkedList<WeakReference<FeatureLimiter.Limitable>>();

    private static boolean isLicenseCheckInitiated = false;
    private static boolean isLicenseChecked = false;
    private static boolean shouldFinishSelf = false;

    private static final Map<String, Integer> instanceMap = new HashMap<String, Integer>();

    static {
        instanceMap.put("vnd.android.cursor.item/name", 1);
        instanceMap.put("vnd.android.cursor.item/phone_v2", 1);
    }

    public static void setFeatureLimiter(FeatureLimiter featureLimiter) {
        isLicenseChecked = true;

        // Only a change of class counts: passing another instance of the current limiter's class
        // keeps the old one and reapplies nothing.
        if (featureLimiter.getClass() != LicenseUtils.featureLimiter.getClass()) {
            LicenseUtils.featureLimiter = featureLimiter;
            cleanupLimitedObjectList(true);
        }
    }

    public static void limitObjectFeatures(FeatureLimiter.Limitable object) {
        featureLimiter.limitObjectFeatures(object);
        // The object is registered after limiting, and each registration also drops entries whose
        // objects were collected, so the list does not grow with dead references.
        addLimitableObject(object);
    }

    private static void addLimitableObject(FeatureLimiter.Limitable limitable) {
        cleanupLimitedObjectList(false);
        limitedObjects.add(new WeakReference<FeatureLimiter.Limitable>(limitable));
    }

    private static void cleanupLimitedObjectList(boolean limitExistingObjects) {
        Iterator<WeakReference<FeatureLimiter.Limitable>> limitedObjectsIterator = limitedObjects.iterator();
        while (limitedObjectsIterator.hasNext()) {
            WeakReference<FeatureLimiter.Limitable> limitableReference = limitedObjectsIterator.next();
            FeatureLimiter.Limitable limitable = limitableReference.get();
            if (limitable == null) {
                limitedObjectsIterator.remove();
            } else if (limitExistingObjects) {
                featureLimiter.limitObjectFeatures(limitable);
            }
        }
    }
}
