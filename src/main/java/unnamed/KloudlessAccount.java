/*
 * Gson fills these fields from the JSON keys id, account and service of an account response.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * An account connected through Kloudless (accounts/{id}).
 */
public final class KloudlessAccount {
    @SerializedName("id")
    public String id;

    @SerializedName("account")
    public String account;

    @SerializedName("service")
    public String service;
}
