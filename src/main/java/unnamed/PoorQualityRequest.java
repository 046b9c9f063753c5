/*
 * Carries the image, its rotation and the card-found flag to the poor-quality screen as a
 * Parcelable, so the request fits in an intent or a saved state. ParamsModule binds it for the
 * presenter, which reads hasBusinessCards to choose the reason it shows.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the poor-quality screen shows: the card image (turned by rotation quarter turns) and
 * whether recognition found any card on it.
 */
public class PoorQualityRequest implements Parcelable {
    private final Uri imageUri;
    private final int rotation;
    private final boolean hasBusinessCards;

    public PoorQualityRequest(Uri imageUri, int rotation, boolean hasBusinessCards) {
        this.imageUri = imageUri;
        this.rotation = rotation;
        this.hasBusinessCards = hasBusinessCards;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean hasBusinessCards() {
        return hasBusinessCards;
    }

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields are written in a fixed order (uri, rotation, flag), and createFromParcel must
     * read them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(imageUri, flags);
        dest.writeInt(rotation);
        // The flag is written as an int, 1 for true and 0 for false.
        dest.writeInt(hasBusinessCards ? 1 : 0);
    }

    public static final Creator<PoorQualityRequest> CREATOR = new Creator<PoorQualityRequest>() {
        @Override
        public PoorQualityRequest createFromParcel(Parcel source) {
            // Java evaluates arguments from left to right, so the three reads happen in the
            // written order; any nonzero flag reads back as true.
            return new PoorQualityRequest(source.<Uri>readParcelable(Uri.class.getClassLoader()), source.readInt(), source.readInt() != 0);
        }

        @Override
        public PoorQualityRequest[] newArray(int size) {
            // Needed by the Parcelable contract to make typed arrays.
            return new PoorQualityRequest[size];
        }
    };
}
