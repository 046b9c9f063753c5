/*
 * Handles a tap on a row of the account dialog. The account at the tapped position is selected
 * only if AccountPreference.shouldSelect allows it. The dialog is then closed after the preference
 * gets the same callback a positive button press would give.
 */
package unnamed;

import android.content.DialogInterface;

import com.mitavik.mobile.bcr.ui.widget.AccountPreference;

public class AccountSelectionListener implements DialogInterface.OnClickListener {

  public final AccountPreference preference;

  public AccountSelectionListener(AccountPreference preference) {
    this.preference = preference;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    AccountItem account = preference.adapter.getItem(which);
    if (AccountPreference.shouldSelect(preference, account)) {
      preference.selectAccount(account);
    }
    preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    dialog.dismiss();
  }
}
