/*
 * Builds a content URI whose path after content/ is a literal SQL LEFT JOIN of contacts with
 * groups on group_id.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.content.Context;
import android.net.Uri;

public class ContactsJoinGroupsTable {
    public static Uri getContentUri(Context context) {
        String authority = BcrContentProvider.getAuthority(context);
        String path = "content/contacts LEFT JOIN groups ON (contacts.group_id = groups._id)";
        return Uri.parse("content://" + authority + "/" + path);
    }
}
