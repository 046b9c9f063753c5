/*
 * Lists the orders a card list can be sorted in, by first name, last name, company or date, with
 * each label resolved from a string resource through the Context passed to getLabel.
 */
package com.mitavik.mobile.bcr.enums;

import android.content.Context;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.model.LabeledItem;

public enum SortMode implements LabeledItem {
    FIRST(R.string.sort_mode_first_name),
    LAST(R.string.sort_mode_last_name),
    COMPANY(R.string.sort_mode_company),
    DATE(R.string.sort_mode_date);

    private final int _labelResourceId;

    SortMode(int labelResourceId) {
        _labelResourceId = labelResourceId;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(_labelResourceId);
    }
}
