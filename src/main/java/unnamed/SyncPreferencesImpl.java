/*
 * Reads sync settings from a private SharedPreferences file. The preferences and a state value
 * come from holders made by LazyFactory. Their initializers receive this instance and reach back
 * into it through the static accessors. isDisabled reads a boolean that defaults to false when
 * unset.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class SyncPreferencesImpl implements SyncPreferences {
    public static final Companion Companion = new Companion(null);
    public final Context context;
    public final LazyValue preferencesLazy;
    public final LazyValue stateLazy;

    public static final class Companion {
        public Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }
    }

    public SyncPreferencesImpl(Context context) {
        RuntimeChecks.checkParameterNotNull(context, "context");
        this.context = context;
        // Both initializers are given this instance, so they can read the context and open the
        // preferences.
        this.stateLazy = LazyFactory.create(new StateInitializer(this));
        this.preferencesLazy = LazyFactory.create(new PreferencesInitializer(this));
    }

    // Accessor used by the lazy initializers.
    public static final Context contextOf(SyncPreferencesImpl preferences) {
        return preferences.context;
    }

    public final SharedPreferences openPreferences(Context context) {
        // Mode 0 is MODE_PRIVATE, so the file is private to this app.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SyncPreferencesImpl", 0);
        RuntimeChecks.checkValueNotNull(sharedPreferences, "context.getSharedPrefere\u2026ME, Context.MODE_PRIVATE)");
        return sharedPreferences;
    }

    // Accessor used by the lazy initializers.
    public static final SharedPreferences preferencesOf(SyncPreferencesImpl preferences, Context context) {
        return preferences.openPreferences(context);
    }

    public final SharedPreferences getPreferences() {
        // The value comes from preferencesLazy, whose initializer opens the file through
        // preferencesOf.
        return (SharedPreferences) this.preferencesLazy.getValue();
    }

    @Override
    public boolean isDisabled() {
        // A missing key reads as false, so sync counts as enabled until the flag is stored.
        return getPreferences().getBoolean("DISABLED_KEY", false);
    }
}
