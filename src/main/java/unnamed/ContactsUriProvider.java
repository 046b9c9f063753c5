package unnamed;

import android.content.Context;
import android.net.Uri;

import com.mitavik.mobile.bcr.contentprovider.BcrContentProvider;

public class ContactsUriProvider implements ContactsColumns, FtsColumns, GroupsColumns {

    public static Uri getContactsUri(Context context) {
        // The path carries a raw join of fts and contacts, matched on contact_id, behind the
        // provider authority.
        String uriString = "content://" + BcrContentProvider.getAuthority(context)
                + "/content/fts JOIN contacts"
                + " ON (fts.contact_id = contacts._id)";
        return Uri.parse(uriString);
    }

}
