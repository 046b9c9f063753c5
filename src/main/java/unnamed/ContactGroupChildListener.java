/*
 * Reacts to views being added to a ContactEditorsGroup by showing its empty view, and also its
 * expand view when the group is expanded; removing a child changes nothing.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.mitavik.mobile.bcr.ui.widget.ContactEditorsGroup;

public class ContactGroupChildListener implements ViewGroup.OnHierarchyChangeListener {
    public final ContactEditorsGroup group;

    public ContactGroupChildListener(ContactEditorsGroup group) {
        this.group = group;
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        ContactEditorsGroup.getEmptyView(group).setVisibility(View.VISIBLE);
        // The expand view is only ever made visible here and is left as it is when the group is
        // collapsed.
        if (ContactEditorsGroup.isExpanded(group))
            ContactEditorsGroup.getExpandView(group).setVisibility(View.VISIBLE);
    }

}
