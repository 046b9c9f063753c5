/*
 * Declares the remote HTTP endpoints as a Retrofit interface, where each method maps to one
 * request: path segments come from @Path arguments, the Authorization header is passed in by the
 * caller, and the reply is wrapped as an RxJava Single or Completable. The calls read an account,
 * verify and revoke an OAuth token, create and update CRM leads, and read a CRM schema and create
 * CRM objects by raw type.
 */
package com.mitavik.mobile.kloudless.data.repository.api;

import com.google.gson.JsonElement;

import io.reactivex.Single;
import retrofit2.http.Path;
import retrofit2.http.Query;
import io.reactivex.Completable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import unnamed.KloudlessAccount;
import unnamed.LeadModel;
import unnamed.TokenRequest;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.POST;

public interface KloudlessApiRepository {
    /**
     * As an interface constant, HOLDER is one Holder instance shared by every implementation.
     */
    Holder HOLDER = Holder.INSTANCE;

    @GET("accounts/{account_id}")
    Single<KloudlessAccount> getKloudlessAccountSingle(
            @Header("Authorization") String auth,
            @Path("account_id") String accountId);

    @GET("oauth/token")
    Single<TokenRequest> getVerifyTokenSingle(
            @Header("Authorization") String auth);

    /**
     * The token to revoke goes in the query string, not in an Authorization header.
     */
    @DELETE("oauth/token")
    Completable getRevokeTokenCompletable(
            @Query("token") String token);

    /**
     * Returns a Completable, so callers learn only whether the update succeeded and no response
     * body is read.
     */
    @PUT("accounts/{account_id}/crm/leads/{lead_id}")
    Completable getUpdateLeadSingle(
            @Header("Authorization") String auth,
            @Path("account_id") String accountId,
            @Path("lead_id") String leadId,
            @Body LeadModel leadModel);

    @POST("accounts/{account_id}/crm/leads")
    Single<Object> getCreateLeadSingle(
            @Header("Authorization") String auth,
            @Path("account_id") String accountId,
            @Body LeadModel leadModel);

    /**
     * The schema comes back as an untyped JsonElement, so its fields need no model class.
     */
    @GET("accounts/{account_id}/crm/schemas/{raw_type}")
    Single<JsonElement> getCrmSchemaSingle(
            @Header("Authorization") String auth,
            @Path("account_id") String accountId,
            @Path("raw_type") String rawType);

    /**
     * Here the raw type is a query parameter, while the schema call puts it in the path.
     */
    @POST("accounts/{account_id}/crm/objects")
    Single<JsonElement> createCrmObjectSingle(
            @Header("Authorization") String auth,
            @Path("account_id") String accountId,
            @Query("raw_type") String rawType,
            @Body JsonElement crmData);

    final class Holder {
        public static final Holder INSTANCE = new Holder();
    }
}
