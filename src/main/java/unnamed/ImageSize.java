/*
 * An immutable pixel width and height that can be carried in a Parcel. writeToParcel and CREATOR
 * must keep the same order, width then height.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Width and height of an image (or a camera frame) in pixels.
 */
public final class ImageSize implements Parcelable {
    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<ImageSize> CREATOR = new Creator<ImageSize>() {
        @Override
        public ImageSize createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readInt becomes the width,
            // matching the order of writeToParcel.
            return new ImageSize(source.readInt(), source.readInt());
        }

        @Override
        public ImageSize[] newArray(int size) {
            return new ImageSize[size];
        }
    };
}
