/*
 * Shows the accounts from AccountAdapter in an AlertDialog with an extra view holding a checkbox,
 * and reports the tapped account to the hosting activity. The activity becomes the listener when
 * the fragment attaches and is dropped on detach. A tap passes the fragment's tag, the row
 * position, the adapter item at that position and the checkbox state.
 */
package com.mitavik.mobile.bcr.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.accounts.AccountAdapter;
import com.mitavik.mobile.bcr.accounts.AccountData;

/**
 * Dialog used for choosing an account.
 */
public class AccountChoiceDialogFragment extends DialogFragment {

  public interface AccountChoiceDialogFragmentListener {
    void onAccountDialogItemSelected(final String tag, final int position, final AccountData account, final boolean doAlways);
  }

  private AccountChoiceDialogFragmentListener _listener;

  public static AccountChoiceDialogFragment newInstance() {
    final AccountChoiceDialogFragment fragment = new AccountChoiceDialogFragment();
    return fragment;
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    // The host activity must implement the listener interface, or this cast throws
    // ClassCastException during attach.
    _listener = (AccountChoiceDialogFragmentListener) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    _listener = null;
  }

  /**
   * Creating account choice dialog
   */
  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final Context context = getActivity();
    final AccountAdapter adapter = new AccountAdapter(context);

    final DialogInterface.OnClickListener onItemClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int position) {
        // The checkbox is looked up on each tap, so its state at the moment of the tap is what
        // gets reported.
        final CheckBox check = (CheckBox) ((Dialog) dialog).findViewById(R.id.check);

        // After detach the listener is null, so taps then produce no callback.
        if (_listener != null) {
          _listener.onAccountDialogItemSelected(getTag(), position, adapter.getItem(position), check.isChecked());
        }
      }
    };

    // Cancel has a null listener, so it only closes the dialog without notifying the host.
    return new AlertDialog.Builder(context)
        .setTitle(R.string.title_choose_account)
        .setAdapter(adapter, onItemClickListener)
        .setNegativeButton(R.string.button_cancel, null)
        .setView(LayoutInflater.from(context).inflate(R.layout.fragment_account_choice, null, false))
        .create();

  }
}
