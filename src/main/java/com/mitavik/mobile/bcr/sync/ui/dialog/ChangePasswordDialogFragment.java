/*
 * Shows a dialog that cannot be cancelled, where the user types a new password twice and then
 * sends it to the server together with a PIN and an email taken from the fragment arguments.
 * newInstance packs the title, PIN and email into arguments, and onCreateDialog reads them back
 * and wires the views. The positive button runs doPositiveClick, which validates the input locally
 * and then calls changePassword. That method shows a progress fragment and posts the request; the
 * callback dismisses the progress, maps the status code to a toast message and notifies _listener
 * on success.
 */
package com.mitavik.mobile.bcr.sync.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ServiceHelper;
import com.mitavik.mobile.bcr.sync.net.HttpEngine;
import com.mitavik.mobile.bcr.ui.dialog.EditTextDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.utils.ProcTwo;
import com.mitavik.mobile.bcr.utils.ViewUtils;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordDialogFragment extends EditTextDialogFragment {
    /**
     * Holds the new password, and its text is what onOkDialog receives on success.
     */
    protected EditText _password;
    protected EditText _repeatPassword;

    /**
     * _passwordPin and _email are filled from the arguments in onCreateDialog and are only used
     * when sending the request, so they stay null until the dialog has been created.
     */
    private String _passwordPin;
    private String _email;
    /**
     * Replaced on every request, and the callback dismisses whichever instance is current.
     */
    private ProgressDialogFragment _progress;

    /**
     * The tag is handed to the FragmentManager so the dialog can be looked up by it later.
     */
    public static void showDialog(Activity activity, String tag, String passwordPin, String email) {
        DialogFragment dialog = newInstance(passwordPin, email);
        dialog.show(activity.getFragmentManager(), tag);
    }

    private static ChangePasswordDialogFragment newInstance(String passwordPin, String email) {
        ChangePasswordDialogFragment f = new ChangePasswordDialogFragment();
        Bundle args = new Bundle();

        // Arguments survive fragment recreation, so the PIN and email are read back from here
        // rather than kept only in fields.
        args.putInt("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE", R.string.reset_password);
        args.putString("com.mitavik.mobile.bcr.KEY_PASSWORD_PIN", passwordPin);
        args.putString("com.mitavik.mobile.bcr.KEY_EMAIL", email);
        args.putInt("com.mitavik.mobile.bcr.KEY_EDIT_TEXT_VIEW_ID", R.layout.fragment_edit_dialog);

        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflates its own layout instead of calling super, so _view, _password and
        // _repeatPassword are set here and must exist before doPositiveClick runs.
        _view = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_password, null);

        _passwordPin = getArguments().getString("com.mitavik.mobile.bcr.KEY_PASSWORD_PIN");
        _email = getArguments().getString("com.mitavik.mobile.bcr.KEY_EMAIL");

        _password = (EditText)_view.findViewById(R.id.et_password);
        _repeatPassword = (EditText)_view.findViewById(R.id.et_repeat_password);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.reset_password)
            .setView(_view)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    // Forces the keyboard closed before the built-in negative-button handling
                    // dismisses the dialog.
                    ViewUtils.hideKeyboardForce(_password);
                    if (_listener != null) {
                        _listener.onCancelDialog(ChangePasswordDialogFragment.this);
                    }
                }
            })
            .create();

        // Replacing the positive button's click listener after the dialog is shown stops
        // AlertDialog from dismissing on its own, so a failed validation leaves the dialog open
        // and only shows a toast.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface d) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        doPositiveClick();
                    }
                });

            }
        });
        // Together with setCancelable(false), this leaves the two buttons as the only way to close
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);

        // Opens the soft keyboard whenever either password field gains focus.
        _password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ViewUtils.showKeyboard(v);
                }
            }
        });
        _repeatPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ViewUtils.showKeyboard(v);
                }
            }
        });

        return dialog;
    }

    /**
     * Checks run in order and the first failure wins: first field at least 8 characters, then the
     * second, then equality. For example, "abcdefgh" and "abcdefg" fails the second length check,
     * not the match check. If every check passes but _listener is null, only the keyboard is
     * hidden and nothing is sent.
     */
    @Override protected void doPositiveClick() {
        if (_password.getText().length() < 8) {
            ServiceHelper.showToast(getActivity(), R.string.error_regex_password, Toast.LENGTH_LONG);
        } else if (_repeatPassword.getText().length() < 8) {
            ServiceHelper.showToast(getActivity(), R.string.error_regex_password, Toast.LENGTH_LONG);
        } else if (!TextUtils.equals(_password.getText(), _repeatPassword.getText())) {
            ServiceHelper.showToast(getActivity(), R.string.error_repeat_password, Toast.LENGTH_LONG);
        } else {
            ViewUtils.hideKeyboard(_password);
            if (_listener != null) {
                changePassword();
            }
        }
    }

    private void changePassword() {
        // When this reports true, the method returns before any progress dialog is created, so
        // nothing is shown or sent.
        if (HttpEngine.showToastNotNetwork(getActivity())) { return; }
        ProcTwo<Integer, String> callback = new ProcTwo<Integer, String>() {
            @Override public void invoke(Integer code, String xml) {
                // isCreated avoids dismissing a progress fragment that never got created, and
                // dismissAllowingStateLoss lets a late response close it after the state has been
                // saved.
                if ((_progress != null) && _progress.isCreated()) {
                    _progress.dismissAllowingStateLoss();
                }
                // codes of 1000 and above are shown as message resources directly
                int msg = code;
                switch (code) {
                    // On success the new password text goes to the listener and the toast shows
                    // the success string.
                    case HttpURLConnection.HTTP_OK: {
                        msg = R.string.change_password_success;
                        ViewUtils.hideKeyboard(_password);
                        if (_listener != null) {
                            _listener.onOkDialog(ChangePasswordDialogFragment.this, _password.getText().toString());
                        }
                    }
                    break;
                    case HttpURLConnection.HTTP_CONFLICT: {
                        msg = R.string.error_invalid_pin;
                    }
                    break;
                    // For a 404, a JSON body whose Description equals "Invalid Pin" in any case,
                    // e.g. {"Description":"invalid pin"}, shows the invalid-PIN message; {} keeps
                    // account-not-found; a body that is not JSON gives the generic error.
                    case HttpURLConnection.HTTP_NOT_FOUND: {
                        msg = R.string.error_account_not_found;
                        try {
                            JSONObject jsonObj = new JSONObject(xml);
                            if (jsonObj.has("Description")) {
                                String description = jsonObj.optString("Description");
                                // Both sides are upper-cased with Locale.ROOT so the comparison
                                // does not depend on the device language.
                                if (!TextUtils.isEmpty(description) && TextUtils.equals(description.toUpperCase(Locale.ROOT), "Invalid Pin".toUpperCase(Locale.ROOT))) {
                                    msg = R.string.error_invalid_pin;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg = R.string.some_error_has_occurred;
                        }
                    }
                    break;
                    default:
                        // Unlisted HTTP statuses such as 500 become the generic error, while
                        // values from 1000 up are kept unchanged.
                        if (code.intValue() < 1000) {
                            msg = R.string.some_error_has_occurred;
                        }
                }
                // The response may arrive after the fragment has left its activity, in which case
                // the toast is skipped.
                Activity activity = getActivity();
                if (activity != null) {
                    ServiceHelper.showToast(getActivity(), msg, Toast.LENGTH_LONG);
                }
            }
        };
        // show progress
        _progress = ProgressDialogFragment.newInstance(getString(R.string.change_password_progress));
        _progress.show(getActivity().getFragmentManager(), "ChangePassword");
        // post request
        HttpEngine.changePassword(callback, _email, _passwordPin, _password.getText().toString());
    }
}
