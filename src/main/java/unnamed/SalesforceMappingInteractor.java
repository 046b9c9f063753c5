package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * The Salesforce mapping (SalesforceMapping): the lead fields of the CRM's schema, each with the
 * card field that goes to it, given anew whenever the mapping changes; and the changes.
 */
public final class SalesforceMappingInteractor {
    private final SharedPreferences preferences;
    private final KloudlessRepository kloudlessRepository;

    public SalesforceMappingInteractor(Context context, KloudlessRepository kloudlessRepository) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.kloudlessRepository = kloudlessRepository;
    }

    /** The lead fields with their card field (or null), now and after each change of the mapping. */
    public Observable<List<Pair<LeadFieldInfo, String>>> getFields() {
        return kloudlessRepository.getLeadFields().toObservable()
                .flatMap(fields -> mappingChanges().map(change -> withCardFields(fields)));
    }

    public Completable removeMapping(String nameKey) {
        return Completable.fromAction(() -> SalesforceMapping.removeLeadField(preferences, nameKey));
    }

    public Completable setFieldIncluded(String nameKey, FieldIncludedSetter setter) {
        return Completable.fromAction(() -> setter.apply(preferences, nameKey));
    }

    public Completable resetMapping() {
        return Completable.fromAction(() -> SalesforceMapping.reset(preferences));
    }

    /** Emits once at once, then once for each changed mapping key. */
    private Observable<String> mappingChanges() {
        return Observable.create(emitter -> {
            final SharedPreferences.OnSharedPreferenceChangeListener listener = (changed, key) -> {
                if (key != null && key.startsWith(SalesforceMapping.KEY_PREFIX)) {
                    emitter.onNext(key);
                }
            };
            preferences.registerOnSharedPreferenceChangeListener(listener);
            emitter.setCancellable(() -> preferences.unregisterOnSharedPreferenceChangeListener(listener));
            emitter.onNext("");
        });
    }

    private List<Pair<LeadFieldInfo, String>> withCardFields(List<LeadFieldInfo> fields) {
        List<Pair<LeadFieldInfo, String>> result = new ArrayList<>();
        for (LeadFieldInfo field : fields) {
            String cardField = null;
            for (String[] card : SalesforceMapping.CARD_FIELDS) {
                if (field.name.equals(SalesforceMapping.leadField(preferences, card[2]))) {
                    cardField = card[2];
                }
            }
            result.add(Pair.create(field, cardField));
        }
        return result;
    }
}
