/*
 * Shows the rate-us dialog and passes the user's answer to RateUsManager. The positive button
 * opens the market and the negative button sends a feedback mail, and both then move the manager
 * to its finished state. Cancelling instead moves it to the second-chance state. start must run
 * before any callback, because the callbacks read the activity it stores.
 */
package com.mitavik.mobile.bcr.rate;

import android.app.Activity;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.dialog.ConfirmDialogCustomListenerFragment;
import com.mitavik.mobile.bcr.utils.MailUtils;
import com.mitavik.mobile.bcr.utils.ShareUtils;

public class RateUsDialogWrapper implements ConfirmDialogCustomListenerFragment.CustomDialogListener, ConfirmDialogCustomListenerFragment.CustomDismissListener {
	private Activity mActivity;
	private ConfirmDialogCustomListenerFragment mDialog;

	public void start(Activity activity) {
		mActivity = activity;
		mDialog = ConfirmDialogCustomListenerFragment.newInstance(activity, R.string.rate_us_first_title, activity.getString(R.string.rate_us_first_message), R.string.button_rate_us, R.string.button_no_thanks, true);
		mDialog.setButtonsListener(this);
		mDialog.setOnCancelListener(this);
		mDialog.show(activity.getFragmentManager(), "RateUsDialog");
	}

	public boolean isDialogVisible() {
		// Returns false until start has created a dialog, and afterwards reports whether that
		// fragment is currently added.
		return mDialog != null ? mDialog.isAdded() : false;
	}

	@Override
	public void onPositiveButtonClick() {
		ShareUtils.openMarket(mActivity);
		RateUsManager.getInstance().finish();
	}

	@Override
	public void onNegativeButtonClick() {
		MailUtils.sendReportMail(mActivity, mActivity.getString(R.string.message_mail_ad), mActivity.getString(R.string.rate_us_email_feedback_title), mActivity.getString(R.string.rate_us_email_feedback_message));
		RateUsManager.getInstance().finish();
	}

	@Override
	public void onCancel() {
		// Dismissing without pressing a button does not end the flow; it gives one more try under
		// the second-chance rules.
		RateUsManager.getInstance().moveToSecondChanceState();
	}
}
