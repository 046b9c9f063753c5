/*
 * Builds a mailto SENDTO intent with an optional recipient, subject and body, then hands it to
 * ShareUtils.tryStartActivity.
 */
package com.mitavik.mobile.bcr.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MailUtils {

    public static void sendReportMail(Context context, String mailTo, String mailSubject, String text) {
        Intent intent;
        // A null recipient gives an empty mailto address.
        if (mailTo == null) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        } else {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mailTo, null));
        }

        if (mailSubject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        }

        // Required when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (text!=null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        ShareUtils.tryStartActivity(intent, context);
    }
}
