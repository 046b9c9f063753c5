/*
 * Base list fragment that forwards a tapped row to a single listener typed by T. onListItemClick
 * scrolls to the row, takes the adapter's item at that position, casts it to T and passes it to
 * notifyListItemSelected. Subclasses may instead call notifyListItemSelected directly with another
 * value.
 */
package com.mitavik.mobile.bcr.preferences;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mitavik.mobile.bcr.log.Logger;

public abstract class ListMenuFragment<T> extends ListFragment {
    /**
     * Until setListener is called, selections go to this no-op listener, so a notification made
     * before setup does nothing.
     */
    private final OnListItemSelectedListener<T> EMPTY_ON_LIST_ITEM_SELECTED_LISTENER = new OnListItemSelectedListener<T>() {
        @Override
        public void onListItemSelected(T item) {
            // nothing to do
        }

    };
    private OnListItemSelectedListener<T> _onListItemSelectedListener = EMPTY_ON_LIST_ITEM_SELECTED_LISTENER;

    public interface OnListItemSelectedListener<T> {
        void onListItemSelected(T item);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.v("CustomListFragment", "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setListener(OnListItemSelectedListener listener) {
        _onListItemSelectedListener = listener;
    }

    @Override
    public void onDestroyView() {
        Logger.v("CustomListFragment", "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Logger.v("CustomListFragment", "onListItemClick(): " + position);
        super.onListItemClick(listView, view, position, id);
        setSelection(position);
        T item = (T) listView.getAdapter().getItem(position);
        notifyListItemSelected(item);
    }

    public void notifyListItemSelected(T item) {
        _onListItemSelectedListener.onListItemSelected(item);
    }
}
