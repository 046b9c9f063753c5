/*
 * Supplies content URIs for the app's content provider: one whose path embeds a join of the
 * full-text table with the contacts table, and the plain contacts table URI.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.mitavik.mobile.bcr.contentprovider.BcrContentProvider;
import com.mitavik.mobile.bcr.contentprovider.ContactsTable;

public class ContactsUriProvider {

    public static Uri getContactsUri(Context context) {
        // The authority is looked up per context; the path text pairs each fts row with its
        // contact through fts.contact_id = contacts._id.
        String uriString = "content://" + BcrContentProvider.getAuthority(context)
                + "/content/fts JOIN contacts"
                + " ON (fts.contact_id = contacts._id)";
        return Uri.parse(uriString);
    }

    /**
     * The contacts table; ContactCardActivity appends a card's id to watch that card.
     */
    public static Uri getContentUri(Context context) {
        return ContactsTable.getContentUri(context);
    }

}
