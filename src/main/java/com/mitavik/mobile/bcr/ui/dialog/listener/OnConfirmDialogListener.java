/*
 * Joins the cancel and OK dialog callbacks so that one listener gets both outcomes.
 */
package com.mitavik.mobile.bcr.ui.dialog.listener;

public interface OnConfirmDialogListener extends OnCancelDialogListener, OnOkDialogListener {
}
