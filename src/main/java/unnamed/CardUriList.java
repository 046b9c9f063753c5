/*
 * Collects a contact's URIs when it is built: first the contact URI, then the photo URI from the
 * owner's activity. Each is added only if it is not null, so the list holds zero to two entries.
 */
package unnamed;

import android.net.Uri;

import com.mitavik.mobile.bcr.cardholder.ContactCardActivity;

import java.util.ArrayList;

public class CardUriList extends ArrayList<Uri> {

    public final ContactLoadCallback owner;

    public CardUriList(ContactLoadCallback owner) {
        super();

        this.owner = owner;

        if (ContactCardActivity.getContactUri(owner.activity) != null) {
            add(ContactCardActivity.getContactUri(owner.activity));
        }

        if (ContactCardActivity.getPhotoUri(owner.activity) != null) {
            add(ContactCardActivity.getPhotoUri(owner.activity));
        }
    }
}
