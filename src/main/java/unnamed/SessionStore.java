/*
 * Stores sessions, and looks them up or removes them by a string key.
 */
package unnamed;

public interface SessionStore {
    void saveSession(Session sessionData);

    Session getSession(String key);

    void removeSession(String key);
}
