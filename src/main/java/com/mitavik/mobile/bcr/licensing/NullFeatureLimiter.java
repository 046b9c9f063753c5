/*
 * Policy that lifts every restriction, calling unlimitFeatures on whatever object it is handed.
 */
package com.mitavik.mobile.bcr.licensing;

public final class NullFeatureLimiter implements FeatureLimiter {

    @Override
    public void limitObjectFeatures(Limitable object) {
        object.unlimitFeatures();
    }

}
