package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of the stored data's migration: it takes the data from one version to the next.
 * A step that fails for a reason the user can put right throws MigrationResolvableException.
 */
public interface Migration {

    void migrate() throws Exception;

    /**
     * Where a migration starts: the data version the app found (the steps up to it are done).
     * MigrationActivity takes it in its start intent.
     */
    final class Strategy implements Parcelable {
        private final int fromVersion;

        public Strategy(int fromVersion) {
            this.fromVersion = fromVersion;
        }

        public int getFromVersion() {
            return fromVersion;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(fromVersion);
        }

        public static final Creator<Strategy> CREATOR = new Creator<Strategy>() {
            @Override
            public Strategy createFromParcel(Parcel parcel) {
                return new Strategy(parcel.readInt());
            }

            @Override
            public Strategy[] newArray(int size) {
                return new Strategy[size];
            }
        };
    }
}
