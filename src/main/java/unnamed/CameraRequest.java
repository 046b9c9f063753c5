package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a capture screen (camera or gallery) is asked for: the card side, and the screen that asked.
 * It travels in the screen's start intent.
 */
public class CameraRequest implements Parcelable {

    /**
     * The screen the capture was started from.
     */
    public enum Origin {
        CAMERA,
        EDITOR,
        OTHER
    }

    private final CameraFacing facing;
    private final Origin source;

    public CameraRequest(CameraFacing facing) {
        this(facing, Origin.OTHER);
    }

    public CameraRequest(CameraFacing facing, Origin source) {
        this.facing = facing;
        this.source = source;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public Origin getSource() {
        return source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(facing.name());
        dest.writeString(source.name());
    }

    public static final Creator<CameraRequest> CREATOR = new Creator<CameraRequest>() {
        @Override
        public CameraRequest createFromParcel(Parcel source) {
            return new CameraRequest(CameraFacing.valueOf(source.readString()), Origin.valueOf(source.readString()));
        }

        @Override
        public CameraRequest[] newArray(int size) {
            return new CameraRequest[size];
        }
    };
}
