/*
 * Shows a titled list and reports the picked row to the hosting activity. newInstance keeps the
 * title resource and the items in the fragment's arguments. onAttach takes the activity as the
 * listener only if it implements SendMethodListener. onCreateDialog reads the items back, works
 * out each row's label, and hands row taps to ListItemClickListener together with this fragment
 * and the adapter.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mitavik.mobile.bcr.contacts.model.LabeledItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A titled list to pick one item from (a save mode, an image source, a group). The hosting
 * activity hears the pick as its SendMethodListener; items show their label (LabeledItem) or their
 * text.
 */
public class SendMethodDialog extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";

    public interface SendMethodListener {
        void onDialogItemSelected(DialogFragment dialog, int position, Object item);
    }

    public SendMethodListener listener;

    /**
     * @param items serializable items (enums, group items)
     */
    public static SendMethodDialog newInstance(Context context, int titleResId, Object... items) {
        SendMethodDialog dialog = new SendMethodDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleResId);
        // The items go into the arguments, not a field, so they come back when the fragment is
        // recreated. Bundle needs a Serializable list, hence the ArrayList copy.
        args.putSerializable(ARG_ITEMS, new ArrayList<Object>(Arrays.asList(items)));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity without the interface leaves listener null, so code that reads it must allow
        // for null.
        listener = activity instanceof SendMethodListener ? (SendMethodListener) activity : null;
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to an activity it has left.
        listener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressWarnings("unchecked")
        List<Object> items = (List<Object>) getArguments().getSerializable(ARG_ITEMS);
        List<CharSequence> labels = new ArrayList<>();
        for (Object item : items) {
            // A LabeledItem gives its own label. Anything else shows String.valueOf, so an enum
            // shows its name and a null item shows "null".
            labels.add(item instanceof LabeledItem ? ((LabeledItem) item).getLabel(getActivity()) : String.valueOf(item));
        }
        final List<CharSequence> shown = labels;
        ListAdapter adapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.select_dialog_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The adapter keeps the raw items, so a tapped position still maps to its item.
                // Only the shown text comes from the label list at the same index.
                view.setText(shown.get(position));
                return view;
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setAdapter(adapter, new ListItemClickListener(this, adapter))
                .create();
    }
}
