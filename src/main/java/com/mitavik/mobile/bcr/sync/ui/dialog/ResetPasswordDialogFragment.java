/*
 * Dialog that asks for an email address and requests a password reset for it. The title, layout
 * and email are passed as arguments, and the parent EditTextDialogFragment builds the dialog and
 * supplies _editText and _listener. This class prefills the field, validates the address in
 * doPositiveClick and then runs resetPassword. The response callback dismisses the progress, turns
 * the status code into a toast message and, on 200, hands the entered email back to _listener.
 */
package com.mitavik.mobile.bcr.sync.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ServiceHelper;
import com.mitavik.mobile.bcr.accounts.AccountUtils;
import com.mitavik.mobile.bcr.sync.net.HttpEngine;
import com.mitavik.mobile.bcr.ui.dialog.EditTextDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.utils.ProcTwo;
import com.mitavik.mobile.bcr.utils.StringUtils;
import com.mitavik.mobile.bcr.utils.ViewUtils;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordDialogFragment extends EditTextDialogFragment {
    /**
     * Created anew for each request and dismissed by that request's callback.
     */
    private ProgressDialogFragment _progress;

    /**
     * Public so that callers can build the fragment and show it under a tag of their own choosing.
     */
    public static ResetPasswordDialogFragment newInstance(String email) {
        ResetPasswordDialogFragment f = new ResetPasswordDialogFragment();
        Bundle args = new Bundle();

        args.putInt("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE", R.string.reset_password);
        args.putInt("com.mitavik.mobile.bcr.KEY_EDIT_TEXT_VIEW_ID", R.layout.dialog_reset_password);
        args.putString("com.mitavik.mobile.bcr.KEY_EMAIL", email);

        f.setArguments(args);
        return f;
    }

    /**
     * Always shows the dialog under the tag "DIALOG_RESET_PASSWORD".
     */
    public static void showDialog(Activity activity, String email) {
        DialogFragment dialog = newInstance(email);
        dialog.show(activity.getFragmentManager(), "DIALOG_RESET_PASSWORD");
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // super.onCreateDialog has to run first so that _editText exists.
        _editText.setText(getArguments().getString("com.mitavik.mobile.bcr.KEY_EMAIL"));
        // A null or empty email argument falls back to the Google account email returned by
        // AccountUtils.
        if (TextUtils.isEmpty(_editText.getText())) {
            String email = AccountUtils.getGoolgeAccountEmail(getActivity());
            _editText.setText(email);
        }

        return dialog;
    }

    /**
     * Only the email format is checked here; with no _listener, a valid address still sends
     * nothing.
     */
    @Override protected void doPositiveClick() {
        if (!StringUtils.isValidEmail(_editText.getText())) {
            ServiceHelper.showToast(getActivity(), R.string.error_regex_email, Toast.LENGTH_LONG);
        } else {
            if (_listener != null) {
                resetPassword();
            }
        }
    }

    private void resetPassword() {
        // Returns before any progress dialog is shown when this reports true.
        if (HttpEngine.showToastNotNetwork(getActivity())) { return; }
        ProcTwo<Integer, String> callback = new ProcTwo<Integer, String>() {
            @Override public void invoke(Integer code, String xml) {
                // Guards against dismissing a progress fragment that was never created, and
                // tolerates a response that arrives after the state has been saved.
                if ((_progress != null) && _progress.isCreated()) {
                    _progress.dismissAllowingStateLoss();
                }
                // codes of 1000 and above are shown as message resources directly
                int msg = code;
                switch (code) {
                    // On 200, onOkDialog receives the email as it stands in the field, which may
                    // differ from the one passed in.
                    case HttpURLConnection.HTTP_OK: {
                        msg = R.string.reset_password_success;
                        ViewUtils.hideKeyboard(_editText);
                        if (_listener != null) {
                            _listener.onOkDialog(ResetPasswordDialogFragment.this, _editText.getText().toString());
                        }
                    }
                    break;
                    case HttpURLConnection.HTTP_CONFLICT: {
                        msg = R.string.error_invalid_pin;
                    }
                    break;
                    // For a 404, a JSON Description equal to "Invalid Pin" in any case gives the
                    // invalid-PIN message, other JSON keeps account-not-found, and a body that is
                    // not JSON gives the generic error.
                    case HttpURLConnection.HTTP_NOT_FOUND: {
                        msg = R.string.error_account_not_found;
                        try {
                            JSONObject jsonObj = new JSONObject(xml);
                            if (jsonObj.has("Description")) {
                                String description = jsonObj.optString("Description");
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
                        // Unhandled HTTP statuses such as 503 show the generic error, while codes
                        // from 1000 up are shown directly.
                        if (code.intValue() < 1000) {
                            msg = R.string.some_error_has_occurred;
                        }
                }
                // A response arriving after the fragment has detached shows no toast.
                Activity activity = getActivity();
                if (activity != null) {
                    ServiceHelper.showToast(getActivity(), msg, Toast.LENGTH_LONG);
                }
            }
        };
        // show progress
        _progress = ProgressDialogFragment.newInstance(getString(R.string.reset_password_progress));
        _progress.show(getActivity().getFragmentManager(), "ResetPassword");
        // post request
        HttpEngine.resetPassword(callback, _editText.getText().toString());
    }
}
