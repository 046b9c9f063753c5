/*
 * Shows the about menu as a list backed by AboutListAdapter and turns row taps into actions:
 * opening the store, the rating dialog, the FAQ, sharing, social pages and the about screen.
 * onAttach builds the adapter and keeps the activity, and onViewCreated binds the adapter and the
 * listener. Taps are forwarded to AboutListListener by row position rather than by adapter item.
 * The listener's switch must follow the adapter's row order, including the purchase row that only
 * the non-full version shows.
 */
package com.mitavik.mobile.bcr.preferences;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.mitavik.mobile.bcr.BCRApplication;
import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.ui.activity.AboutActivity;
import com.mitavik.mobile.bcr.utils.UriUtils;

public class AboutListMenuFragment extends ListMenuFragment<Integer> implements AdapterView.OnItemLongClickListener {
    private AboutListAdapter _adapter;
    /**
     * Set in onAttach and used by the link handlers to open URIs.
     */
    private Activity _activity;
    private HorizontalScrollView _appScroll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.v("AboutListMenuFragment", "onCreate()");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.v("AboutListMenuFragment", "onAttach()");
        super.onAttach(activity);
        _activity = activity;
        // Created here, before any view exists, so setupViews can bind it once the list view is
        // ready.
        _adapter = new AboutListAdapter(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v("AboutListMenuFragment", "onCreateView()");
        return inflater.inflate(R.layout.about_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.v("AboutListMenuFragment", "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        getListView().setOnItemLongClickListener(this);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Passes the raw position instead of the adapter's Item, which is why this fragment's type
        // parameter is Integer; the base class's item lookup is bypassed.
        notifyListItemSelected(position);
    }

    private void setupViews() {
        setListener(new AboutListListener());
        setListAdapter(_adapter);
        _appScroll = (HorizontalScrollView) getView().findViewById(R.id.app_scroll);
        // The horizontal app strip is hidden when its layout gives it no children, so it leaves no
        // empty space.
        if (_appScroll.getChildCount() == 0) {
            _appScroll.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The helper shown here always returns false, so the long press is reported as not
        // handled.
        return SerialNumberHelper.showSerialNumberActivity(position, getActivity());
    }

    public class AboutListListener implements OnListItemSelectedListener<Integer> {
        @Override
        public void onListItemSelected(Integer position) {
            boolean isFullVersion = BCRApplication.app().isFullVersion();
            // the full version has no "buy" item, so positions are shifted by one
            final int itemNumberShiftDueCutItemOnFullVersion = 1;
            // Example: in the full version the first row, position 0, becomes case 1 and opens the
            // rate dialog. In the other edition position 0 stays case 0, the buy link. Values
            // above 6 match no case and do nothing.
            switch (isFullVersion ? position + itemNumberShiftDueCutItemOnFullVersion : position) {
                case 0:
                    // The purchase row opens the market link taken from resources.
                    final String marketLink = AboutListMenuFragment.this.getString(R.string.market_link);
                    final Uri uri = Uri.parse(marketLink);
                    UriUtils.openUri(AboutListMenuFragment.this.getActivity(), uri);
                    break;
                case 1:
                    // A new dialog is shown for each tap; it wires its own two buttons and
                    // dismisses itself after either is pressed.
                    RateFragment dialogFragment = new RateFragment();
                    dialogFragment.show(AboutListMenuFragment.this.getFragmentManager(), "DIALOG_RATE");
                    break;
                case 2:
                    handleFaqClick();
                    break;
                case 3:
                    handleTellAFriendClick();
                    break;
                case 4:
                    handleFollowFacebookClick();
                    break;
                case 5:
                    handleFollowTwitterClick();
                    break;
                case 6:
                    // Opens AboutActivity from the hosting activity.
                    Intent aboutIntent = new Intent(AboutListMenuFragment.this.getActivity(), AboutActivity.class);
                    AboutListMenuFragment.this.startActivity(aboutIntent);
                    break;
            }
        }

        private void handleFollowTwitterClick() {
            UriUtils.openUri(_activity, Uri.parse(getString(R.string.about_follow_twitter_link)));
        }

        private void handleFollowFacebookClick() {
            UriUtils.openUri(_activity, Uri.parse(getString(R.string.about_follow_facebook_link)));
        }

        private void handleFaqClick() {
            UriUtils.openUri(_activity, Uri.parse(getString(R.string.faq_link)));
        }

        private void handleTellAFriendClick() {
            // Builds a plain-text send intent with its subject and body from resources. It is
            // offered through a chooser titled with the about_tell label, so the user picks the
            // sharing app each time.
            final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_text));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text_body));
            AboutListMenuFragment.this.startActivity(Intent.createChooser(sharingIntent, getString(R.string.about_tell)));
        }
    }
}
