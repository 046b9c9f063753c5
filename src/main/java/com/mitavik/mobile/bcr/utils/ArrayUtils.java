package com.mitavik.mobile.bcr.utils;

import java.util.Arrays;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Copies original into a new array of newType, truncated or padded with nulls to newLength.
     * Example: copyOf(items, items.length + 1, Item[].class) gives a copy with one free slot at
     * the end. Throws ArrayStoreException when an element does not fit newType.
     */
    public static <T, U> T[] copyOf(U[] original, int newLength, Class<? extends T[]> newType) {
        return Arrays.copyOf(original, newLength, newType);
    }
}
