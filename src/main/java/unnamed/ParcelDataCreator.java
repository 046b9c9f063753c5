/*
 * Parcelable creator for ParcelData: it rebuilds one instance through ParcelData's Parcel
 * constructor and makes null-filled arrays of the requested length.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelDataCreator implements Parcelable.Creator<ParcelData> {
    @Override
    public ParcelData createFromParcel(Parcel parcel) {
        return new ParcelData(parcel);
    }

    @Override
    public ParcelData[] newArray(int i) {
        return new ParcelData[i];
    }
}
