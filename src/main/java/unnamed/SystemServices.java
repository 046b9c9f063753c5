/*
 * Returns getSystemService cast to the caller's type; a wrong type fails at the caller's
 * assignment, and null passes through.
 */
package unnamed;

import android.content.Context;

public class SystemServices {
    @SuppressWarnings("unchecked")
    public static <S> S getSystemServiceTyped(Context context, String name) {
        return (S) context.getSystemService(name);
    }
}
