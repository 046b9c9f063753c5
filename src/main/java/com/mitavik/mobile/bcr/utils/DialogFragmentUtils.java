package com.mitavik.mobile.bcr.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;

public class DialogFragmentUtils {
	/**
	 * Shows dialog fragment. If allowStateLoss is set, the transaction is
	 * committed with commitAllowingStateLoss, otherwise with commit.
	 */
	public static void show(final Activity activity, final DialogFragment dialog, final String tag,
			final boolean allowStateLoss) {
		// Uses commit, which throws IllegalStateException after the activity has saved its state.
		// Pass allowStateLoss to avoid that.
		final FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
		fragmentTransaction.add(dialog, tag);
		if (!allowStateLoss) {
			fragmentTransaction.commit();
		} else {
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Dismisses the dialog fragment with the given tag, if present. If
	 * allowStateLoss is set, the transaction is committed with
	 * commitAllowingStateLoss, otherwise with commit.
	 */
	public static void dismiss(final Activity activity, final String tag, final boolean allowStateLoss) {
		final FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
		final Fragment oldFragment = activity.getFragmentManager().findFragmentByTag(tag);
		// When no fragment has the tag, an empty transaction is still committed.
		if (oldFragment != null) {
			fragmentTransaction.remove(oldFragment);
		}
		if (!allowStateLoss) {
			fragmentTransaction.commit();
		} else {
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
}
