package com.mitavik.mobile.kloudless.data.repository.api;

import com.google.gson.JsonElement;

import unnamed.Aqa;
import unnamed.BIa;
import unnamed.CIa;
import unnamed.gqa;
import unnamed.lIa;
import unnamed.mIa;
import unnamed.KloudlessAccount;
import unnamed.LeadModel;
import unnamed.TokenRequest;
import unnamed.qIa;
import unnamed.tIa;
import unnamed.wIa;
import unnamed.xIa;

/**
 * Placeholders in braces, such as {account_id}, pair with the parameter whose annotation carries
 * the same name; renaming only one side breaks the pairing.
 */
public interface KloudlessApiRepository {
    Holder HOLDER = Holder.INSTANCE;

    @qIa("accounts/{account_id}")
    Aqa<KloudlessAccount> getKloudlessAccountSingle(
            @tIa("Authorization") String auth,
            @BIa("account_id") String accountId);

    @qIa("oauth/token")
    Aqa<TokenRequest> getVerifyTokenSingle(
            @tIa("Authorization") String auth);

    /**
     * Unlike the other calls, revoking takes only the token itself and no Authorization value.
     */
    @mIa("oauth/token")
    gqa getRevokeTokenCompletable(
            @CIa("token") String token);

    @wIa("accounts/{account_id}/crm/leads/{lead_id}")
    gqa getUpdateLeadSingle(
            @tIa("Authorization") String auth,
            @BIa("account_id") String accountId,
            @BIa("lead_id") String leadId,
            @lIa LeadModel leadModel);

    @xIa("accounts/{account_id}/crm/leads")
    Aqa<Object> getCreateLeadSingle(
            @tIa("Authorization") String auth,
            @BIa("account_id") String accountId,
            @lIa LeadModel leadModel);

    @qIa("accounts/{account_id}/crm/schemas/{raw_type}")
    Aqa<JsonElement> getCrmSchemaSingle(
            @tIa("Authorization") String auth,
            @BIa("account_id") String accountId,
            @BIa("raw_type") String rawType);

    /**
     * Here raw_type has no placeholder in the path, so it goes through a different annotation than
     * the path values in getCrmSchemaSingle.
     */
    @xIa("accounts/{account_id}/crm/objects")
    Aqa<JsonElement> createCrmObjectSingle(
            @tIa("Authorization") String auth,
            @BIa("account_id") String accountId,
            @CIa("raw_type") String rawType,
            @lIa JsonElement crmData);

    final class Holder {
        public static final Holder INSTANCE = new Holder();
    }
}
