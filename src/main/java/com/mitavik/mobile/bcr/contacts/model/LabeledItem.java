/*
 * Declares the single label lookup that BaseEntryItem implements from a string resource.
 */
package com.mitavik.mobile.bcr.contacts.model;

import android.content.Context;

public interface LabeledItem {
    /**
     * Gets label string.
     */
    String getLabel(Context context);
}
