/*
 * Forwards a click in a dialog list to the SendMethodDialog's listener, with the dialog, the
 * clicked position and the adapter item at that position. The listener is read at click time, and
 * if it is null the click is ignored.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.ListAdapter;

public class ListItemClickListener implements DialogInterface.OnClickListener {

    public final SendMethodDialog dialog;
    public final ListAdapter adapter;

    public ListItemClickListener(SendMethodDialog dialog, ListAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        SendMethodDialog.SendMethodListener sendMethodListener = dialog.listener;

        if (sendMethodListener != null) {
            sendMethodListener.onDialogItemSelected(dialog, position, adapter.getItem(position));
        }
    }
}
