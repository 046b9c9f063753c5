package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitavik.mobile.bcr.contacts.model.LabeledItem;

import java.util.List;

public final class AdapterUtils {

    private AdapterUtils() {
    }

    /**
     * Shows each item's label in a one-line row (a layout whose root is a TextView). It reads the
     * list it was given, so items added later show too.
     */
    public static final class ItemAdapter<T extends LabeledItem> extends BaseAdapter {
        private final LayoutInflater inflater;
        private final int layoutId;
        private final List<T> items;

        public ItemAdapter(LayoutInflater inflater, int layoutId, List<T> items) {
            this.inflater = inflater;
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layoutId, parent, false));
            view.setText(items.get(position).getLabel(inflater.getContext()));
            return view;
        }
    }
}
