package unnamed;

import android.content.Context;

/**
 * Whether the editor was reached for a group from a home-screen shortcut. This build makes no
 * shortcuts, so no group is one.
 */
public final class ShortcutHelper {
    private ShortcutHelper() {
    }

    public static boolean isShortcut(Context context, String groupName) {
        return false;
    }
}
