package unnamed;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Whether the GDPR consent dialogs concern this user: they do where the device's region is in the
 * European Economic Area.
 */
public final class GdprHelper {

    private static final Set<String> EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS",
            "LI", "NO", "GB"));

    private GdprHelper() {
    }

    public static boolean isApplicable(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && EEA_COUNTRIES.contains(locale.getCountry().toUpperCase(Locale.US));
    }

    public static boolean canShowDialog(Context context) {
        return isApplicable(context);
    }
}
