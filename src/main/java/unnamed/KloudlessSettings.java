package unnamed;

import android.content.Context;

/**
 * How the app reaches Kloudless: the API's base URL (the setting KloudlessApiFactory reads).
 */
public final class KloudlessSettings {
    private final Context context;

    public KloudlessSettings(Context context) {
        this.context = context;
    }

    public String getApiUrl() {
        return KloudlessApiFactory.baseUrl(context);
    }
}
