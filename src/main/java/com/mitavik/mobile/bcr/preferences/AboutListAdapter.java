/*
 * Supplies the rows of the about menu, each pairing a drawable with a string resource and drawn
 * from the about_menu_item layout. The row list is fixed when the adapter is built. The purchase
 * row appears first only when the application is not the full version, so row positions differ by
 * one between the two editions, and any click handler must map them the same way.
 */
package com.mitavik.mobile.bcr.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavik.mobile.bcr.BCRApplication;
import com.mitavik.mobile.bcr.R;

import java.util.ArrayList;
import java.util.List;

public class AboutListAdapter extends BaseAdapter {
    private final Context _context;
    /**
     * Filled once in the constructor and never modified afterwards, so a later change of the
     * full-version state does not alter the rows.
     */
    private final List<Item> _items;

    public AboutListAdapter(Context context) {
        _context = context;
        _items = initializeList();
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions beyond the item count yield null, and getView then leaves the row unbound.
        return getCount() < position ? null : _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since the row list never changes after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Recycled rows are reused and rebound below, so only new rows are inflated. Inflating
        // with attachToRoot false lets the ListView attach the view itself.
        if (convertView != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(_context).inflate(R.layout.about_menu_item, parent, false);
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        Item item = (Item) getItem(position);
        if (item != null) {
            title.setText(item.getTextResource());
            image.setImageResource(item.getImageResource());
        }
        return view;
    }

    /**
     * The order here defines the positions. Without the full version, 0 is buy, 1 rate, 2 FAQ, 3
     * tell, 4 Facebook, 5 Twitter and 6 about. With it, rate is at 0 and about is at 5.
     */
    private List<Item> initializeList() {
        List<Item> items = new ArrayList<Item>();
        if (!BCRApplication.app().isFullVersion()) {
            items.add(new Item(R.drawable.si_buy, R.string.about_buy));
        }
        items.add(new Item(R.drawable.ic_menu_star_phone, R.string.about_rate));
        items.add(new Item(R.drawable.question, R.string.about_faq));
        items.add(new Item(R.drawable.ic_menu_share_phone, R.string.about_tell));
        items.add(new Item(R.drawable.si_nav_facebook, R.string.about_follow_facebook));
        items.add(new Item(R.drawable.si_nav_twitter, R.string.about_follow_twitter));
        items.add(new Item(R.drawable.ic_info_phone, R.string.about));

        return items;
    }

    /**
     * Immutable pair of resource ids for one row's icon and label.
     */
    private class Item {
        private final int _imageResource;
        private final int _textResource;

        public Item(int imageResource, int textResource) {
            _imageResource = imageResource;
            _textResource = textResource;
        }

        public int getImageResource() {
            return _imageResource;
        }

        public int getTextResource() {
            return _textResource;
        }
    }
}
