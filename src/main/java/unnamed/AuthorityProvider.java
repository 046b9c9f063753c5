package unnamed;

import android.content.Context;
import android.net.Uri;

import com.mitavik.mobile.bcr.contentprovider.BcrContentProvider;

/**
 * The card store's content root (content://&lt;authority&gt;/content), under which every table is
 * served.
 */
public final class AuthorityProvider {

    private AuthorityProvider() {
    }

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + BcrContentProvider.getAuthority(context) + "/content");
    }
}
