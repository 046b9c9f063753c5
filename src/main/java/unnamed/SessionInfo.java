/*
 * Mutable holder for a session's source, profile, items, codes and enabled flag. The fields are
 * public, and getCodes and getItems return the stored arrays themselves, so changes made through
 * them show up here.
 */
package unnamed;

public final class SessionInfo implements Session {
    public SessionSource source;
    public SessionProfile profile;
    public SessionItem[] items;
    public int[] codes;

    public boolean enabled;

    public int[] getCodes() {
        return codes;
    }

    public SessionItem[] getItems() {
        return items;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public SessionProfile getProfile() {
        return profile;
    }

    @Override
    public SessionSource getSource() {
        return source;
    }
}
