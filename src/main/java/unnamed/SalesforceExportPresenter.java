/*
 * The export starts when the view first attaches. The premium check then either runs the export or
 * opens the store, and the purchase callbacks finish that check. The export runs its database and
 * network steps on the io scheduler and ends the screen on the main thread with the new or updated
 * lead id. Every step reads the shared cardId, so setCardId must be called before the premium
 * check resolves.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitavik.mobile.bcr.contentprovider.ContactsTable;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.kloudless.data.repository.api.KloudlessApiRepository;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Exports one card to the signed-in CRM account as a lead, behind the premium check: without
 * premium the store is opened, and if premium is still missing afterwards the screen ends with
 * the "no premium" message; without a signed-in account the Salesforce settings open (to sign in)
 * and the export ends. A card exported before (its lead id kept in sales_force_data) updates
 * its lead instead of creating another; either way the card is marked is_exported_to_sales_force.
 */
@InjectViewState
public class SalesforceExportPresenter extends MvpPresenter<SalesforceExportView> {
    private static final String TAG = "SalesforceExportPresenter";

    private final Context context;
    private final PremiumState premiumState;
    private final KloudlessStorage storage;
    private final KloudlessApiRepository api;
    /**
     * Taken once, at construction, from the navigation holder's singleton.
     */
    private final AppRouter router = NavigationHolder.Companion.getInstance().getRouter();
    /**
     * Holds each premium check and export so onDestroy cancels whatever is still pending.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null until setCardId; it is read later on the io thread by the export's database and update
     * calls.
     */
    private String cardId;

    public SalesforceExportPresenter(Context context, PremiumState premiumState, KloudlessStorage storage,
            KloudlessApiRepository api) {
        this.context = context;
        this.premiumState = premiumState;
        this.storage = storage;
        this.api = api;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * Moxy calls this once per presenter, so the store is offered only at the first attach, not
     * again when the view is recreated.
     */
    @Override
    protected void onFirstViewAttach() {
        checkPremium(true);
    }

    /**
     * After a purchase the store is not offered again: a status that is still not premium ends the
     * screen.
     */
    public void onPurchaseCompleted() {
        checkPremium(false);
    }

    public void onPurchaseCanceled() {
        exitWithNoPremium();
    }

    public void onBackClicked() {
        router.exitWithResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
    }

    private void checkPremium(final boolean openStore) {
        // firstOrError takes only the current status; an empty stream or an error ends the screen
        // with the "no premium" message.
        disposables.add(premiumState.observe().firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    if (status instanceof PremiumState.Status.Premium) {
                        export();
                    } else if (openStore) {
                        getViewState().openStore();
                    } else {
                        exitWithNoPremium();
                    }
                }, error -> exitWithNoPremium()));
    }

    private void exitWithNoPremium() {
        getViewState().showNoPremium();
        router.exitWithResult(Activity.RESULT_CANCELED, null);
    }

    private void export() {
        // Without an account both router calls run: the settings screen is opened and this screen
        // exits with a cancelled result.
        if (!storage.isSignedIn()) {
            Logger.debug(TAG, "not signed in to the CRM");
            router.navigateTo(ScreenNavigator.SALESFORCE_SETTINGS);
            router.exitWithResult(Activity.RESULT_CANCELED, null);
            return;
        }
        // Read once on the calling thread, so a sign-out during the export does not change the
        // credentials it uses.
        final String auth = storage.getAuthorization();
        final String accountId = storage.getAccountId();
        // fromCallable defers the database read until subscription, which subscribeOn moves onto
        // the io scheduler.
        disposables.add(Single.fromCallable(() -> new LeadModel(mapFields(
                        DatabaseManager.createInstance(context).getContactData(cardId, false))))
                .flatMap(lead -> {
                    final String leadId = exportedLeadId();
                    if (leadId != null) {
                        // An update returns no body, so toSingleDefault carries the known lead id
                        // on; a create's response is parsed for its id.
                        return api.getUpdateLeadSingle(auth, accountId, leadId, lead).toSingleDefault(leadId);
                    }
                    return api.getCreateLeadSingle(auth, accountId, lead).map(SalesforceExportPresenter::leadIdOf);
                })
                .map(leadId -> {
                    // The card is marked only after the API call succeeds. A failed call leaves it
                    // unmarked, so the next export creates the lead again.
                    markExported(leadId);
                    return leadId;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(leadId -> router.exitWithResult(Activity.RESULT_OK, leadId), error -> {
                    Logger.error(TAG, "export failed", error);
                    router.exitWithResult(Activity.RESULT_CANCELED, null);
                }));
    }

    /**
     * The card's fields under the lead fields the mapping names (the Salesforce settings keep it).
     */
    Map<String, String> mapFields(List<Bundle> data) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, String> lead = new LinkedHashMap<>();
        // Each row is checked against every CARD_FIELDS entry of its mime type. The first
        // non-empty value wins for each lead field: with phone rows "111" then "222", the lead
        // gets Phone = "111".
        for (Bundle row : data) {
            String mimeType = row.getString(ContactsContract.Data.MIMETYPE);
            for (String[] field : SalesforceMapping.CARD_FIELDS) {
                if (!field[0].equals(mimeType)) {
                    continue;
                }
                CharSequence text = row.getCharSequence(field[1]);
                String value = text == null ? null : text.toString();
                // Null when the mapping for this card field was set to empty, so that field is
                // skipped.
                String leadField = SalesforceMapping.leadField(preferences, field[2]);
                if (value != null && !value.isEmpty() && leadField != null && !lead.containsKey(leadField)) {
                    lead.put(leadField, value);
                }
            }
        }
        return lead;
    }

    private String exportedLeadId() throws Exception {
        // The bytes are the UTF-8 lead id written by markExported; null or an empty array means
        // the card was never exported, so a lead is created.
        byte[] data = DatabaseManager.createInstance(context).getSalesForce(cardId);
        return data == null || data.length == 0 ? null : new String(data, StandardCharsets.UTF_8);
    }

    private void markExported(String leadId) {
        // Sets the exported flag and the lead id on the card's row in ContactsTable, matched by
        // _id.
        ContentValues values = new ContentValues();
        values.put("is_exported_to_sales_force", 1);
        values.put("sales_force_data", leadId.getBytes(StandardCharsets.UTF_8));
        context.getContentResolver().update(ContactsTable.getContentUri(context), values, "_id = ?",
                new String[] { cardId });
    }

    /**
     * The response type is not known here, so Gson re-serialises it to JSON and reads its "id". A
     * non-object response or a missing id throws, which ends the export cancelled.
     */
    private static String leadIdOf(Object response) {
        JsonElement json = JsonParser.parseString(new com.google.gson.Gson().toJson(response));
        JsonObject object = json.getAsJsonObject();
        return object.get("id").getAsString();
    }
}
