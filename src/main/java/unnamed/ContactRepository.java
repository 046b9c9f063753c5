package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Which cards have a card screen open. A card screen marks its card opened when it starts and
 * closed (and released) when it goes away.
 */
public class ContactRepository {

    private final Set<String> openedContacts = new HashSet<String>();

    public synchronized void setContactOpened(String contactId, boolean opened) {
        if (opened) {
            openedContacts.add(contactId);
        } else {
            openedContacts.remove(contactId);
        }
    }

    public synchronized void releaseContact(String contactId) {
        openedContacts.remove(contactId);
    }
}
