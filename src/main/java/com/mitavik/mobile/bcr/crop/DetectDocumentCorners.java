package com.mitavik.mobile.bcr.crop;

public final class DetectDocumentCorners {

    static {
        System.loadLibrary("DetectDocumentCorners");
    }

    /**
     * Finds the corners of a document in the given pixel buffer (native implementation).
     */
    public static native int[] getCorners(
            byte[] data, int w, int h, int bpr, int order);
}
