/*
 * Callback that receives the dialog fragment when a progress dialog is cancelled.
 */
package com.mitavik.mobile.bcr.ui.dialog.listener;

import android.app.DialogFragment;

public interface OnCancelProgressDialogListener {
	public void onCancelProgressDialog(DialogFragment dialog);
}
