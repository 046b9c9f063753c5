package unnamed;

import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A view of one recognised data row (a ContactsContract data row as a bundle).
 */
public final class BcrContact {
    private final Bundle bundle;

    private BcrContact(Bundle bundle) {
        this.bundle = bundle;
    }

    public static BcrContact wrap(Bundle bundle) {
        return new BcrContact(bundle);
    }

    /**
     * The row's columns that hold text, leaving out the mime type and empty texts.
     */
    public List<String> getFields() {
        List<String> fields = new ArrayList<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!ContactsContract.Data.MIMETYPE.equals(key) && value instanceof CharSequence
                    && TextUtils.getTrimmedLength((CharSequence) value) > 0) {
                fields.add(key);
            }
        }
        return fields;
    }
}
