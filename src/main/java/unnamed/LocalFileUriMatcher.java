package unnamed;

import android.net.Uri;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class LocalFileUriMatcher extends Lambda implements Function1 {
    public static final LocalFileUriMatcher INSTANCE = new LocalFileUriMatcher();

    @Override
    public Object invoke(Object o) {
        return isLocalFileUri((Uri) o);
    }

    public LocalFileUriMatcher() {
        super(1);
    }

    /**
     * True only when the scheme is "file" and the path is non-null and not blank. A
     * content: uri gives false without the path being read.
     */
    public final boolean isLocalFileUri(Uri uri) {
        Intrinsics.checkParameterIsNotNull(uri, "uri");
        boolean isLocalFile = Intrinsics.areEqual("file", uri.getScheme());
        if (isLocalFile) {
            String path = uri.getPath();
            isLocalFile = path != null && !StringsKt.isBlank(path);
        }
        return isLocalFile;
    }
}
