/*
 * Reads a bundle entry as a CharSequence and returns its text, or null when the key has no
 * CharSequence value.
 */
package unnamed;

import android.os.Bundle;

public class BundleUtils {
    public static String getString(Bundle bundle, String key) {
        CharSequence charSequence = bundle.getCharSequence(key);
        return charSequence == null ? null : charSequence.toString();
    }
}
