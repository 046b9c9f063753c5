package unnamed;

import android.net.Uri;

public final class LocalFileUriMatcher extends uxa implements Ywa {
    public static final LocalFileUriMatcher INSTANCE = new LocalFileUriMatcher();

    @Override
    public Object do__3(Object o) {
        return isLocalFileUri((Uri) o);
    }

    public LocalFileUriMatcher() {
        super(1);
    }

    /**
     * True only when the scheme is "file" and the path is non-null with Pya.super_ false. A
     * content: uri gives false without the path being read.
     */
    public final boolean isLocalFileUri(Uri uri) {
        txa.byte_(uri, "uri");
        boolean z = txa.throw_("file", uri.getScheme());
        if (z) {
            String path = uri.getPath();
            z = path != null && !Pya.super_(path);
        }
        return z;
    }
}
