/*
 * Builds a Retrofit client for KloudlessApiRepository. Its base URL comes from the default shared
 * preferences, falling back to DEFAULT_API_URL; Gson converts the bodies and RxJava 2 adapts the
 * calls.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import com.mitavik.mobile.kloudless.data.repository.api.KloudlessApiRepository;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Kloudless API client. The base URL is the default preference "key_kloudless_api_url"
 * (default the public Kloudless API).
 */
public final class KloudlessApiFactory {
    public static final String KEY_API_URL = "key_kloudless_api_url";
    public static final String DEFAULT_API_URL = "https://api.kloudless.com/v1/";

    private KloudlessApiFactory() {
    }

    /**
     * Read on each call, so a changed preference applies to clients built afterwards.
     */
    public static String baseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_API_URL, DEFAULT_API_URL);
    }

    public static KloudlessApiRepository create(Context context) {
        // Retrofit rejects a base URL whose path lacks a trailing slash, so a stored value must
        // end in '/' like the default.
        return new Retrofit.Builder()
                .baseUrl(baseUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(KloudlessApiRepository.class);
    }
}
