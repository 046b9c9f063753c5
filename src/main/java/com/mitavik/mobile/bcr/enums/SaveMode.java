/*
 * Lists the save choices offered for a scanned card, each bound to a string resource that getLabel
 * looks up through the given Context; ALWAYS_ASK is the default.
 */
package com.mitavik.mobile.bcr.enums;

import android.content.Context;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.model.LabeledItem;

public enum SaveMode implements LabeledItem {
    /**
     * Codes follow declaration order, so CARDHOLDER is 1 and ALWAYS_ASK is 3; inserting or
     * reordering constants changes the codes of cards already saved.
     */
    CARDHOLDER(R.string.save_mode_cardholder),
    CARDHOLDER_AND_CONTACTS(R.string.save_mode_cardholder_and_contacts),
    ALWAYS_ASK(R.string.save_mode_always_ask),
    CARDHOLDER_AND_SALES_FORCE(R.string.save_mode_cardholder_and_sales_force),
    CARDHOLDER_CONTACTS_AND_SALES_FORCE(R.string.save_mode_cardholder_contacts_and_sales_force);

    public static final SaveMode DEFAULT_SAVE_MODE = ALWAYS_ASK;

    private final int _labelResourceId;

    SaveMode(int labelResourceId) {
        _labelResourceId = labelResourceId;
    }

    /**
     * The number a saved card keeps as its save type: the position here, counted from 1.
     */
    public int getCode() {
        return ordinal() + 1;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(_labelResourceId);
    }

}
