/*
 * Builds the search Uri, whose path carries an fts table join to contacts on contact id.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.content.Context;
import android.net.Uri;

public class SearchTable
{
    public static Uri getContentUri( Context context )
    {
        return Uri.parse( "content://" + BcrContentProvider.getAuthority( context )
            + "/content/fts JOIN contacts ON (fts.contact_id = contacts._id)" );
    }
}
