/*
 * Innermost layer of the lead field info JSON, reached through raw and then object; the array
 * under the "fields" key is read into fieldInfos.
 */
package com.mitavik.mobile.bcr.interactor.salesforce;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import unnamed.LeadFieldInfo;

public final class LeadFieldInfosObject {
    @SerializedName("fields")
    public final List<LeadFieldInfo> fieldInfos;

    public LeadFieldInfosObject(List<LeadFieldInfo> fieldInfos) {
        this.fieldInfos = fieldInfos;
    }

    public final List<LeadFieldInfo> getFieldInfos() {
        return this.fieldInfos;
    }
}
