/*
 * Policy that restricts, calling limitFeatures on each object it is handed; LicenseUtils uses it
 * until another limiter is set.
 */
package com.mitavik.mobile.bcr.licensing;

public class SimpleFeatureLimiter implements FeatureLimiter {
    @Override
    public void limitObjectFeatures(Limitable object) {
        object.limitFeatures();
    }
}
