/*
 * Value holder for a user's license list; equality, hash code and string form all come from the
 * list.
 */
package unnamed;

import java.util.List;

public final class UserLicenses {
    public final List<UserLicense> licenses;

    public UserLicenses(List<UserLicense> licenses) {
        // Null lists are rejected, so the field is set to a non-null list here.
        RuntimeChecks.checkParameterNotNull(licenses, "licenses");
        this.licenses = licenses;
    }

    public final List<UserLicense> getLicenses() {
        return this.licenses;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when the other object is a UserLicenses whose list compares equal by areEqual.
        return this == obj || ((obj instanceof UserLicenses) && RuntimeChecks.areEqual(this.licenses, ((UserLicenses) obj).licenses));
    }

    @Override
    public int hashCode() {
        List<UserLicense> list = this.licenses;
        // Returns the list's hash, or 0 for a null list.
        if (list != null) {
            return list.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "UserLicenses(licenses=" + this.licenses + ")";
    }
}
