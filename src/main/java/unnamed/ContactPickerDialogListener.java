/*
 * Handles a pick in a contact dialog. It dismisses the dialog and looks up the picked item. For an
 * item with more than one entry, it opens a second dialog over those entries. Otherwise it makes
 * the editor of the item's first entry fully visible and focuses it. Afterwards, if the contact
 * list holds at most one item, the editor's placeholder view is hidden.
 */
package unnamed;

import android.content.DialogInterface;

import com.mitavik.mobile.bcr.ui.widget.ContactEditor;
import com.mitavik.mobile.bcr.ui.widget.ContactEntryEditor;

import java.util.List;

public class ContactPickerDialogListener implements DialogInterface.OnClickListener {
    public final ContactEditor contactEditor;
    public final List contacts;

    public ContactPickerDialogListener(ContactEditor contactEditor, List list) {
        this.contactEditor = contactEditor;
        this.contacts = list;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
        // which is the picked row index and is used directly as an index into contacts, so the
        // list must be in the same order as the dialog rows.
        ContactEditor.Item item = (ContactEditor.Item) this.contacts.get(which);
        ContactEntryList list = item.getEntryList();
        if (list.getEntries().size() > 1) {
            ContactEntryEditor editor = item.getEditor();
            // When the item has an editor, its getEntries(8) result is offered instead of the
            // list's own entries.
            List entries = editor == null ? list.getEntries() : editor.getEntries(8);
            DialogInterface.OnClickListener listener = ContactEditor.createListener(this.contactEditor, item, entries, null);
            ContactDialogs.create(ContactEditor.getContext(this.contactEditor), entries, listener, ((ContactEditor.Item) null).getTitle(item)).show();
        } else {
            ContactEntryEditor firstEntryEditor = ContactEditor.findEditor(this.contactEditor, item.getEntryList().getFirstEntry());
            if (firstEntryEditor != null) {
                // 0 is View.VISIBLE, so all fields of the entry editor are shown before focus
                // moves to it.
                firstEntryEditor.setAllFieldsVisibility(0);
                firstEntryEditor.requestFocus();
            }
        }
        // This check runs on both branches. For a one-contact list the placeholder is hidden even
        // when a second dialog has just opened.
        if (this.contacts.size() <= 1) {
            // 8 is View.GONE, so the placeholder also stops taking layout space.
            ContactEditor.getPlaceholder(this.contactEditor).setVisibility(8);
        }
    }
}
