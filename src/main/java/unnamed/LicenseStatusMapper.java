/*
 * Maps a UserLicenses object to Status.NotEmpty when its license list has entries and to
 * Status.Empty otherwise, through one shared instance.
 */
package unnamed;

public final class LicenseStatusMapper<T, R> implements Function {
    public static final LicenseStatusMapper INSTANCE = new LicenseStatusMapper();

    @Override
    public Object apply(Object o) {
        // The untyped entry point casts, so an argument that is not UserLicenses throws
        // ClassCastException.
        return apply((UserLicenses) o);
    }

    public final LicenseStatus.Status apply(UserLicenses userLicenses) {
        Intrinsics.checkNotNullParameter((Object) userLicenses, (String) "licenses");
        if (!userLicenses.getLicenses().isEmpty()) {
            return LicenseStatus.Status.NotEmpty.INSTANCE;
        }
        return LicenseStatus.Status.Empty.INSTANCE;
    }
}
