/*
 * Answers sign-in state from KloudlessStorage. It fetches the CRM schema of the "Lead" object from
 * the Kloudless API with the stored authorization and account id, parses the JSON with Gson and
 * flattens the raw object data into a list of field infos.
 */
package unnamed;

import com.google.gson.Gson;
import com.mitavik.mobile.bcr.interactor.salesforce.LeadFieldInfosFullJson;
import com.mitavik.mobile.kloudless.data.repository.api.KloudlessApiRepository;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * Reads the account kept by KloudlessStorage, and the lead schema from the Kloudless API.
 */
public final class KloudlessRepositoryImpl implements KloudlessRepository {
    static final String LEAD_RAW_TYPE = "Lead";

    private final KloudlessStorage storage;
    private final KloudlessApiRepository api;

    public KloudlessRepositoryImpl(KloudlessStorage storage, KloudlessApiRepository api) {
        this.storage = storage;
        this.api = api;
    }

    @Override
    public Single<Boolean> isSignedIn() {
        // fromCallable reads the preferences only on subscription, not when the Single is built.
        return Single.fromCallable(storage::isSignedIn);
    }

    @Override
    public Single<List<LeadFieldInfo>> getLeadFields() {
        // defer reads the token and account id at subscription, so a sign-in made after the Single
        // is built is still seen.
        return Single.defer(() -> api.getCrmSchemaSingle(storage.getAuthorization(), storage.getAccountId(), LEAD_RAW_TYPE))
                .map(json -> {
                    LeadFieldInfosFullJson schema = new Gson().fromJson(json, LeadFieldInfosFullJson.class);
                    List<LeadFieldInfo> infos = new ArrayList<>();
                    // If the raw part, the object data or the field list is missing, the result is
                    // an empty list, not an error.
                    if (schema.getRaw() != null && schema.getRaw().getObjectData() != null
                            && schema.getRaw().getObjectData().getFieldInfos() != null) {
                        infos.addAll(schema.getRaw().getObjectData().getFieldInfos());
                    }
                    return infos;
                });
    }
}
