/*
 * newInstance stores the page in the fragment's arguments, and onCreateView reads it back to fill
 * the layout. A button whose text resource in the page is 0 stays hidden and gets no click
 * listener. Clicks on the other buttons are cast to Listener on the hosting activity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.utils.ViewUtils;

/**
 * One onboarding page: its title, its text and up to two buttons, whose clicks go to the hosting
 * activity (a Listener).
 */
public final class OnboardingPageFragment extends Fragment {
    private static final String ARG_PAGE = "page";

    public interface Listener {
        void onPrimaryAction();

        void onSecondaryAction();
    }

    public static OnboardingPageFragment newInstance(OnboardingPage page) {
        OnboardingPageFragment fragment = new OnboardingPageFragment();
        Bundle arguments = new Bundle();
        // OnboardingPage is an enum and so Serializable; kept in the arguments, it survives the
        // fragment being recreated.
        arguments.putSerializable(ARG_PAGE, page);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OnboardingPage page = (OnboardingPage) getArguments().getSerializable(ARG_PAGE);
        View view = inflater.inflate(R.layout.fragment_onboarding_page, container, false);
        ((TextView) view.findViewById(R.id.titleView)).setText(page.title);
        ((TextView) view.findViewById(R.id.textView)).setText(page.text);
        Button primaryButton = view.findViewById(R.id.primaryButton);
        // For ANALYTICS both texts are 0, so both buttons are hidden there and that page is
        // answered with the screen's own buttons.
        ViewUtils.setVisible(primaryButton, page.primaryButton != 0);
        if (page.primaryButton != 0) {
            primaryButton.setText(page.primaryButton);
            // The activity is looked up at click time, so after recreation the current activity
            // gets the click; a host that is not a Listener throws ClassCastException.
            primaryButton.setOnClickListener(v -> ((Listener) getActivity()).onPrimaryAction());
        }
        Button secondaryButton = view.findViewById(R.id.secondaryButton);
        ViewUtils.setVisible(secondaryButton, page.secondaryButton != 0);
        if (page.secondaryButton != 0) {
            secondaryButton.setText(page.secondaryButton);
            secondaryButton.setOnClickListener(v -> ((Listener) getActivity()).onSecondaryAction());
        }
        return view;
    }
}
