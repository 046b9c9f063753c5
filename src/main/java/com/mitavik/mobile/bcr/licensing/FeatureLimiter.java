package com.mitavik.mobile.bcr.licensing;

public interface FeatureLimiter {

    public interface Limitable {

        /**
         * Limits feature availability
         */
        void limitFeatures();

        /**
         * NullFeatureLimiter calls this, while SimpleFeatureLimiter calls limitFeatures instead.
         */
        void unlimitFeatures();

    }

    /**
     * Applies this limiter's feature policy to the provided object
     *
     * @param object object to limit
     */
    void limitObjectFeatures(Limitable object);

}
