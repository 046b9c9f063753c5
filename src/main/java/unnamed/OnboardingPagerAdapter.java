/*
 * Keeps its own copy of the page list and changes it only when the incoming list differs. The
 * FragmentStatePagerAdapter base then calls getCount and getItem to build one fragment per
 * position.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The onboarding pager's pages, one OnboardingPageFragment each. setPages replaces the list
 * whenever a new view state arrives.
 */
public final class OnboardingPagerAdapter extends FragmentStatePagerAdapter {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    private List<OnboardingPage> pages = new ArrayList<>();

    public OnboardingPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setPages(List<OnboardingPage> pages) {
        // Each view state carries the whole list, so an equal list is ignored and a repeated state
        // does not rebuild the pages.
        if (!this.pages.equals(pages)) {
            // Copied, so later changes to the caller's list cannot alter the pages behind the
            // pager.
            this.pages = new ArrayList<>(pages);
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return OnboardingPageFragment.newInstance(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
