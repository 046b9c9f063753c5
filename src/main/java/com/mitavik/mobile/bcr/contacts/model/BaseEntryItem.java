/*
 * Holds a label string resource id and resolves it to text through the Context passed on each
 * call.
 */
package com.mitavik.mobile.bcr.contacts.model;

import android.content.Context;

public abstract class BaseEntryItem implements LabeledItem {
    final int labelResource;

    BaseEntryItem(int labelResource) {
        this.labelResource = labelResource;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(labelResource);
    }

}
