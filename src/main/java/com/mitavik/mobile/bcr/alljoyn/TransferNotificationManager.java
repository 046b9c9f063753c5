/*
 * Posts a notification for a contact saved from a transfer; tapping it opens that contact's card,
 * and it dismisses itself when tapped. Notifications are keyed by contact id.
 */
package com.mitavik.mobile.bcr.alljoyn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.cardholder.ContactCardActivity;

public class TransferNotificationManager {
    private final Context _context;
    private final NotificationManager _manager;

    public TransferNotificationManager(Context serviceContext) {
        _context = serviceContext;
        _manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showTransferCompleteNotification(String contactId) {
        String contentTitle = _context.getString(R.string.notification_data_transfer_complete_title);
        String contentText = _context.getString(R.string.notification_data_transfer_complete_text);
        Intent startIntent = ContactCardActivity.createViewContactIntent(_context, contactId);
        // Request code 0 and no flags are used for the pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, startIntent, 0);
        Notification completedNotification = createIcsNotification(R.drawable.notification_icon, contentTitle, contentText, pendingIntent);
        completedNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // With the contact id as tag and 0 as id, each contact gets its own notification, and a
        // second one for the same contact replaces the first.
        _manager.notify(contactId, 0, completedNotification);
    }

    /**
     * Only the title, text, small icon and tap intent are set, and getNotification builds the
     * result.
     */
    private Notification createIcsNotification(int iconResId, String contentTitle, String contentText, PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(_context);
        builder
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setSmallIcon(iconResId)
            .setContentIntent(pendingIntent);

        return builder.getNotification();
    }
}
