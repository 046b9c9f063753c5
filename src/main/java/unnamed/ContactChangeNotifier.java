package unnamed;

import android.content.Context;

import com.mitavik.mobile.bcr.BCRApplication;
import com.mitavik.mobile.bcr.contentprovider.ContactsTable;

/**
 * Tells the screens that watch the cards (the card list, the search) that the cards changed.
 */
public final class ContactChangeNotifier {

    private ContactChangeNotifier() {
    }

    public static void notifyChanged() {
        Context context = BCRApplication.app();
        context.getContentResolver().notifyChange(ContactsTable.getContentUri(context), null, false);
    }
}
