package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A CRM lead as the Kloudless CRM API takes it: the unified fields, and the lead fields by their
 * raw CRM names under "raw".
 */
public final class LeadModel {
    @SerializedName("raw")
    public final java.util.Map<String, String> raw;

    public LeadModel(java.util.Map<String, String> raw) {
        this.raw = raw;
    }
}
