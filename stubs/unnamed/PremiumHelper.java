/*
 * Stand-in for the premium offer (the maker's in-app purchase screen, not served). It only logs
 * that the offer would be shown.
 * Callers: unnamed.EditContactActivity.
 */
package unnamed;

import com.mitavik.mobile.bcr.log.Logger;

public final class PremiumHelper {
    private PremiumHelper() {
    }

    public static void showPremiumOffer() {
        Logger.debug("PremiumHelper", "premium offer");
    }
}
