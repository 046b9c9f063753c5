package unnamed;

import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;

import java.util.HashSet;
import java.util.Set;

/**
 * Which cards have a card screen open. A card screen marks its card opened when it starts and
 * closed (and released) when it goes away. Its calls are declared as the card store's are (the
 * screen handles a BcrDatabaseException), though the marks are kept in memory.
 */
public class ContactRepository {

    private final Set<String> openedContacts = new HashSet<String>();

    public synchronized void setContactOpened(String contactId, boolean opened) throws BcrDatabaseException {
        if (opened) {
            openedContacts.add(contactId);
        } else {
            openedContacts.remove(contactId);
        }
    }

    public synchronized void releaseContact(String contactId) throws BcrDatabaseException {
        openedContacts.remove(contactId);
    }
}
