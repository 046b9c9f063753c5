/*
 * Builds single-choice AlertDialogs whose rows show the labels of LabeledItem objects. Both
 * createChoiceDialog overloads end in the CharSequence one. That one wraps the items in
 * LabeledItemAdapter, which inflates the platform select_dialog_item row, and passes the adapter
 * to the builder with the first item preselected. The adapter resolves each label against the
 * row's own Context and ticks a row only when the inflated view is a CheckedTextView.
 */
package com.mitavik.mobile.bcr.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mitavik.mobile.bcr.contacts.model.LabeledItem;

import java.util.List;

public final class DialogUtils {

  public static final class LabeledItemAdapter<T extends LabeledItem> extends ArrayAdapter<T> {
    private final LayoutInflater inflater;
    private final int layoutResource;
    /**
     * Position of the row drawn as checked; -1, the default from the three-argument constructor,
     * matches no position, so no row is ticked.
     */
    private int checkedPosition;

    public LabeledItemAdapter(final LayoutInflater inflater, final int layoutResource, final List<T> objects) {
      this(inflater, layoutResource, objects, -1);
    }

    public LabeledItemAdapter(final LayoutInflater inflater, final int layoutResource, final List<T> objects,
        final int checkedPosition) {
      super(inflater.getContext(), layoutResource, objects);
      this.inflater = inflater;
      this.layoutResource = layoutResource;
      this.checkedPosition = checkedPosition;
    }

    public void setChecked(final int position) {
      checkedPosition = position;
      // Forces the visible rows to be rebound so the old tick is cleared and the new one appears.
      notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
      final View v;
      // Inflates only when the list offers no recycled row; attachToRoot is false because the list
      // itself adds the row to parent.
      if (convertView == null) {
        v = inflater.inflate(layoutResource, parent, false);
      } else {
        v = convertView;
      }
      if (v instanceof CheckedTextView) {
        ((CheckedTextView) v).setChecked(checkedPosition == position);
      }
      final T item = getItem(position);
      // The cast requires the row layout's root to be a TextView; any other root throws
      // ClassCastException here.
      final TextView textView = (TextView)v;
      textView.setText(item.getLabel(textView.getContext()));
      return textView;
    }
  }

  /**
   * Creates a single-choice dialog listing the labels of the given items.
   *
   * @param inflater      Inflater
   * @param items         Items to show
   * @param listener      Click listener
   * @param titleResource Dialog title id
   */
  public static <T extends LabeledItem> Dialog createChoiceDialog(final LayoutInflater inflater,
                                                                  final List<T> items,
                                                                  final DialogInterface.OnClickListener listener,
                                                                  final int titleResource) {
    final Context context = inflater.getContext();
    // Resolves the title resource to text and delegates, so both overloads build the same dialog.
    return createChoiceDialog(inflater, items, listener, context.getText(titleResource));
  }

  public static <T extends LabeledItem> Dialog createChoiceDialog(final LayoutInflater inflater,
                                                                  final List<T> items,
                                                                  final DialogInterface.OnClickListener listener,
                                                                  final CharSequence title) {
    final ListAdapter adapter = new LabeledItemAdapter<>(inflater,
        android.R.layout.select_dialog_item, items);
    final AlertDialog.Builder builder = new AlertDialog.Builder(inflater.getContext());
    builder.setTitle(title);
    // Passing 0 marks the first item as the checked choice; the listener receives the index of the
    // tapped item.
    builder.setSingleChoiceItems(adapter, 0, listener);
    return builder.create();
  }

}
