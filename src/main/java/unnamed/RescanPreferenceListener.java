/*
 * On a click of the rescan preference, starts a rescan from the current rescan state when
 * migration rescan data exists. Otherwise it shows a long toast saying there are no cards to
 * rescan.
 */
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

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    Boolean migrationExist = (Boolean) activity.getFrom3To4MigrationRescanEmptyFields()
        .migrationRescanExists();
    if (migrationExist) {
      // The state is mapped through its running property and observed on the main scheduler, so
      // RescanStartConsumer runs on the main thread. Errors go to RescanErrorConsumer.
      RescanStates.current()
          .map(new PropertyFunctionAdapter(IsRunningProperty.INSTANCE))
          .observeOn(activity.getSchedulerProvider().main())
          .subscribe(new RescanStartConsumer<>(this), RescanErrorConsumer.INSTANCE);
    } else {
      Toast.makeText(activity, R.string.rescan_no_cards_to_rescan, Toast.LENGTH_LONG).show();
    }
    // Returning true marks the click as handled in both cases.
    return true;
  }
}
