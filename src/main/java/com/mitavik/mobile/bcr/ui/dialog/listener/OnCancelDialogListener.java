/*
 * Callback through which a host learns that a dialog fragment was cancelled.
 */
package com.mitavik.mobile.bcr.ui.dialog.listener;

import android.app.DialogFragment;

public interface OnCancelDialogListener {
	public void onCancelDialog(DialogFragment dialog);
}
