/*
 * Registration dialog that collects an email, a password and its repeat, validates them and posts
 * a registration request. The layout, title, _login, _password, _progress and _listener come from
 * AuthRegDialogFragment, which this class configures through getTitleResource and getViewResource.
 * onCreateDialog only adds the repeat field and smaller hints on top of that. On a 200 or 201
 * response the callback flips the sync timestamps, logs in through AuthData with the entered
 * credentials and notifies _listener.
 */
package com.mitavik.mobile.bcr.sync.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ServiceHelper;
import com.mitavik.mobile.bcr.sync.AuthData;
import com.mitavik.mobile.bcr.sync.SyncData;
import com.mitavik.mobile.bcr.sync.net.HttpEngine;
import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.utils.Proc;
import com.mitavik.mobile.bcr.utils.StringUtils;
import com.mitavik.mobile.bcr.utils.ViewUtils;

import java.net.HttpURLConnection;

public class RegDialogFragment extends AuthRegDialogFragment {
    protected EditText _repeatPassword;

    public static void showDialog(Activity activity, String tag) {
        DialogFragment dialog = newInstance();
        dialog.show(activity.getFragmentManager(), tag);
    }

    /**
     * Takes no arguments, because everything it needs is read from its own views.
     */
    private static RegDialogFragment newInstance() {
        return new RegDialogFragment();
    }

    @Override protected int getTitleResource() {
        return R.string.registration;
    }

    @Override protected int getViewResource() {
        return R.layout.dialog_registration;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Can only be looked up after super.onCreateDialog has inflated _view.
        _repeatPassword = (EditText)_view.findViewById(R.id.et_repeat_password);

        // Each hint is wrapped in small tags and parsed with Html.fromHtml so it renders in a
        // smaller font.
        _login.setHint(Html.fromHtml("<small>" + _login.getHint() + "</small>"));
        _password.setHint(Html.fromHtml("<small>" + _password.getHint() + "</small>"));
        _repeatPassword.setHint(Html.fromHtml("<small>" + _repeatPassword.getHint() + "</small>"));


        return dialog;
    }

    /**
     * Checks the email format first, then a password length of at least 8, then equality with the
     * repeat field. Without a _listener, a valid form still sends nothing.
     */
    @Override protected void doPositiveClick() {
        if (!StringUtils.isValidEmail(_login.getText())) {
            ServiceHelper.showToast(getActivity(), R.string.error_regex_email, Toast.LENGTH_LONG);
        } else if (_password.getText().length() < 8) {
            ServiceHelper.showToast(getActivity(), R.string.error_regex_password, Toast.LENGTH_LONG);
        } else if (!TextUtils.equals(_password.getText(), _repeatPassword.getText())) {
            ServiceHelper.showToast(getActivity(), R.string.error_repeat_password, Toast.LENGTH_LONG);
        } else {
            if (_listener != null) {
                reg();
            }
        }
    }

    private void reg() {
        if (HttpEngine.showToastNotNetwork(getActivity())) { return; }
        Proc<Integer> callback = new Proc<Integer>() {
            @Override public Void invoke(Integer code) {
                // Dismisses the progress only if it was actually created, and allows dismissal
                // even after the state has been saved.
                if ((_progress != null) && _progress.isCreated()) {
                    _progress.dismissAllowingStateLoss();
                }
                // codes of 1000 and above are shown as message resources directly
                int msg = code;
                switch (code) {
                    // Both 201 and 200 count as success: 201 shows the new-account message and 200
                    // the account-exists message, and both go on to log in.
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK: {
                        if (code == HttpURLConnection.HTTP_OK) {
                            msg = R.string.registration_account_exists;
                        } else {
                            msg = R.string.registration_success;
                        }
                        ViewUtils.hideKeyboard(_login);
                        // toggle timestamps so that the next sync starts over
                        SyncData syncData = SyncData.getInstance();
                        // Each timestamp flips: -1 becomes 0, and any other value, e.g. 12345 or
                        // 0, becomes -1.
                        if (syncData.getDataTs() == -1L) {
                            syncData.putDataTs(0L);
                        } else {
                            syncData.putDataTs(-1L);
                        }
                        if (syncData.getImageTs() == -1L) {
                            syncData.putImageTs(0L);
                        } else {
                            syncData.putImageTs(-1L);
                        }
                        AuthData auth = AuthData.getInstance();
                        // The credentials are read from the fields at the moment the response
                        // arrives.
                        auth.logIn(getActivity(), _login.getText().toString(), _password.getText().toString());
                        if (_listener != null) {
                            _listener.onOkDialog(RegDialogFragment.this);
                        }
                    }
                    break;
                    case HttpURLConnection.HTTP_CONFLICT: {
                        msg = R.string.registration_conflict;
                    }
                    break;
                    default:
                        // Unhandled HTTP statuses such as 500 map to the generic error, while
                        // values of 1000 and above are shown as they are.
                        if (code.intValue() < 1000) {
                            msg = R.string.some_error_has_occurred;
                        }
                }
                // The toast is skipped when the fragment is no longer attached to an activity.
                Activity activity = getActivity();
                if (activity != null) {
                    ServiceHelper.showToast(getActivity(), msg, Toast.LENGTH_LONG);
                }
                return null;
            }
        };
        // show progress
        _progress = ProgressDialogFragment.newInstance(getString(getTitleResource()));
        _progress.show(getActivity().getFragmentManager(), "Reg");
        // The repeat password is sent as well, even though it has already been checked for a match
        // locally.
        HttpEngine.reg(callback, _login.getText().toString(), _password.getText().toString(), _repeatPassword.getText().toString());
    }
}
