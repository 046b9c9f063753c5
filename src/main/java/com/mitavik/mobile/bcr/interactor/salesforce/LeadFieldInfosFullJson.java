/*
 * Outer Gson-mapped wrapper for the lead field info JSON: the "raw" key fills raw, whose "object"
 * key leads on to the "fields" list of LeadFieldInfo entries.
 */
package com.mitavik.mobile.bcr.interactor.salesforce;

import com.google.gson.annotations.SerializedName;

public final class LeadFieldInfosFullJson {
    @SerializedName("raw")
    public final LeadFieldInfosRaw raw;

    public LeadFieldInfosFullJson(LeadFieldInfosRaw raw) {
        this.raw = raw;
    }

    public final LeadFieldInfosRaw getRaw() {
        return this.raw;
    }
}
