package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One field of the CRM's lead object, as its schema lists it.
 */
public final class LeadFieldInfo {
    @SerializedName("name")
    public String name;

    @SerializedName("label")
    public String label;

    @SerializedName("type")
    public String type;

    @SerializedName("updateable")
    public boolean updateable;
}
