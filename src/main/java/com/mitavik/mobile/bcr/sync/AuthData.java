/*
 * Holds the sync account's credentials in one shared instance. logIn saves the login and a token
 * built from login and password in SecureStorage. If the login differs from the stored one, it
 * resets SyncData timestamps and marks all database records as changed so a full sync follows,
 * then starts SyncService. getToken caches the token lazily in a volatile field, and logIn and
 * logOut clear that cache. createInstance must run before getInstance.
 */
package com.mitavik.mobile.bcr.sync;

import android.content.Context;
import android.text.TextUtils;

import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.SyncDatabaseManager;
import com.mitavik.mobile.bcr.licensing.SecureStorage;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.sync.net.request.Request;

/**
 * Singleton Pattern
 */
public class AuthData {

    private volatile String _token;

    private static AuthData _instance = null;

    private AuthData() {
    }

    /**
     * Creates the instance on the first call only; later calls return the same object.
     */
    public static AuthData createInstance() {
        if (_instance == null)
            _instance = new AuthData();
        return _instance;
    }

    /**
     * Throws NullPointerException until createInstance has run.
     */
    public static AuthData getInstance() {
        if (_instance == null)
            throw new NullPointerException("AuthData instance is null");
        return _instance;
    }

    public void logIn(Context app, String login, String password) {

        SecureStorage storage = SecureStorage.getInstance();
        boolean startSync = false;

        // An absent login reads as empty, so the first login with any non-empty name counts as a
        // new account.
        if (!storage.getString("com.mitavik.mobile.bcr.sync.LOGIN", "").equals(login)) {
            startSync = true;
        }

        storage.putString("com.mitavik.mobile.bcr.sync.LOGIN", login);
        synchronized (this) {
            storage.putString("com.mitavik.mobile.bcr.sync.TOKEN", Request.generateToken(login, password));
            // Drops the cached token so getToken() rereads the one stored above.
            _token = null;
        }

        // A different account: reset sync state so everything is synced again
        if (startSync && app != null) {
            // SyncData.getInstance throws unless SyncData.createInstance ran earlier;
            // putImageTs(-1) below also empties the stored card ids.
            SyncData syncData = SyncData.getInstance();
            syncData.clearLastSyncTs();
            syncData.putDataTs(-1L);
            syncData.putImageTs(-1L);
            try {
                // A database failure is only logged, and login still goes on to start the service.
                SyncDatabaseManager.getInstance().setStatusChangedAll();
            } catch (BcrDatabaseException e) {
                Logger.e("AuthData", e);
            }
        }

        // Runs on every login, whether or not the account changed.
        SyncService.start(app);
    }

    public void logOut() {
        // An empty token makes isLogIn return false.
        SecureStorage.getInstance().putString("com.mitavik.mobile.bcr.sync.TOKEN", "");
        _token = null;
    }

    public boolean isLogIn() {
        String currentToken = SecureStorage.getInstance().getString("com.mitavik.mobile.bcr.sync.TOKEN", "");
        return !TextUtils.isEmpty(currentToken);
    }

    public String getToken() {
        // Locking on the instance keeps this lazy fill from mixing with the token write and cache
        // reset in logIn; it returns an empty string when no token is stored.
        synchronized (this) {
            if (_token == null) {
                _token = SecureStorage.getInstance().getString("com.mitavik.mobile.bcr.sync.TOKEN", "");
            }
            return _token;
        }
    }

    public String getLogin() {
        return SecureStorage.getInstance().getString("com.mitavik.mobile.bcr.sync.LOGIN", "");
    }

}
