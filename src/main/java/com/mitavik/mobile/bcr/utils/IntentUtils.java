/*
 * Checks whether an activity can handle an SMS view intent, and opens the system settings page for
 * this app, falling back to the general applications list when the detail screen cannot be
 * started.
 */
package com.mitavik.mobile.bcr.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class IntentUtils {

	public static boolean isSmsIntentAvailable(final Context context) {
		// An smsto: Uri with no recipient is enough to match SMS apps.
		final Uri uri = Uri.parse("smsto:");
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		return IntentUtils.isIntentAvailable(context, intent);
	}

	private static boolean isIntentAvailable(final Context context, final Intent intent) {
		final PackageManager manager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones an
		// implicit startActivity can launch.
		final List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (infos.size() > 0) {
			return true;
		}
		return false;
	}

	public static void startApplicationDetailsActivity(final Context context) {
		try {
			final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.parse("package:" + context.getPackageName()));
			// NEW_TASK lets a non-Activity context, such as the application, start the screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The fallback carries no package data; if it is also missing,
			// ActivityNotFoundException reaches the caller.
			final Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(intent);
		}
	}

}
