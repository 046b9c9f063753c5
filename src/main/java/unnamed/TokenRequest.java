package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of oauth/token: which account and application a bearer token belongs to.
 */
public final class TokenRequest {
    @SerializedName("account_id")
    public String accountId;

    @SerializedName("client_id")
    public String clientId;

    @SerializedName("scope")
    public String scope;
}
