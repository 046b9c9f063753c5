/*
 * Callback that receives the dialog fragment when the OK outcome occurs.
 */
package com.mitavik.mobile.bcr.ui.dialog.listener;

import android.app.DialogFragment;

public interface OnOkDialogListener {
	public void onOkDialog(DialogFragment dialog);
}
