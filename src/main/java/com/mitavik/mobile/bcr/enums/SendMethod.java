/*
 * Lists the channels a card can be sent through; each constant holds a string resource id, and
 * getLabel resolves it with the caller's Context, so the label follows the current locale.
 */
package com.mitavik.mobile.bcr.enums;

import android.content.Context;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.model.LabeledItem;

public enum SendMethod implements LabeledItem {
    EMAIL(R.string.send_method_email),
    SMS(R.string.send_method_sms),
    WIFI(R.string.send_method_wifi),
    SALESFORCE(R.string.send_method_salesforce);

    private final int _labelResourceId;

    SendMethod(int labelResourceId) {
        _labelResourceId = labelResourceId;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(_labelResourceId);
    }
}
