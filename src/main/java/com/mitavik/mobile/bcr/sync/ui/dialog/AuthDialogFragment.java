/*
 * Runs a login dialog that prefills the email and password, checks them locally and sends them to
 * the server through HttpEngine.logIn. It builds on AuthRegDialogFragment, which creates the
 * dialog and calls doPositiveClick when OK is pressed. A progress dialog stays up during the
 * request and is dismissed in the callback, which maps the status code to a toast. On success the
 * callback also stores the credentials in AuthData and notifies the host listener. A link closes
 * this dialog and opens the password reset dialog.
 */
package com.mitavik.mobile.bcr.sync.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ServiceHelper;
import com.mitavik.mobile.bcr.accounts.AccountUtils;
import com.mitavik.mobile.bcr.sync.AuthData;
import com.mitavik.mobile.bcr.sync.net.HttpEngine;
import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.utils.Proc;
import com.mitavik.mobile.bcr.utils.StringUtils;
import com.mitavik.mobile.bcr.utils.ViewUtils;

import java.net.HttpURLConnection;

/**
 * A simple {@link DialogFragment} subclass.
 * 
 */
public class AuthDialogFragment extends AuthRegDialogFragment
{
	protected TextView _resetPassword;

	/**
	 * @param aEmail email of account. If null then default will be used.
	 * @param aPassword account password.
	 * @param aAutoLogin state whether dialog should be shown and in the same time log in.
	 */
	private static AuthDialogFragment newInstance(String aEmail, String aPassword, boolean aAutoLogin)
	{
		// The values travel in the fragment's arguments Bundle so they survive fragment
		// recreation. The email may be null, and onCreateDialog then falls back to the device
		// account email.
		AuthDialogFragment fragment = new AuthDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("com.mitavik.mobile.bcr.KEY_DIALOG_TITLE", R.string.log_in);
		arguments.putString("com.mitavik.mobile.bcr.KEY_EMAIL", aEmail);
		arguments.putString("com.mitavik.mobile.bcr.KEY_PASSWORD", aPassword);
		arguments.putBoolean("com.mitavik.mobile.bcr.KEY_AUTO_LOGIN", aAutoLogin);
		arguments.putInt("com.mitavik.mobile.bcr.KEY_EDIT_TEXT_VIEW_ID", R.layout.dialog_auth);
		fragment.setArguments(arguments);
		return fragment;
	}

	public static void showDialog(Activity aActivity, String aTag, String aEmail, String aPassword, boolean aAutoLogin)
	{
		DialogFragment dialogFragment = newInstance(aEmail, aPassword, aAutoLogin);
		dialogFragment.show(aActivity.getFragmentManager(), aTag);
	}

	@Override
	protected int getTitleResource()
	{
		return R.string.log_in;
	}

	@Override
	protected int getViewResource()
	{
		return R.layout.dialog_auth;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Closes this dialog and opens the reset dialog prefilled with whatever is typed in the
		// login field.
		_resetPassword = (TextView)_view.findViewById(R.id.tv_reset_password);

		_resetPassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				ResetPasswordDialogFragment.showDialog(getActivity(), _login.getText().toString());
			}
		});

		_login.setHint(Html.fromHtml("<small>" + _login.getHint() + "</small>"));
		_password.setHint(Html.fromHtml("<small>" + _password.getHint() + "</small>"));

		String email = getArguments().getString("com.mitavik.mobile.bcr.KEY_EMAIL");
		String password = getArguments().getString("com.mitavik.mobile.bcr.KEY_PASSWORD");
		boolean autoLogin = getArguments().getBoolean("com.mitavik.mobile.bcr.KEY_AUTO_LOGIN", false);

		// An empty or missing email argument falls back to the address from
		// AccountUtils.getGoolgeAccountEmail.
		if (!TextUtils.isEmpty(email))
		{
			_login.setText(email);
		}
		else
		{
			String accountEmail = AccountUtils.getGoolgeAccountEmail(getActivity());
			_login.setText(accountEmail);
		}
		_login.setSelectAllOnFocus(true);
		if (!TextUtils.isEmpty(password))
		{
			_password.setText(password);
		}

		if (autoLogin)
		{
			// The flag is cleared in the stored arguments before logging in, so a recreated dialog
			// does not send the request again.
			getArguments().putBoolean("com.mitavik.mobile.bcr.KEY_AUTO_LOGIN", false);
			doPositiveClick();
		}

		return dialog;
	}

	@Override
	protected void doPositiveClick()
	{
		// The checks run in order and stop at the first failure, and the password needs at least 8
		// characters. The request is skipped when no listener is attached.
		if (!StringUtils.isValidEmail(_login.getText()))
		{
			ServiceHelper.showToast(getActivity(), R.string.error_regex_email, Toast.LENGTH_LONG);
		}
		else if (_password.getText().length() < 8)
		{
			ServiceHelper.showToast(getActivity(), R.string.error_regex_password, Toast.LENGTH_LONG);
		}
		else if (_listener != null)
		{
			logIn();
		}
	}

	private void logIn()
	{
		// Continues only when HttpEngine.showToastNotNetwork returns false.
		if (!HttpEngine.showToastNotNetwork(getActivity()))
		{
			Proc<Integer> callback = new Proc<Integer>()
			{
				@Override
				public Void invoke(Integer aValue)
				{
					// Safe stop progress dialog.
					if (_progress != null && _progress.isCreated())
					{
						_progress.dismissAllowingStateLoss();
					}
					int responseMessage = 0;
					// A 200 logs in and notifies the listener, and a 404 means bad credentials.
					// Other values below 1000 get a generic message, while values of 1000 or more
					// go to showToast as a string resource id.
					switch (aValue)
					{
						case HttpURLConnection.HTTP_OK:
							responseMessage = R.string.success_log_in;
							ViewUtils.hideKeyboard(_login);
							AuthData.getInstance().logIn(getActivity(), _login.getText().toString(), _password.getText().toString());
							if (_listener != null)
							{
								_listener.onOkDialog(AuthDialogFragment.this);
							}
							break;
						case HttpURLConnection.HTTP_NOT_FOUND:
							responseMessage = R.string.invalid_credentials;
							break;
						default:
							responseMessage = aValue < 1000 ? R.string.some_error_has_occurred : aValue;
					}
					
					Activity activity = getActivity();
					// The callback can arrive after the fragment has left its activity, and the
					// toast is skipped in that case.
					if (null != activity)
					{
						ServiceHelper.showToast(getActivity(), responseMessage, Toast.LENGTH_LONG);						
					}
					return null;
				}
			};

			// The progress dialog is shown before the request starts so that the callback has
			// something to dismiss.
			_progress = ProgressDialogFragment.newInstance(getString(R.string.log_in));
			_progress.show(getActivity().getFragmentManager(), "LogIn");
			HttpEngine.logIn(callback, _login.getText().toString(), _password.getText().toString());
		}
	}
}
