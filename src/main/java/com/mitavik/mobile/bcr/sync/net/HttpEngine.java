/*
 * Wraps the sync service's HTTP calls, each built with StringRequest against baseUrl(). The
 * account calls (log on, create user, password pin, password change) run on the network thread
 * pool and report through a callback. The card and image sync calls run on the caller's thread,
 * send the AuthData token plus the RequestUtils device fields and a SyncData timestamp, and read
 * from or write to SyncDatabaseManager. Every failure becomes ERROR_RESULT, a string resource id,
 * in place of a status: no response, no body, bad JSON, I/O or database errors. So a caller sees
 * one value for all of them.
 */
package com.mitavik.mobile.bcr.sync.net;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.Toast;

import com.mitavik.mobile.bcr.BCRApplication;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ServiceHelper;
import com.mitavik.mobile.bcr.contentprovider.BcrCardItem;
import com.mitavik.mobile.bcr.contentprovider.BcrCardItemSerializer;
import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.GeoGroupItem;
import com.mitavik.mobile.bcr.contentprovider.SyncDatabaseManager;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.model.BcrCardUpdateData;
import com.mitavik.mobile.bcr.model.CardImage;
import com.mitavik.mobile.bcr.sync.AuthData;
import com.mitavik.mobile.bcr.sync.SyncData;
import com.mitavik.mobile.bcr.sync.net.request.StringRequest;
import com.mitavik.mobile.bcr.sync.net.response.Response;
import com.mitavik.mobile.bcr.utils.NetworkConnectivity;
import com.mitavik.mobile.bcr.utils.Proc;
import com.mitavik.mobile.bcr.utils.ProcThree;
import com.mitavik.mobile.bcr.utils.ProcTwo;
import com.mitavik.mobile.bcr.utils.ThreadPool;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpEngine {

    private final static String TAG = "HttpEngine";

    /**
     * Card count per database call: each upload call reads at most this many changed cards from
     * its offset, and downloads save in ranges of this size, e.g. 1234 cards as (0,500),
     * (500,1000), (1000,1234).
     */
    private final static int CHUNK_SIZE = 500;

    // String resource id reported in place of a response code on failure
    private final static int ERROR_RESULT = R.string.error_server_connection;

    /**
     * Base URL of every call: the default preference "key_sync_server_url" when set (runs and
     * tests put the local stand-in server there), otherwise the service's own address.
     */
    public static String baseUrl() {
        Context app = BCRApplication.app();
        // A null application context skips the preference read and falls through to the default,
        // and an empty stored string counts the same as an unset one.
        String url = app == null ? null : PreferenceManager.getDefaultSharedPreferences(app).getString("key_sync_server_url", null);
        return url == null || url.isEmpty() ? "https://api.example" : url;
    }

    /**
     * Returns at once. The callback runs later on a pool thread, not the caller's, with the HTTP
     * status or ERROR_RESULT on a null response or IOException.
     */
    public static void logIn(final Proc<Integer> callback, final String login, final String password) {
        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    StringRequest stringRequest = new StringRequest();
                    stringRequest.setMethodPost();
                    stringRequest.setUrl(baseUrl() + "/api/Account/LogOn");

                    stringRequest.addParams("Email", login);
                    stringRequest.addParams("Password", password);

                    // Blocks this pool thread until the server answers or the request fails.
                    Response<String> response = stringRequest.make();

                    if (response == null) {
                        callback.invoke(ERROR_RESULT);
                        return;
                    }

                    int responseCode = response.getResponseCode();
                    // Any status is handed on unchecked, so the callback must tell success from
                    // rejection itself.
                    callback.invoke(responseCode);

                } catch (IOException e) {
                    Logger.e(TAG, "logIn failed", e);
                    callback.invoke(ERROR_RESULT);
                }

            }
        });
    }

    /**
     * Same threading and callback rules as logIn, posting the email and password to the
     * user-creation endpoint.
     */
    public static void reg(final Proc<Integer> callback, final String login, final String password, String repeatePassword) {
        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {

                try {

                    StringRequest stringRequest = new StringRequest();
                    stringRequest.setMethodPost();
                    stringRequest.setUrl(baseUrl() + "/api/Account/CreateUser");

                    stringRequest.addParams("Email", login);
                    stringRequest.addParams("Password", password);

                    Response<String> response = stringRequest.make();

                    if (response == null) {
                        callback.invoke(ERROR_RESULT);
                        return;
                    }

                    int responseCode = response.getResponseCode();
                    callback.invoke(responseCode);

                } catch (IOException e) {
                    Logger.e(TAG, "reg failed", e);
                    callback.invoke(ERROR_RESULT);
                }
            }
        });
    }

    /**
     * GET request for a password pin. The callback gets the status and the raw response body, or
     * ERROR_RESULT and null on failure.
     */
    public static void resetPassword(final ProcTwo<Integer, String> callback, final String email) {
        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    StringRequest stringRequest = new StringRequest();
                    stringRequest.setMethodGet();
                    stringRequest.setUrl(baseUrl() + "/api/Account/GetPasswordPin");

                    stringRequest.addParams("Email", email);
                    // Locale.getLanguage() gives the lower-case language code, e.g. "en" for an
                    // English default locale.
                    stringRequest.addParams("LanguageId", Locale.getDefault().getLanguage());
                    stringRequest.addParams("applicationUrl", "http");

                    Response<String> response = stringRequest.make();

                    if (response == null) {
                        callback.invoke(ERROR_RESULT, null);
                        return;
                    }

                    int responseCode = response.getResponseCode();
                    callback.invoke(responseCode, response.getData());

                } catch (IOException e) {
                    Logger.e(TAG, "resetPassword failed", e);
                    callback.invoke(ERROR_RESULT, null);
                }
            }
        });
    }

    /**
     * Posts the email, the pin and the new password. The callback rules are those of
     * resetPassword: status and body, or ERROR_RESULT and null.
     */
    public static void changePassword(final ProcTwo<Integer, String> callback, final String email, final String passwordPin, final String newPassword) {
        ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {

                try {

                    StringRequest stringRequest = new StringRequest();
                    stringRequest.setMethodPost();
                    stringRequest.setUrl(baseUrl() + "/api/Account/ChangePassword");

                    stringRequest.addParams("PasswordPin", passwordPin);
                    stringRequest.addParams("Email", email);
                    stringRequest.addParams("NewPassword", newPassword);

                    Response<String> response = stringRequest.make();

                    if (response == null) {
                        callback.invoke(ERROR_RESULT, null);
                        return;
                    }

                    int responseCode = response.getResponseCode();
                    callback.invoke(responseCode, response.getData());

                } catch (IOException e) {
                    Logger.e(TAG, "changePassword failed", e);
                    callback.invoke(ERROR_RESULT, null);
                }

            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. It fetches card changes after SyncData's data
     * timestamp, saves the cards and then the geo groups, and ends with one callback call: the
     * status and the server's LastTimestamp, or ERROR_RESULT and 0 on any failure.
     * callbackProgress is called once per saved card chunk.
     */
    public static void downloadCardChangeset(ProcTwo<Integer, Long> callback, Proc<Integer> callbackProgress) {

        try {

            StringRequest stringRequest = new StringRequest();
            stringRequest.setAuthAOL();
            // Every sync call sends the token currently held by AuthData.
            stringRequest.setToken(AuthData.getInstance().getToken());
            stringRequest.setMethodPost();
            stringRequest.setLongTimeout();
            stringRequest.setUrl(baseUrl() + "/api/Bcr/DownloadCardChangeset");

            stringRequest.addParams("DeviceId", RequestUtils.deviceId());
            stringRequest.addParams("ApplicationId", RequestUtils.applicationId());
            stringRequest.addParams("LastTimestamp", String.valueOf(SyncData.getInstance().getDataTs()));
            stringRequest.addParams("DeviceType", RequestUtils.deviceType());
            stringRequest.addParams("SystemVersion", RequestUtils.systemVersion());

            Response<String> response = stringRequest.make();

            if (response == null) {
                callback.invoke(ERROR_RESULT, 0L);
                return;
            }

            // The status is not checked here: any reply with a parseable body is processed and
            // saved, and the code is just passed to the callback at the end.
            int responseCode = response.getResponseCode();

            if (response.getData() == null) {
                // A missing body is raised as IOException so it ends in the same ERROR_RESULT path
                // as a transport failure.
                throw new IOException();
            }

            // A body that is not a JSON object throws JSONException, which is reported as
            // ERROR_RESULT with timestamp 0.
            JSONObject jsonObject = new JSONObject(response.getData());
            Long lastTimestamp = 0L;

            if (jsonObject.has("LastTimestamp")) {
                // optLong yields 0 when the value is not a number, the same as when the key is
                // absent.
                lastTimestamp =  jsonObject.optLong("LastTimestamp");
            }

            if (jsonObject.has("CardChangeset")) {
                // optJSONArray returns null when the value is not an array, so a malformed entry
                // is skipped rather than failing the whole call.
                JSONArray jsonArray = jsonObject.optJSONArray("CardChangeset");
                if (jsonArray != null) {

                    BcrCardItem[] bcrCardItems = new Gson().fromJson(jsonArray.toString(), BcrCardItem[].class);

                    int len = bcrCardItems.length;
                    Logger.d(TAG, "downloadCardChangeset len="+len);
                    if (len > 0) {
                        for (int i = 0; i < len; i += CHUNK_SIZE) {
                            Logger.d(TAG, "downloadCardChangeset "+i + "/" + len);
                            // last is clamped to len so the final chunk is short: with len 1234
                            // the calls get (0,500), (500,1000), (1000,1234).
                            int last = (i + CHUNK_SIZE > len) ? len : (i+CHUNK_SIZE);
                            // A database error in a later chunk does not undo the calls already
                            // made for earlier chunks.
                            SyncDatabaseManager.getInstance().saveDownloadedCards(bcrCardItems, i , last);
                            // Reports the percent done before this chunk: with len 1234 it gives
                            // 0, 40 and 81. Since i < len it stays below 100.
                            callbackProgress.invoke(i * 100/len);
                        }
                    }
                }
            }

            if (jsonObject.has("GeoGroups")) {
                JSONArray jsonArray = jsonObject.optJSONArray("GeoGroups");
                if (jsonArray != null) {

                    GeoGroupItem[] geoGroupItems = new Gson().fromJson(jsonArray.toString(), GeoGroupItem[].class);

                    int len = geoGroupItems.length;
                    if (len > 0) {
                        // Reached only after every card chunk saved without a database error.
                        SyncDatabaseManager.getInstance().saveGeoGroups(geoGroupItems);
                    }
                }
            }

            callback.invoke(responseCode, lastTimestamp);

        } catch (BcrDatabaseException e) {
            Logger.e(TAG, "uploadCardChangeset failed", e);
            callback.invoke(ERROR_RESULT, 0L);
        } catch (JSONException e) {
            Logger.e(TAG, "json parsing failed", e);
            callback.invoke(ERROR_RESULT, 0L);
        } catch (IOException e) {
            Logger.e(TAG, "downloadCardChangeset failed", e);
            callback.invoke(ERROR_RESULT, 0L);
        }

    }

    /**
     * Synchronous. It sends one chunk of changed cards, from offset up to offset + CHUNK_SIZE as
     * SyncDatabaseManager selects them, with their geo groups. It returns the HTTP status, 200
     * when there is nothing to send, or ERROR_RESULT.
     */
    public static int uploadCardChangeset(int offset) {
        try {

            BcrCardItem[] bcrCardItems = null;

            try {
                bcrCardItems = SyncDatabaseManager.getInstance().getChangedContacts(offset, offset + CHUNK_SIZE);
            } catch (BcrDatabaseException e) {
                Logger.e(TAG, "getAllContactsFull failed", e);
                return ERROR_RESULT;
            }

            if (bcrCardItems == null || bcrCardItems.length == 0) {
                // No request is made for an empty range, so it returns the same value as a
                // successful upload.
                return 200;
            }

            StringRequest stringRequest = new StringRequest();
            stringRequest.setAuthAOL();
            stringRequest.setToken(AuthData.getInstance().getToken());
            stringRequest.setMethodPost();
            stringRequest.setLongTimeout();
            stringRequest.setUrl(baseUrl() + "/api/Bcr/UploadCardChangeset");

            stringRequest.addParams("DeviceId", RequestUtils.deviceId());
            stringRequest.addParams("ApplicationId", RequestUtils.applicationId());
            stringRequest.addParams("LastTimestamp", String.valueOf(SyncData.getInstance().getDataTs()));
            stringRequest.addParams("DeviceType", RequestUtils.deviceType());
            stringRequest.addParams("SystemVersion", RequestUtils.systemVersion());

            GsonBuilder builder = new GsonBuilder();
            // The serializer is registered for the array type, so Gson hands it the whole
            // BcrCardItem[] rather than one element at a time.
            builder.registerTypeAdapter(BcrCardItem[].class, new BcrCardItemSerializer());
            String json = builder.create().toJson(bcrCardItems);

            stringRequest.addParamsWithoutQuotes("CardChangeset", json);

            GeoGroupItem[] geoGroupItems = null;

            try {
                // Geo groups are looked up only for the cards in this chunk.
                geoGroupItems = SyncDatabaseManager.getInstance().getGeoGroups(bcrCardItems);
            } catch (BcrDatabaseException e) {
                Logger.e(TAG, "getAllGeoGroupsFull failed", e);
                return ERROR_RESULT;
            }

            json = new Gson().toJson(geoGroupItems);

            stringRequest.addParamsWithoutQuotes("GeoGroups", json);

            Response<String> response = stringRequest.make();

            if (response == null) {
                return ERROR_RESULT;
            }

            int responseCode = response.getResponseCode();

            if (response.getData() == null) {
                throw new IOException();
            }

            JSONObject jsonObject = new JSONObject(response.getData());

            if (jsonObject.has("Results")) {
                JSONArray jsonArray = jsonObject.optJSONArray("Results");
                if (jsonArray != null) {

                    BcrCardUpdateData[] bcrCardUpdateDatas = new Gson().fromJson(jsonArray.toString(), BcrCardUpdateData[].class);

                    int len = bcrCardUpdateDatas.length;

                    if (len > 0) {
                        // Receives both the server results and the cards of this chunk. Nothing is
                        // written back when Results is absent, not an array or empty.
                        SyncDatabaseManager.getInstance().updateStateUploadedCards(bcrCardUpdateDatas, bcrCardItems);
                    }
                }
            }

            // Returned as received, including non-success codes whose body still parsed.
            return responseCode;

        } catch (BcrDatabaseException e) {
            Logger.e(TAG, "uploadCardChangeset failed", e);
            return ERROR_RESULT;
        } catch (JSONException e) {
            Logger.e(TAG, "json parsing failed", e);
            return ERROR_RESULT;
        } catch (IOException e) {
            Logger.e(TAG, "downloadCardChangeset failed", e);
            return ERROR_RESULT;
        }

    }

    /**
     * Synchronous. The callback gets the status, the server's LastTimestamp (0 when absent) and
     * the ids of cards whose images changed after SyncData's image timestamp. On failure it gets
     * ERROR_RESULT, 0 and null.
     */
    public static void downloadCardImageChangesetList(ProcThree<Integer, Long, List<String>> callback) {

        try {

            StringRequest stringRequest = new StringRequest();
            stringRequest.setAuthAOL();
            stringRequest.setToken(AuthData.getInstance().getToken());
            stringRequest.setMethodPost();
            stringRequest.setUrl(baseUrl() + "/api/Bcr/DownloadCardImageChangesetList");

            stringRequest.addParams("DeviceId", RequestUtils.deviceId());
            stringRequest.addParams("ApplicationId", RequestUtils.applicationId());
            stringRequest.addParams("LastTimestamp", String.valueOf(SyncData.getInstance().getImageTs()));
            stringRequest.addParams("DeviceType", RequestUtils.deviceType());
            stringRequest.addParams("SystemVersion", RequestUtils.systemVersion());

            Response<String> response = stringRequest.make();

            if (response == null) {
                callback.invoke(ERROR_RESULT, 0L, null);
                return;
            }

            int responseCode = response.getResponseCode();

            if (response.getData() == null) {
                throw new IOException();
            }

            JSONObject jsonObject = new JSONObject(response.getData());

            Long lastTimestamp = 0L;
            // Starts empty, so a reply without CardImageChangesetList yields an empty list, not
            // null.
            List<String> bcrCardImageItemList = new ArrayList<String>();

            if (jsonObject.has("LastTimestamp")) {
                lastTimestamp =  jsonObject.optLong("LastTimestamp");
            }

            if (jsonObject.has("CardImageChangesetList")) {
                JSONArray jsonArray = jsonObject.optJSONArray("CardImageChangesetList");
                if (jsonArray != null) {

                    CardImage[] bcrCardImageItems = new Gson().fromJson(jsonArray.toString(), CardImage[].class);
                    int len = bcrCardImageItems.length;
                    for (int i = 0; i < len; i++) {
                        // Only ids are kept. Image bytes are not fetched here; downloadImage
                        // fetches one card's image by id.
                        bcrCardImageItemList.add(bcrCardImageItems[i].getCardId());
                    }
                }
            }

            callback.invoke(responseCode, lastTimestamp, bcrCardImageItemList);

        } catch (JSONException e) {
            Logger.e(TAG, "json parsing failed", e);
            callback.invoke(ERROR_RESULT, 0L, null);
        } catch (IOException e) {
            Logger.e(TAG, "downloadCardImageChangesetList failed", e);
            callback.invoke(ERROR_RESULT, 0L, null);
        }

    }

    /**
     * Sends the images returned by getImageCards(1), then records the server results through
     * updateStateUploadedImageCards. It returns the status, 200 when there is nothing to send, or
     * ERROR_RESULT.
     */
    public static int uploadCardImageChangeset() {
        try {

            CardImage[] cardImageItems = null;

            try {
                cardImageItems = SyncDatabaseManager.getInstance().getImageCards(1);
            } catch (BcrDatabaseException e) {
                Logger.e(TAG, "getAllContactsFull failed", e);
                return ERROR_RESULT;
            }

            if (cardImageItems == null || cardImageItems.length == 0) {
                return 200;
            }

            StringRequest stringRequest = new StringRequest();
            stringRequest.setAuthAOL();
            stringRequest.setToken(AuthData.getInstance().getToken());
            stringRequest.setMethodPost();
            stringRequest.setUrl(baseUrl() + "/api/Bcr/UploadCardImageChangeset");

            stringRequest.addParams("DeviceId", RequestUtils.deviceId());
            stringRequest.addParams("ApplicationId", RequestUtils.applicationId());
            stringRequest.addParams("LastTimestamp", String.valueOf(SyncData.getInstance().getImageTs()));
            stringRequest.addParams("DeviceType", RequestUtils.deviceType());
            stringRequest.addParams("SystemVersion", RequestUtils.systemVersion());

            StringBuilder jsonBuilder = new StringBuilder();
            jsonBuilder.append("[");

            for (CardImage item : cardImageItems) {
                // A length of 1 means only the opening bracket is written, so a comma goes before
                // every item but the first: two items give [{...},{...}].
                if (jsonBuilder.length() != 1) {
                    jsonBuilder.append(',');
                }
                // NO_WRAP keeps line breaks out of the base64 text, since raw line breaks may not
                // appear inside a JSON string.
                String imageData = Base64.encodeToString(item.getCardImageData(), Base64.NO_WRAP);
                jsonBuilder.append("{\"CardId\":\"").append(item.getCardId()).append("\",").append("\"CardImageData\":\"").append(imageData).append("\"}");
            }

            jsonBuilder.append("]");

            stringRequest.addParamsWithoutQuotes("CardImageChangeset", jsonBuilder.toString());

            Response<String> response = stringRequest.make();

            if (response == null) {
                return ERROR_RESULT;
            }

            int responseCode = response.getResponseCode();

            if (response.getData() == null) {
                throw new IOException();
            }

            JSONObject jsonObject = new JSONObject(response.getData());

            if (jsonObject.has("Results")) {
                JSONArray jsonArray = jsonObject.optJSONArray("Results");
                if (jsonArray != null) {

                    BcrCardUpdateData[] bcrCardUpdateDatas = new Gson().fromJson(jsonArray.toString(), BcrCardUpdateData[].class);

                    if (bcrCardUpdateDatas.length > 0) {
                        SyncDatabaseManager.getInstance().updateStateUploadedImageCards(bcrCardUpdateDatas);
                    }
                }
            }

            return responseCode;

        } catch (BcrDatabaseException e) {
            Logger.e(TAG, "uploadCardImageChangesetList failed", e);
            return ERROR_RESULT;
        } catch (JSONException e) {
            Logger.e(TAG, "json parsing failed", e);
            return ERROR_RESULT;
        } catch (IOException e) {
            Logger.e(TAG, "uploadCardImageChangesetList failed", e);
            return ERROR_RESULT;
        }
    }

    /**
     * Fetches one card's image by id. If the reply has CardImage.CardImageData, it decodes the
     * base64 and stores the bytes through saveDownloadedImage. The status is returned even when
     * the reply held no image.
     */
    public static int downloadImage(String cardId) {

        try {

            StringRequest stringRequest = new StringRequest();
            stringRequest.setAuthAOL();
            stringRequest.setToken(AuthData.getInstance().getToken());
            stringRequest.setMethodPost();
            stringRequest.setUrl(baseUrl() + "/api/Bcr/DownloadImage");

            stringRequest.addParams("DeviceId", RequestUtils.deviceId());
            stringRequest.addParams("ApplicationId", RequestUtils.applicationId());
            stringRequest.addParams("LastTimestamp", String.valueOf(SyncData.getInstance().getImageTs()));
            stringRequest.addParams("DeviceType", RequestUtils.deviceType());
            stringRequest.addParams("SystemVersion", RequestUtils.systemVersion());

            stringRequest.addParams("CardId", cardId);

            Response<String> response = stringRequest.make();

            if (response == null) {
                return ERROR_RESULT;
            }

            int responseCode = response.getResponseCode();

            if (response.getData() == null) {
                throw new IOException();
            }

            JSONObject jsonObject = new JSONObject(response.getData());

            if (jsonObject.has("CardImage")) {
                // optJSONObject returns null when CardImage is not an object, which the next check
                // covers.
                JSONObject jsonImage = jsonObject.optJSONObject("CardImage");

                if (jsonImage != null && jsonImage.has("CardImageData")) {

                    byte[] data = Base64.decode(jsonImage.optString("CardImageData"), Base64.NO_WRAP);
                    CardImage cardImage = new CardImage();
                    cardImage.setCardId(cardId);
                    cardImage.setCardImageData(data);

                    SyncDatabaseManager.getInstance().saveDownloadedImage(cardImage);
                }

            }

            return responseCode;

        } catch (BcrDatabaseException e) {
            Logger.e(TAG, "uploadCardImageChangesetList failed", e);
        } catch (JSONException e) {
            Logger.e(TAG, "json parsing failed", e);
        } catch (IOException e) {
            Logger.e(TAG, "downloadCardImageChangesetList failed", e);
        }

        return ERROR_RESULT;
    }

    /**
     * Asks the server to delete the account's cards and returns only the status or ERROR_RESULT.
     * The body is not read and no local data is changed here.
     */
    public static int deleteUserCards() {

        try {

            StringRequest stringRequest = new StringRequest();
            stringRequest.setAuthAOL();
            stringRequest.setToken(AuthData.getInstance().getToken());
            stringRequest.setMethodPost();
            stringRequest.setLongTimeout();
            stringRequest.setUrl(baseUrl() + "/api/Bcr/DeleteUserCards");

            stringRequest.addParams("DeviceId", RequestUtils.deviceId());
            stringRequest.addParams("ApplicationId", RequestUtils.applicationId());
            stringRequest.addParams("LastTimestamp", String.valueOf(SyncData.getInstance().getImageTs()));
            stringRequest.addParams("DeviceType", RequestUtils.deviceType());
            stringRequest.addParams("SystemVersion", RequestUtils.systemVersion());

            Response<String> response = stringRequest.make();

            if (response == null) {
                return ERROR_RESULT;
            }

            int responseCode = response.getResponseCode();
            return responseCode;

        } catch (IOException e) {
            Logger.e(TAG, "deleteUserCards failed", e);
        }

        return ERROR_RESULT;
    }

    public static boolean showToastNotNetwork(Context context) {
        // True only when the context is set and no connection is reported, after a short toast. A
        // null context returns false with no toast.
        if (context != null && !NetworkConnectivity.isConnected(context)) {
            ServiceHelper.showToast(context, R.string.error_no_network, Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }
}
