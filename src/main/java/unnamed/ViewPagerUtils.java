package unnamed;

import android.support.v4.view.ViewPager;

/**
 * Helpers for the card screen's pagers.
 */
public final class ViewPagerUtils {

    private ViewPagerUtils() {
    }

    /**
     * Has the pager ask its adapter for its pages again (after they changed while the screen was
     * away).
     */
    public static void refresh(ViewPager pager) {
        if (pager != null && pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }
}
