/*
 * Cancel callback plus an OK callback that also delivers a string value.
 */
package com.mitavik.mobile.bcr.ui.dialog.listener;

import android.app.DialogFragment;

public interface OnEditDialogListener extends OnCancelDialogListener {
	public void onOkDialog(DialogFragment dialog, String value);
}
