package unnamed;

import android.preference.Preference;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.view.activity.settings.SettingsActivity;

public final class RescanPreferenceListener implements Preference.OnPreferenceClickListener {

  public final SettingsActivity activity;

  public RescanPreferenceListener(SettingsActivity activity) {
    this.activity = activity;
  }

  /**
   * Without migration data to rescan a toast is shown. This always returns true, so the click
   * counts as handled.
   */
  @Override
  public final boolean onPreferenceClick(Preference preference) {
    // Only the 3-to-4 migration leaves cards to rescan, and the rescan runs with it (both out of
    // the build), so here the item can only tell that nothing waits for a rescan.
    if (!activity.from3To4MigrationRescanEmptyFields.migrationRescanExists()) {
      Toast.makeText(activity, R.string.rescan_no_cards_to_rescan, Toast.LENGTH_LONG).show();
    }
    return true;
  }
}
