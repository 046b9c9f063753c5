/*
 * Middle layer of the lead field info JSON: the "object" key maps to objectData, which links the
 * outer raw wrapper to the fields list.
 */
package com.mitavik.mobile.bcr.interactor.salesforce;

import com.google.gson.annotations.SerializedName;

public final class LeadFieldInfosRaw {
    @SerializedName("object")
    public final LeadFieldInfosObject objectData;

    public LeadFieldInfosRaw(LeadFieldInfosObject objectData) {
        this.objectData = objectData;
    }

    public final LeadFieldInfosObject getObjectData() {
        return this.objectData;
    }
}
