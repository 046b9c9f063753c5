/*
 * Labeled item whose label is the string resource given at construction, looked up through the
 * caller's Context each time.
 */
package unnamed;

import android.content.Context;

import com.mitavik.mobile.bcr.contacts.model.LabeledItem;

public abstract class ResourceTextProvider implements LabeledItem {
    public final int resId;

    public ResourceTextProvider(int resId) {
        this.resId = resId;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(this.resId);
    }
}
