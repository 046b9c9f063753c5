/*
 * Click handler bound to one item string; on click it asks the adapter for its current listener
 * and, if one is set, passes the item to onItemClick.
 */
package unnamed;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {
    public final String item;
    public final ContactsAdapter adapter;

    public ItemClickListener(ContactsAdapter contactsAdapter, String item) {
        this.adapter = contactsAdapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        if (ContactsAdapter.getListener(this.adapter) != null) {
            ContactsAdapter.getListener(this.adapter).onItemClick(this.item);
        }
    }
}
