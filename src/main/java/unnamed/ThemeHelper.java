package unnamed;

import android.app.Activity;

import com.mitavik.mobile.bcr.R;

/**
 * The editor shows its Save/Done buttons in the platform action bar, so it takes the theme with
 * one (the card list's).
 */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static void apply(Activity activity) {
        activity.setTheme(R.style.CardListTheme);
    }
}
