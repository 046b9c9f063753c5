/*
 * Serves as the shared base for login-style dialogs. It inflates the subclass's layout, prefills
 * the login field with the device account email and builds a non-cancelable AlertDialog with OK
 * and Cancel. OK hides the keyboard and calls the subclass's doPositiveClick, while Cancel and
 * onCancel notify the host activity's listener. The listener is held only between onAttach and
 * onDetach.
 */
package com.mitavik.mobile.bcr.sync.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.accounts.AccountUtils;
import com.mitavik.mobile.bcr.ui.dialog.ProgressDialogFragment;
import com.mitavik.mobile.bcr.ui.dialog.listener.OnConfirmDialogListener;
import com.mitavik.mobile.bcr.utils.ViewUtils;

/**
 * A simple {@link DialogFragment} subclass.
 * 
 */
public abstract class AuthRegDialogFragment extends DialogFragment
{
	protected OnConfirmDialogListener _listener;
	protected EditText _password;
	protected EditText _login;
	protected View _view;
	protected ProgressDialogFragment _progress;

	public AuthRegDialogFragment()
	{}

	@Override
	public void onAttach(Activity aActivity)
	{
		super.onAttach(aActivity);
		// The host activity must implement OnConfirmDialogListener, or this cast throws
		// ClassCastException.
		_listener = (OnConfirmDialogListener)aActivity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		_listener = null;
	}

	protected abstract int getTitleResource();

	protected abstract int getViewResource();

	protected abstract void doPositiveClick();

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		_view = getActivity().getLayoutInflater().inflate(getViewResource(), null);
		_password = (EditText)_view.findViewById(R.id.et_password);
		_login = (EditText)_view.findViewById(R.id.et_login);
		final String accountEmail = AccountUtils.getGoolgeAccountEmail(getActivity());
		_login.setText(accountEmail);
		_login.setSelectAllOnFocus(true);

		// The positive button gets no listener here. Its handler is attached in onShow so that a
		// click does not dismiss the dialog, and a failed check keeps it open.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getTitleResource()).setView(_view).setCancelable(false).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface aDialog, int whichButton)
			{
				if (_listener != null)
				{
					_listener.onCancelDialog(AuthRegDialogFragment.this);
				}
			}
		}).create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface d)
			{
				// getButton returns the button only after the dialog is shown, which is why this
				// runs in the show listener.
				Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ViewUtils.hideKeyboard(_login);
						doPositiveClick();
					}
				});
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		// Focusing either field brings up the soft keyboard.
		_login.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					ViewUtils.showKeyboard(v);
				}
			}
		});

		_password.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					ViewUtils.showKeyboard(v);
				}
			}
		});
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		// Cancellation is reported to the listener only while the fragment is attached.
		if (_listener != null)
		{
			_listener.onCancelDialog(AuthRegDialogFragment.this);
		}
	}

}
