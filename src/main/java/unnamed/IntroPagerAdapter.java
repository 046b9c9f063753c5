/*
 * Pages the intro as count fragments, each built fresh with arguments holding its position and
 * whether to show the trial-started text. The page fragment looks up its title and text by
 * position in two string arrays, so count must not exceed either array's length. Only the last
 * page swaps its text for R.string.intro_trial_started, and only once the trial has started.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;

/**
 * The intro's pages, a title and a text each (R.array.intro_titles, intro_texts by position). The
 * last page offers the free trial, or says it has started.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {
    private final int count;
    private final boolean isFreeTrialStarted;

    public IntroPagerAdapter(FragmentManager fragmentManager, int count, boolean isFreeTrialStarted) {
        super(fragmentManager);
        this.count = count;
        this.isFreeTrialStarted = isFreeTrialStarted;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();
        // The state travels in arguments rather than fields because the FragmentManager can
        // recreate the fragment from its arguments through the no-argument constructor.
        arguments.putInt(PageFragment.POSITION, position);
        // With count 4 and the trial started, only position 3 gets true; positions 0 to 2 always
        // show their array text.
        arguments.putBoolean(PageFragment.TRIAL_STARTED, position == count - 1 && isFreeTrialStarted);
        PageFragment page = new PageFragment();
        page.setArguments(arguments);
        return page;
    }

    public static class PageFragment extends Fragment {
        static final String POSITION = "POSITION";
        static final String TRIAL_STARTED = "TRIAL_STARTED";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.intro_page, container, false);
            int position = getArguments().getInt(POSITION);
            String[] titles = getResources().getStringArray(R.array.intro_titles);
            String[] texts = getResources().getStringArray(R.array.intro_texts);
            ((TextView) view.findViewById(R.id.introTitle)).setText(titles[position]);
            ((TextView) view.findViewById(R.id.introText)).setText(getArguments().getBoolean(TRIAL_STARTED)
                    ? getString(R.string.intro_trial_started) : texts[position]);
            return view;
        }
    }
}
