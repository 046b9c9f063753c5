/*
 * Lists the two sources offered for a card's back image, each with the string resource of its
 * label.
 */
package unnamed;

import android.content.Context;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.model.LabeledItem;

/**
 * Where the back image of a card comes from.
 */
public enum PhotoSourceOption implements LabeledItem {
    CAMERA(R.string.photo_source_camera),
    GALLERY(R.string.photo_source_gallery);

    private final int labelResId;

    PhotoSourceOption(int labelResId) {
        this.labelResId = labelResId;
    }

    /**
     * Resolves the label through the given context on each call, so the text follows the current
     * locale.
     */
    @Override
    public String getLabel(Context context) {
        return context.getString(labelResId);
    }
}
