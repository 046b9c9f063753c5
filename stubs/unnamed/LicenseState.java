/*
 * Stand-in for the app's licence state (the answer of the maker's licence server to a licence
 * link or promo code, which the project does not reach). The stand-in server answers
 * Unauthorized: no link activates a licence. See DeepLinkHandler.
 * Callers: unnamed.BaseContactsActivity.
 */
package unnamed;

public final class LicenseState {

    private LicenseState() {
    }

    public abstract static class Result {

        public static final class Success extends Result {
            public static final Success INSTANCE = new Success();

            private Success() {
            }
        }

        public static final class Unauthorized extends Result {
        }
    }
}
