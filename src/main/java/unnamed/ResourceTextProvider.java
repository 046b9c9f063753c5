package unnamed;

import android.content.Context;

public abstract class ResourceTextProvider implements ChoiceItem {
    public final int resId;

    public ResourceTextProvider(int resId) {
        this.resId = resId;
    }

    @Override
    public String getText(Context context) {
        // Looked up on every call through the given context, so the text follows that context's
        // resources.
        return context.getString(this.resId);
    }
}
